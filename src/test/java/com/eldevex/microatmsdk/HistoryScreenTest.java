package com.eldevex.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    @Test
    public void bothDatesArePickedWithTheDatePicker() {
        HistoryScreen screen = Robolectric.setupActivity(HistoryScreen.class);

        pick(screen, screen.startDateText, 2026, 0, 5);
        pick(screen, screen.endDateText, 2026, 11, 31);

        assertEquals("5-1-2026", screen.startDateText.getText().toString());
        assertEquals("5-1-2026", screen.startDate);
        assertEquals("31-12-2026", screen.endDateText.getText().toString());
        assertEquals("31-12-2026", screen.endDate);
    }

    private static void pick(HistoryScreen screen, android.view.View dateView, int year, int month, int day) {
        dateView.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
