/*
 * Checks two custom views under Robolectric. For ADRadioGroup, it checks the segment background
 * each button gets by its position, read back through the shadow of each background drawable. For
 * NonScrollableListView, it checks that the list measures to the full height of all its rows and
 * writes that height into its layout params.
 */
package com.eldevex.microatmsdk.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.eldevex.microatmsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void radioGroupGivesFirstMiddleAndLastTheirSegments() {
        ADRadioGroup group = new ADRadioGroup(context);
        for (int i = 0; i < 4; i++) {
            group.addView(new RadioButton(context));
        }
        // The group is built in code, not inflated, so onFinishInflate is called directly to make
        // it assign the backgrounds.
        group.onFinishInflate();

        assertEquals(R.drawable.segment_radio_left, backgroundOf(group.getChildAt(0)));
        assertEquals(R.drawable.segment_radio_middle, backgroundOf(group.getChildAt(1)));
        assertEquals(R.drawable.segment_radio_middle, backgroundOf(group.getChildAt(2)));
        assertEquals(R.drawable.segment_radio_right, backgroundOf(group.getChildAt(3)));
    }

    @Test
    public void radioGroupWithOneButtonGivesItTheMiddleSegment() {
        ADRadioGroup group = new ADRadioGroup(context);
        group.addView(new RadioButton(context));
        group.onFinishInflate();

        // A single button is both first and last, yet it is expected to get the middle segment.
        assertEquals(R.drawable.segment_radio_middle, backgroundOf(group.getChildAt(0)));
    }

    @Test
    public void listViewMeasuresTallEnoughForEveryRow() {
        String[] rows = new String[12];
        java.util.Arrays.fill(rows, "row");
        NonScrollableListView list = new NonScrollableListView(context);
        list.setDividerHeight(0);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A plain View with a fixed 40 px height keeps every row's height known, whatever
                // simple_list_item_1 would lay out.
                View row = new View(context);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return row;
            }
        });

        // The height spec allows at most 100 px, yet the test expects 12 rows of 40 px with zero
        // divider, which is 480. The list must therefore measure past that limit and also set its
        // layout params height to 480.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));

        assertEquals(12 * 40, list.getMeasuredHeight());
        assertEquals(12 * 40, list.getLayoutParams().height);
    }

    private static int backgroundOf(View view) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, which
        // the assertions compare with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
