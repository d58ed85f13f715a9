/*
 * Gives a radio group a segmented look after inflation by setting left, middle and right
 * background drawables on its children according to position.
 */
package com.eldevex.microatmsdk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.eldevex.microatmsdk.R;

public class ADRadioGroup extends RadioGroup
{
    public ADRadioGroup(final Context context) {
        super(context);
    }
    
    public ADRadioGroup(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    /**
     * Three children get left, middle and right; two get left and right because the loop never
     * runs; one child gets middle; an empty group is left unchanged.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int childCount = super.getChildCount();
        if (childCount > 1) {
            this.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left);
            for (int i = 1; i < childCount - 1; ++i) {
                this.getChildAt(i).setBackgroundResource(R.drawable.segment_radio_middle);
            }
            this.getChildAt(childCount - 1).setBackgroundResource(R.drawable.segment_radio_right);
        }
        else if (childCount == 1) {
            this.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_middle);
        }
    }
}
