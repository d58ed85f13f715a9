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
    
    public NonScrollableListView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
    }
    
    public void onMeasure(final int n, final int n2) {
        super.onMeasure(n, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, Integer.MIN_VALUE));
        this.getLayoutParams().height = this.getMeasuredHeight();
    }
}
