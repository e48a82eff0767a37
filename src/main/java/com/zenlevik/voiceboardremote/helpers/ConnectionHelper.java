/*
 * Static helpers that check whether Bluetooth and Wi-Fi are on and, when one is off, start a
 * system activity asking the user to turn it on. The answer comes back to the calling activity's
 * onActivityResult under one of the two request codes declared here. Both request methods cast the
 * given Context to Activity, so they must be called with an Activity.
 */
package com.zenlevik.voiceboardremote.helpers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class ConnectionHelper {

    /**
     * The caller's onActivityResult uses these codes to tell which prompt returned, so the two
     * must stay distinct.
     */
    public final static int REQUEST_ENABLE_BT = 1;
    public final static int REQUEST_ENABLE_WIFI = 2;

    public static void requestBTifOff(Context context){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ErrorHelper.showError(context, "Bluetooth is not supported on this device!");
        }else{
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity)context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }
    /**
     * Returns false on a device with no Bluetooth adapter instead of failing.
     */
    public static boolean isBluetoothEnabled(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    public static void requestWifiifOff(Context context){
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifi == null) {
            ErrorHelper.showError(context, "Wifi is not available for this device");
        }else{
            if(!wifi.isWifiEnabled()){
                // Opens the system Wi-Fi network picker rather than an enable dialog, so the user
                // turns Wi-Fi on and picks a network there.
                Intent connectWifi = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                ((Activity)context).startActivityForResult(connectWifi, REQUEST_ENABLE_WIFI);
            }
        }
    }
    public static boolean isWifiEnabled(Context context){
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifi == null) {
            return false;
        }
        return wifi.isWifiEnabled();
    }
}
