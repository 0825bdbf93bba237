/*
 * ScrollView that refuses every touch by returning false from onTouchEvent; its position changes
 * only through calls from outside.
 */
package br.com.cyrorel.lib.util.twodmscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical half of a two-way scroll: it leaves touches to the activity, which
 * pans this view and its HScroll together.
 */
public class VScroll extends ScrollView {

    public VScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
