/*
 * Holds a remote device's name, address and connection type, with no setters. toJSON writes these
 * under the keys name, address and connection, and ParseJson reads the same keys back into a new
 * Device.
 */
package com.zenlevik.voiceboardremote.models;

import com.zenlevik.voiceboardremote.enums.ConnectionType;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    private String mDeviceName;
    private String mDeviceAddress;
    private ConnectionType mType;

    public Device(String deviceName, String deviceAddress, ConnectionType type){
        mDeviceName= deviceName;
        mDeviceAddress = deviceAddress;
        mType = type;
    }
    public String getDeviceName(){
        return mDeviceName;
    }
    public String getDeviceAddress(){
        return mDeviceAddress;
    }
    public ConnectionType getConnectionType(){
        return mType;
    }

    public String toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", mDeviceName);
        jsonObject.put("address", mDeviceAddress);
        // ParseJson turns this text back into the enum with valueOf, so it has to match the
        // constant's name.
        jsonObject.put("connection", mType.toString());

        return jsonObject.toString();
    }

    public static Device ParseJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String name = jsonObject.getString("name");
        String address = jsonObject.getString("address");
        String connection = jsonObject.getString("connection");
        // An unknown connection name throws IllegalArgumentException rather than JSONException,
        // while a missing key makes getString throw JSONException.
        ConnectionType ctype = ConnectionType.valueOf(connection);

        return new Device(name,address, ctype);
    }


}
