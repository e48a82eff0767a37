/*
 * Shows the connection screen. Pressing the connect button picks a connection type from which
 * radios are on, closes this screen and opens ScanActivity with that type passed under the
 * "connectionType" extra. A returning Bluetooth-enable request can start the same scan, and Back
 * asks before quitting the app.
 */
package com.zenlevik.voiceboardremote.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.zenlevik.voiceboardremote.R;
import com.zenlevik.voiceboardremote.enums.ConnectionType;
import com.zenlevik.voiceboardremote.helpers.ConnectionHelper;

public class ConnectionActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_connection);
		
		getActionBar().setDisplayShowTitleEnabled(false);
		
		View connectBtn = findViewById(R.id.connectBtn);
		connectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConnectionType type = GetConnectionMode();
				startScanning(type);
			}
		});
	}
	
	/**
	 * Both radios on gives All, only Bluetooth gives BT, and every other case, including both off,
	 * gives WIFI. A missing adapter or Wi-Fi service counts as off. Example: Wi-Fi off and
	 * Bluetooth on gives BT.
	 */
	protected ConnectionType GetConnectionMode() {
		
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		boolean bluetoothEnabled = bt != null && bt.isEnabled();
		
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		boolean wifiEnabled = wifi != null && wifi.isWifiEnabled();
		
		return wifiEnabled && bluetoothEnabled 
				? ConnectionType.All 
				: bluetoothEnabled ? ConnectionType.BT : ConnectionType.WIFI;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
			// Only the Bluetooth request is handled, and scanning starts only if Bluetooth is now
			// on; otherwise the screen stays as it is.
			case ConnectionHelper.REQUEST_ENABLE_BT:
				if(ConnectionHelper.isBluetoothEnabled() == true)
				{
					startScanning(ConnectionType.BT);
				}
		}
    }

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
		alertDlgBuilder.setTitle("Close application");
		alertDlgBuilder.setMessage("Do you really want to exit?");
		alertDlgBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	finish();
		    	// After finish(), System.exit(0) ends the whole process rather than only this
		    	// screen.
		    	System.exit(0);
		    }
		});
		alertDlgBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		       dialog.dismiss();
		    }
		});
		AlertDialog alertDialog = alertDlgBuilder.create();
		alertDialog.show();
        
    }
    
    /**
     * finish() runs before the new screen starts, so this screen is closed and not kept beneath
     * the scan screen.
     */
    private void startScanning(ConnectionType connectionType)
    {
    	finish();
    	
		Intent scanScreen = new Intent(getApplicationContext(), ScanActivity.class);
		// The enum is passed as a Serializable extra, so the scan screen must read it back under
		// this same key.
		scanScreen.putExtra("connectionType", connectionType);
		startActivity(scanScreen);
    }
}
