/*
 * Checks that a Device written to JSON and parsed back keeps its name, address and connection
 * type, and that parsing rejects a connection name that ConnectionType does not have.
 */
package com.zenlevik.voiceboardremote;

import static org.junit.Assert.assertEquals;

import com.zenlevik.voiceboardremote.enums.ConnectionType;
import com.zenlevik.voiceboardremote.models.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void jsonRoundTripKeepsNameAddressAndType() throws Exception {
        // Round trip through toJSON and ParseJson.
        Device device = Device.ParseJson(new Device("Desk", "00:11:22:33:44:55", ConnectionType.BT).toJSON());
        assertEquals("Desk", device.getDeviceName());
        assertEquals("00:11:22:33:44:55", device.getDeviceAddress());
        assertEquals(ConnectionType.BT, device.getConnectionType());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownConnectionTypeThrows() throws Exception {
        // USB is no ConnectionType, so the test expects IllegalArgumentException from the parse.
        Device.ParseJson("{\"name\":\"Desk\",\"address\":\"a\",\"connection\":\"USB\"}");
    }
}
