/*
 * A compound view that inflates an icon-and-text menu item into itself and fills both parts from
 * custom XML attributes. Every constructor funnels into initView. initView inflates the layout,
 * caches the image and text views, then applies the attributes. The views must be found before the
 * attributes are read, since both attribute cases write into them.
 */
package br.com.cyrorel.triunfoconcepa.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;

public class ItemMenuComp extends LinearLayout {
    private AppCompatImageView ivIconMenu;
    private TextView tvTextMenu;

    public ItemMenuComp(Context context) {
        super(context);
        initView(context, null);
    }

    public ItemMenuComp(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ItemMenuComp(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ItemMenuComp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Inflating with attachToRoot true places the item layout under this LinearLayout. The
     * returned view is therefore this layout, and the lookups below search it.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_menu_comp, this, true);

        ivIconMenu = (AppCompatImageView) layout.findViewById(R.id.ivIconMenu);
        tvTextMenu = (TextView) layout.findViewById(R.id.tvTextMenu);

        obtainLayoutAttribute(context, attrs);
    }

    private void obtainLayoutAttribute(Context context, AttributeSet attrs) {
        // getIndexCount and getIndex cover only the attributes that carry a value, so attributes
        // left unset are skipped.
        TypedArray arrayAttr = context.obtainStyledAttributes(attrs, R.styleable.ItemMenuComp);

        for (int i = 0; i < arrayAttr.getIndexCount(); i++) {
            int attr = arrayAttr.getIndex(i);
            switch (attr) {
                // Both attributes are read as resource ids, so they must be references. A literal
                // itemText yields id 0, and getString then throws Resources.NotFoundException.
                case R.styleable.ItemMenuComp_itemIcon:
                    ivIconMenu.setImageResource(arrayAttr.getResourceId(attr, 0));
                    break;

                case R.styleable.ItemMenuComp_itemText:
                    tvTextMenu.setText(getResources().getString(arrayAttr.getResourceId(attr, 0)));
                    break;

                default:
                    // Any other ItemMenuComp styleable attribute that has a value fails inflation,
                    // so each new attribute needs its own case here.
                    throw new IllegalArgumentException("O item informado não foi implementado em ItemMenuComp");
            }
        }

        // Returns the TypedArray to the system; it must not be read after this.
        arrayAttr.recycle();
    }
}
