/*
 * Shows the servers that one or two searchers find and connects to the row the user taps. The
 * connection type in the starting intent decides which searchers are built, and each searcher is
 * given the activity and the one list adapter. Scans start on creation and again from the research
 * button, after every searcher has been stopped; all searchers are destroyed with the activity.
 * The connect result arrives on another thread and is posted to the UI thread: success opens the
 * control screen, and failure shows an error dialog.
 */
package com.zenlevik.voiceboardremote.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlevik.voiceboardremote.R;
import com.zenlevik.voiceboardremote.adapters.DeviceListAdapter;
import com.zenlevik.voiceboardremote.connection.BTSearcher;
import com.zenlevik.voiceboardremote.connection.Searcher;
import com.zenlevik.voiceboardremote.connection.WifiSearcher;
import com.zenlevik.voiceboardremote.contracts.IConnectionStateListener;
import com.zenlevik.voiceboardremote.contracts.IParticipateDeviceDiscovery;
import com.zenlevik.voiceboardremote.enums.ConnectionType;
import com.zenlevik.voiceboardremote.helpers.ErrorHelper;
import com.zenlevik.voiceboardremote.models.ConnectionManager;
import com.zenlevik.voiceboardremote.models.Device;

import java.util.ArrayList;

/**
 * Lists the servers found over the transport chosen on the connection screen and connects to the
 * one that is tapped.
 */
public class ScanActivity extends Activity implements IParticipateDeviceDiscovery, IConnectionStateListener {

	private static final String TAG = "ScanActivity";

	/**
	 * Starts empty and is handed to each searcher; a tapped position is read back from it to pick
	 * the device to connect to.
	 */
	private DeviceListAdapter mListAdapter;
	/**
	 * Holds zero to two searchers and is fixed once onCreate has built them; scan, stop and
	 * destroy loop over it in list order.
	 */
	private ArrayList<Searcher> mSearchers = new ArrayList<Searcher>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanning);

		// Null when the intent carries no such extra; null fails both checks below, so both
		// searchers are built, as for All.
		ConnectionType type = (ConnectionType) getIntent().getSerializableExtra("connectionType");

		mListAdapter = new DeviceListAdapter(this, new ArrayList<Device>());
		ListView deviceList = (ListView) findViewById(R.id.deviceList);
		deviceList.setAdapter(mListAdapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the tapped row's device to the shared connection manager together with
				// this activity; the outcome comes back later through onConnected or
				// onConnectionError.
				ConnectionManager.getManager().buildConnection(ScanActivity.this, mListAdapter.getItem(position));
			}
		});

		// All searches over both transports.
		if (type != ConnectionType.BT) {
			// BT builds only the Bluetooth searcher and WIFI only the Wi-Fi one; All or null
			// builds both, Wi-Fi first.
			mSearchers.add(new WifiSearcher(this, mListAdapter));
		}
		if (type != ConnectionType.WIFI) {
			mSearchers.add(new BTSearcher(this, mListAdapter));
		}

		findViewById(R.id.researchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The running search is stopped first, so the Wi-Fi port is free to bind again.
				for (Searcher searcher : mSearchers) {
					searcher.stop();
				}
				scan();
			}
		});

		// The first scan begins as soon as the screen is created, without a tap.
		scan();
	}

	private void scan() {
		for (Searcher searcher : mSearchers) {
			searcher.scan();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super, so each searcher lets go of what it holds however the screen
		// closes: back, finish after connecting, or the system.
		for (Searcher searcher : mSearchers) {
			searcher.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onDeviceDiscovered(Device device) {
		// Only logs the name; this method does not touch the list.
		Log.i(TAG, "Device discovered: " + device.getDeviceName());
	}

	@Override
	public void onConnecting() {
		Log.i(TAG, "Connecting");
	}

	/**
	 * Called from the connector's thread.
	 */
	@Override
	public void onConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Finishing releases the searchers, so a later scan can bind the Wi-Fi port again.
				finish();
				// finish() only marks the activity to close, so starting the control screen right
				// after it still works; the application context starts it.
				startActivity(new Intent(getApplicationContext(), ControlActivity.class));
			}
		});
	}

	/**
	 * Called from the connector's thread.
	 */
	@Override
	public void onConnectionError(final String errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread, as the dialog helper requires, with the activity as the
				// dialog's context.
				ErrorHelper.showError(ScanActivity.this, errorMsg);
			}
		});
	}
}
