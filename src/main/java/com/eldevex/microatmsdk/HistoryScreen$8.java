package com.eldevex.microatmsdk;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class HistoryScreen$8 implements DatePickerDialog.OnDateSetListener
{
	final boolean val$startDate;
	final HistoryScreen val$screen;

	HistoryScreen$8(final HistoryScreen screen, final boolean startDate) {
		this.val$screen = screen;
		this.val$startDate = startDate;
	}
	
	@Override
    public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        final String s = dayOfMonth + "-" + (month + 1) + "-" + year;
        if (this.val$startDate) {
            this.val$screen.startDateText.setText(s);
            this.val$screen.startDate = s;
        }
        else {
            this.val$screen.endDateText.setText(s);
            this.val$screen.endDate = s;
        }
    }
}
