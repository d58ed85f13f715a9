/*
 * Runs the SDK's job with a Type1Reader and checks the outcome: the reader ends holding the keys
 * CardService issued for its serial, a disconnect broadcast for another device is ignored, the
 * reader dropping its link is seen, and a refused main key ends on MATMKeyInjectionScreen with a
 * toast. Progress inside the conditions given to run lives in one-element arrays, because lambdas
 * can capture only effectively final locals.
 */
package com.eldevex.microatmsdk;

import static com.eldevex.microatmsdk.CallingApp.CALLER;
import static com.eldevex.microatmsdk.CallingApp.extras;
import static com.eldevex.microatmsdk.CallingApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garteto.BlueManager;

import stubs.CardService;
import stubs.Type1Reader;

@RunWith(RobolectricTestRunner.class)
public class Type1ReaderJobTest {

    @Test
    public void readerEndsHoldingTheKeysTheServiceIssued() throws Exception {
        // Each test uses its own serial, because CardService keeps issued keys per serial in one
        // static instance, so a reused serial would get another test's keys back.
        final Type1Reader reader = new Type1Reader("AF60S-000777", "FFFF000777E00000", false);

        run(extras(CALLER + ",TXN_ID=K1,TYPE=4,MICROATM_MANUFACTURER=1"), reader, screen -> reader.desKey != null);

        JsonObject issued = CardService.keysOf("FFFF000777E00000");
        // CardService's tmk value is the hex master key followed by the hex of its 3-byte check
        // value, and the reader's mainKey must equal that whole string.
        assertEquals(issued.get("tmk").getAsString(), reader.mainKey);
        assertEquals(issued.get("pinKey").getAsString(), reader.pinKey);
        assertEquals(issued.get("macKey").getAsString(), reader.macKey);
        assertEquals(issued.get("desKey").getAsString(), reader.desKey);
    }

    @Test
    public void anotherDeviceDisconnectingLeavesTheReaderConnected() throws Exception {
        final Type1Reader reader = new Type1Reader("AF60S-000779", "FFFF000779E00000", false);
        final boolean[] sent = {false};

        // Trace: while desKey is null this returns false; on the first call with keys loaded it
        // broadcasts and returns false; on every later call it returns true.
        run(extras(CALLER + ",TXN_ID=K3,TYPE=4,MICROATM_MANUFACTURER=1"), reader, screen -> {
            if (reader.desKey == null || sent[0]) {
                return sent[0];
            }
            BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
            sent[0] = true;
            return false;
        });

        // The broadcast named an address other than the reader's, so no disconnect toast may have
        // been shown.
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.toast_device_disconnect)));
    }

    @Test
    public void readerClosingTheLinkEndsTheSession() throws Exception {
        final Type1Reader reader = new Type1Reader("AF60S-000780", "FFFF000780E00000", false);
        final long[] droppedAt = {0};
        final boolean[] linkDown = {false};

        run(extras(CALLER + ",TXN_ID=K4,TYPE=4,MICROATM_MANUFACTURER=1"), reader, screen -> {
            if (reader.desKey != null && droppedAt[0] == 0) {
                try {
                    reader.dropLink();
                } catch (IOException e) {
                    // Rethrown unchecked so that the IOException fails the test with its cause.
                    throw new AssertionError(e);
                }
                droppedAt[0] = System.currentTimeMillis();
            }
            linkDown[0] = droppedAt[0] != 0 && !BlueManager.instance.connection.socket.connected;
            // The condition is also true 5000 ms after the drop, which leaves linkDown false so
            // the assertion below fails.
            return linkDown[0] || (droppedAt[0] != 0 && System.currentTimeMillis() - droppedAt[0] > 5000);
        });

        assertTrue(linkDown[0]);
    }

    @Test
    public void refusedMainKeyEndsTheScreen() throws Exception {
        Type1Reader reader = new Type1Reader("AF60S-000778", "FFFF000778E00000", true);

        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=K2,TYPE=4,MICROATM_MANUFACTURER=1"), reader, null);

        assertTrue(result.screen instanceof MATMKeyInjectionScreen);
        assertEquals("Import Main Key failed", ShadowToast.getTextOfLatestToast());
        assertNull(reader.pinKey);
    }
}
