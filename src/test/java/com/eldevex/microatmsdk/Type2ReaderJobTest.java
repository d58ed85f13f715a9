/*
 * Runs SDK jobs against a Type2Reader made by type2Reader from a card number and PINs, and checks
 * the result handed back to the caller. The tests cover a paid withdrawal with its amounts, RRN
 * and transaction id, a key check refusal passed through as the message, the status text asking
 * for a card while the reader waits, and a reader with another hardware version string.
 * assertRefused holds the checks that refusals share.
 */
package com.eldevex.microatmsdk;

import static com.eldevex.microatmsdk.CallingApp.CALLER;
import static com.eldevex.microatmsdk.CallingApp.extras;
import static com.eldevex.microatmsdk.CallingApp.run;
import static com.eldevex.microatmsdk.CallingApp.type2Reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import stubs.Type2Reader;

@RunWith(RobolectricTestRunner.class)
public class Type2ReaderJobTest {

    @Test
    public void keysAreInjectedAndTheWithdrawalIsPaid() throws Exception {
        Type2Reader reader = type2Reader("6521600012345678", "1234", "1234");

        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=W1,TYPE=2,AMOUNT=500,MICROATM_MANUFACTURER=2"), reader, null);

        assertEquals(3, reader.aids.size());
        assertEquals(3, reader.capks.size());
        assertEquals(Activity.RESULT_OK, result.code);
        assertTrue(result.data.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(500.0, result.data.getDoubleExtra("TRANS_AMOUNT", 0), 0);
        // CardService.pay subtracts the 500 withdrawn from the card's balance, so 9500 expects the
        // card to start this run at 10000.
        assertEquals(9500.0, result.data.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        // CardService formats its RRN counter with %012d, which zero-pads it to twelve digits.
        assertTrue(result.data.getStringExtra("RRN").matches("\\d{12}"));
        assertEquals("W1", result.data.getStringExtra("TXN_ID"));
    }

    @Test
    public void refusedKeyCheckValueReachesTheCaller() throws Exception {
        Type2Reader reader = type2Reader("6521600012345678", "1234", "1234");
        // With faultyKeyMemory set, the test expects CardService.verifyKeys to reject the
        // submitted IPEK check value and that message to reach the caller.
        reader.faultyKeyMemory = true;

        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=W2,TYPE=2,AMOUNT=500,MICROATM_MANUFACTURER=2"), reader, null);

        assertRefused(result, "W2", "Key check value does not match");
    }

    @Test
    public void screenStaysLiveWhileTheReaderWaitsForTheCard() throws Exception {
        final Type2Reader reader = type2Reader("6521600012345678", "1234", "1234");
        // The latch is released only by the condition below, once the status view reads Insert
        // Card. A count of 0 afterwards shows that the text appeared.
        reader.cardPresented = new CountDownLatch(1);

        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=W3,TYPE=4,MICROATM_MANUFACTURER=2"), reader, screen -> {
            TextView status = screen.findViewById(R.id.tv_status);
            if (status != null && "Insert Card".contentEquals(status.getText())) {
                reader.cardPresented.countDown();
            }
            return false;
        });

        assertEquals(0, reader.cardPresented.getCount());
        assertTrue(result.data.getBooleanExtra("TRANS_STATUS", false));
    }

    @Test
    public void readerWithAShortHardwareVersionStillConnects() throws Exception {
        Type2Reader reader = type2Reader("6521600012345678", "1234", "1234");
        reader.hardwareVersion = "M60M-READER-V2";

        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=W4,TYPE=4,MICROATM_MANUFACTURER=2"), reader, null);

        assertTrue(result.data.getBooleanExtra("TRANS_STATUS", false));
    }

    /**
     * A refusal still comes back with RESULT_OK. It is told apart by TRANS_STATUS false, where the
     * default of true makes a missing extra fail, and by its MESSAGE and echoed TXN_ID.
     */
    static void assertRefused(CallingApp.Result result, String txnId, String message) {
        assertEquals(Activity.RESULT_OK, result.code);
        assertFalse(result.data.getBooleanExtra("TRANS_STATUS", true));
        assertEquals(message, result.data.getStringExtra("MESSAGE"));
        assertEquals(txnId, result.data.getStringExtra("TXN_ID"));
    }
}
