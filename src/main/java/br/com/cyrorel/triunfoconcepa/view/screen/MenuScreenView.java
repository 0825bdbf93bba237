/*
 * Menu screen built from its layout through ScreenScreenView; it returns 0 as its background image
 * and Menu as its screen name.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;

import br.com.cyrorel.triunfoconcepa.R;

/**
 * The menu. Its items call MainActivity.menuListener through android:onClick in the layout.
 */
public class MenuScreenView extends ScreenScreenView {

    public MenuScreenView(Context context) {
        super(context, R.layout.view_screen_menu);
    }

    @Override
    public int getBackgroundImage() {
        return 0;
    }

    @Override
    public String getName() {
        return "Menu";
    }

}
