/*
 * Base view for named screens. The resource constructor inflates a layout straight into this
 * LinearLayout, so subclasses have their child views as soon as construction ends.
 */
package br.com.cyrorel.isullib2.view.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class ISulScreen extends LinearLayout {

    public ISulScreen(Context context) {
        super(context);
    }

    public ISulScreen(Context context, int resource) {
        super(context);
        LayoutInflater.from(context).inflate(resource, this);
    }

    public abstract String getName();
}
