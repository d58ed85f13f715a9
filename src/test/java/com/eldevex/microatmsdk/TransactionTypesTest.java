/*
 * Runs each transaction type end to end with a type-2 reader against the card service, checking
 * the result intent the caller gets. Several tests chain two runs on one card and rely on the card
 * service keeping state between them. In one case a deposit precedes the mini statement; in
 * another a PIN change precedes a withdrawal that offers the old PIN.
 */
package com.eldevex.microatmsdk;

import static com.eldevex.microatmsdk.CallingApp.CALLER;
import static com.eldevex.microatmsdk.CallingApp.extras;
import static com.eldevex.microatmsdk.CallingApp.run;
import static com.eldevex.microatmsdk.CallingApp.type2Reader;
import static com.eldevex.microatmsdk.Type2ReaderJobTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.eldevex.microatmsdk.data.MiniStatementModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import stubs.CardService;

@RunWith(RobolectricTestRunner.class)
public class TransactionTypesTest {

    @Test
    public void cardActivationReadsTheCardWithoutAnAmount() throws Exception {
        // TYPE 9 with no AMOUNT extra. TRANS_AMOUNT is expected to be 0.0, and the card's active
        // flag in the card service is checked as the effect on the service side.
        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=A1,TYPE=9,MICROATM_MANUFACTURER=2"),
                type2Reader("5105105105105100", "9090", "9090"), null);

        assertTrue(result.data.getBooleanExtra("TRANS_STATUS", false));
        assertEquals("Card activated successfully", result.data.getStringExtra("MESSAGE"));
        assertEquals(0.0, result.data.getDoubleExtra("TRANS_AMOUNT", -1), 0);
        assertEquals(9, result.data.getIntExtra("TYPE", 0));
        assertTrue(CardService.card("5105105105105100").get("active").getAsBoolean());
    }

    @Test
    public void miniStatementReturnsTheLedgerRowsAsParcelables() throws Exception {
        // The first run deposits 300 (TYPE 3) on the same card, so the statement's last row is
        // that credit and the expected balance of 5300 includes it.
        run(extras(CALLER + ",TXN_ID=D1,TYPE=3,AMOUNT=300,MICROATM_MANUFACTURER=2"),
                type2Reader("6521600023456789", "2468", "2468"), null);

        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=D2,TYPE=7,MICROATM_MANUFACTURER=2"),
                type2Reader("6521600023456789", "2468", "2468"), null);

        // The intent is written to a Parcel and read back, so the LIST rows are rebuilt through
        // MiniStatementModel.CREATOR as a calling app would receive them. The extras class loader
        // must be set before the parcelables are read.
        Parcel parcel = Parcel.obtain();
        result.data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(MiniStatementModel.class.getClassLoader());
        ArrayList<MiniStatementModel> rows = received.getParcelableArrayListExtra("LIST");
        MiniStatementModel deposit = rows.get(rows.size() - 1);
        assertEquals(5300.0, received.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        assertEquals("Cr", deposit.getTxnType());
        assertEquals(300.0, deposit.getAmount(), 0);
        // The expected date is today formatted as dd/MM/yyyy, because the deposit was made by the
        // run above.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), deposit.getDate());
    }

    @Test
    public void pinChangeSendsTheNewPinBlockAndRetiresTheOldPin() throws Exception {
        // The reader gives 1111 as the current PIN and 4444 as the new one. The second run then
        // offers 1111 again, and it must be refused with "Incorrect PIN".
        CallingApp.Result change = run(extras(CALLER + ",TXN_ID=P1,TYPE=8,MICROATM_MANUFACTURER=2"),
                type2Reader("6521600034567890", "1111", "4444"), null);
        CallingApp.Result withOldPin = run(extras(CALLER + ",TXN_ID=P2,TYPE=2,AMOUNT=100,MICROATM_MANUFACTURER=2"),
                type2Reader("6521600034567890", "1111", "1111"), null);

        assertTrue(change.data.getBooleanExtra("TRANS_STATUS", false));
        assertEquals("PIN changed successfully", change.data.getStringExtra("MESSAGE"));
        assertRefused(withOldPin, "P2", "Incorrect PIN");
    }

    @Test
    public void pinChangeCancelledOnTheReaderReachesTheCaller() throws Exception {
        // With newPin null, the test expects the refusal message "Cancelled by user" to reach the
        // caller.
        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=P3,TYPE=8,MICROATM_MANUFACTURER=2"),
                type2Reader("6521600034567890", "1111", null), null);

        assertRefused(result, "P3", "Cancelled by user");
    }

    @Test
    public void unsettledWithdrawalWithoutMessageIsReturnedAsNotDone() throws Exception {
        // The result code is RESULT_CANCELED, yet a result intent still comes back with
        // TRANS_STATUS false and the caller's TXN_ID.
        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=U1,TYPE=2,AMOUNT=100,MICROATM_MANUFACTURER=2"),
                type2Reader("6521600045678901", "5555", "5555"), null);

        assertEquals(Activity.RESULT_CANCELED, result.code);
        assertFalse(result.data.getBooleanExtra("TRANS_STATUS", true));
        assertEquals("U1", result.data.getStringExtra("TXN_ID"));
    }

    @Test
    public void lateWithdrawalIsSettledByTheStatusCheck() throws Exception {
        // For this card the withdrawal of 200 is expected to end successful through the status
        // check, with a balance of 2300.
        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=S1,TYPE=2,AMOUNT=200,MICROATM_MANUFACTURER=2"),
                type2Reader("6521600087654321", "4321", "4321"), null);

        assertTrue(result.data.getBooleanExtra("TRANS_STATUS", false));
        assertEquals("Cash withdrawal successful", result.data.getStringExtra("MESSAGE"));
        assertEquals(2300.0, result.data.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        assertEquals("S1", result.data.getStringExtra("TXN_ID"));
    }
}
