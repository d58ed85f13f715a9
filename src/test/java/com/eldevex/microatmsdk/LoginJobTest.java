/*
 * Exercises the login screen through CallingApp.run with no reader, covering one successful login
 * and three refusals. Success is detected when the key-injection screen appears. In the refusal
 * cases the login screen is run until it finishes, and its result is checked.
 */
package com.eldevex.microatmsdk;

import static com.eldevex.microatmsdk.CallingApp.CALLER;
import static com.eldevex.microatmsdk.CallingApp.extras;
import static com.eldevex.microatmsdk.CallingApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void goodCredentialsStartKeyInjectionWithTheCallersExtras() throws Exception {
        // Stops as soon as the key-injection screen is current, so its intent shows which caller
        // extras were forwarded and that their types survived.
        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=L1,TYPE=3,AMOUNT=250"), null,
                screen -> screen instanceof MATMKeyInjectionScreen);

        Intent forwarded = result.screen.getIntent();
        assertTrue(result.screen instanceof MATMKeyInjectionScreen);
        assertEquals("L1", forwarded.getStringExtra("TXN_ID"));
        assertEquals("250", forwarded.getStringExtra("AMOUNT"));
        assertEquals(3, forwarded.getIntExtra("TYPE", 0));
        assertEquals("356938035643809", forwarded.getStringExtra("IMEI"));
        assertEquals(12.97, forwarded.getDoubleExtra("LATITUDE", 0), 0);
    }

    @Test
    public void merchantWithoutMicroAtmGetsTheDisabledAlert() throws Exception {
        // "=1234" matches only the password pair in CALLER, so together with the user swap this
        // logs in as merchant2 with password 5678, which is expected to end with the
        // microatm_disabled message.
        CallingApp.Result result = run(extras(CALLER.replace("merchant1", "merchant2").replace("=1234", "=5678")
                + ",TXN_ID=L2,TYPE=4"), null, null);

        assertRefused(result, "L2", result.screen.getString(R.string.microatm_disabled));
    }

    @Test
    public void wrongCredentialsReturnTheServicesMessageToTheCaller() throws Exception {
        CallingApp.Result result = run(extras(CALLER.replace("=1234", "=9999") + ",TXN_ID=L3,TYPE=4"), null, null);

        assertRefused(result, "L3", "Invalid merchant id or PIN");
    }

    @Test
    public void missingImeiShowsAToastAndFinishes() throws Exception {
        // The IMEI pair is removed together with its trailing comma, so the rest still parses as
        // "KEY=value" pairs.
        CallingApp.Result result = run(extras(CALLER.replace("IMEI=356938035643809,", "") + ",TXN_ID=L4,TYPE=4"), null, null);

        assertTrue(result.screen instanceof MicroAtmLoginScreen);
        assertEquals("Invalid IMEI", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, result.code);
    }

    /**
     * A refusal returns RESULT_OK with TRANS_STATUS false, the expected MESSAGE and the caller's
     * TXN_ID echoed back. The missing-IMEI case instead ends RESULT_CANCELED.
     */
    private static void assertRefused(CallingApp.Result result, String txnId, String message) {
        assertTrue(result.screen instanceof MicroAtmLoginScreen);
        assertEquals(Activity.RESULT_OK, result.code);
        assertFalse(result.data.getBooleanExtra("TRANS_STATUS", true));
        assertEquals(message, result.data.getStringExtra("MESSAGE"));
        assertEquals(txnId, result.data.getStringExtra("TXN_ID"));
    }
}
