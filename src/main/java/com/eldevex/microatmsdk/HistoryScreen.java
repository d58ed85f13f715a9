/*
 * Lets the user pick a start and an end date by tapping two text views, each tap opening a
 * DatePickerDialog set to today. onCreate makes the activity the click listener of both views.
 * onClick builds a DateSetListener that is told whether the tapped view is the start view. That
 * listener writes the formatted date back into the matching view and the matching string field of
 * the activity.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Transaction history screen: the start and end dates of the period, each picked with a date
 * picker that opens on today.
 */
public class HistoryScreen extends Activity implements View.OnClickListener {
    TextView startDateText;
    TextView endDateText;
    /**
     * Null until a date is picked; after that it holds the same "d-m-yyyy" text that startDateText
     * shows.
     */
    String startDate;
    String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_history_screen);
        startDateText = findViewById(R.id.tv_start_date);
        endDateText = findViewById(R.id.tv_end_date);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Calendar today = Calendar.getInstance();
        // Any view other than startDateText, here the end date view, makes the listener fill the
        // end date.
        new DatePickerDialog(this, new DateSetListener(this, view == startDateText), today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Shows the picked date as "d-m-yyyy" in the start or the end date view, and keeps it. */
    static final class DateSetListener implements DatePickerDialog.OnDateSetListener
    {
        final boolean startDate;
        final HistoryScreen screen;

        DateSetListener(final HistoryScreen screen, final boolean startDate) {
            this.screen = screen;
            this.startDate = startDate;
        }

        @Override
        public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
            // The picker's month is zero-based, hence the +1: 5 January 2026 arrives as (2026, 0,
            // 5) and becomes "5-1-2026", with no zero padding.
            final String s = dayOfMonth + "-" + (month + 1) + "-" + year;
            if (this.startDate) {
                this.screen.startDateText.setText(s);
                this.screen.startDate = s;
            }
            else {
                this.screen.endDateText.setText(s);
                this.screen.endDate = s;
            }
        }
    }
}
