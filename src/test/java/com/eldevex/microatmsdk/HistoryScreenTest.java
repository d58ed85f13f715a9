/*
 * Checks that picking both dates through CallingApp.pickDate fills the shown text and the stored
 * string field with the same "d-m-yyyy" value.
 */
package com.eldevex.microatmsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    @Test
    public void bothDatesArePickedWithTheDatePicker() {
        HistoryScreen screen = Robolectric.setupActivity(HistoryScreen.class);

        // The day and month are not zero-padded: 5 January is picked and shown as "5-1-2026".
        CallingApp.pickDate(screen.startDateText, "5-1-2026");
        CallingApp.pickDate(screen.endDateText, "31-12-2026");

        assertEquals("5-1-2026", screen.startDateText.getText().toString());
        assertEquals("5-1-2026", screen.startDate);
        assertEquals("31-12-2026", screen.endDateText.getText().toString());
        assertEquals("31-12-2026", screen.endDate);
    }
}
