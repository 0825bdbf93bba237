/*
 * HorizontalScrollView whose onTouchEvent always returns false, so it never consumes touches
 * itself and moves only when other code scrolls it.
 */
package br.com.cyrorel.lib.util.twodmscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal half of a two-way scroll: it leaves touches to the activity, which
 * pans this view and its VScroll together.
 */
public class HScroll extends HorizontalScrollView {

    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
