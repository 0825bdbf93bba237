/*
 * Groups TarifaView rows under a heading. It sets the heading text once and appends each row
 * passed to add to an inner list in the order of the calls.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;

public class CategoryHolder extends LinearLayout {
	private TextView type;
	private LinearLayout list;

	public CategoryHolder(Context context, String typeD) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_d_cat_holder, this);

		type = (TextView)findViewById(R.id.v_cat_holder_type);
		list = (LinearLayout)findViewById(R.id.v_cat_holder_list);

		type.setText(typeD);
	}

	/**
	 * The row goes into the inner list, not into this layout, so it stays below the heading.
	 */
	public void add(TarifaView tarifa) {
		list.addView(tarifa);
	}

}
