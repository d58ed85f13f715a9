/*
 * Makes a ListView measure its whole content height so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.eldevex.microatmsdk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NonScrollableListView extends ListView
{
    public NonScrollableListView(final Context context) {
        super(context);
    }
    
    public NonScrollableListView(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    public NonScrollableListView(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
    }
    
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in MeasureSpec's size bits, so AT_MOST lets every row be
        // measured, and the measured height is then written into the layout params.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        this.getLayoutParams().height = this.getMeasuredHeight();
    }
}
