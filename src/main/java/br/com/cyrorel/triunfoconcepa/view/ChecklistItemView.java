/*
 * Shows one checklist entry whose check state is saved in the "checklist-checkeds" preferences
 * file, keyed by the entry's name. The caller supplies the initial state, normally read from the
 * same file. Each click writes the new state at once with a synchronous commit.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;

public class ChecklistItemView extends LinearLayout {

	private TextView txtNome;
	private CheckBox check;

	@SuppressLint("SimpleDateFormat")
	public ChecklistItemView(Context context, final String nome, boolean checked) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_d_checklist_item, this);

		this.txtNome 	= (TextView)findViewById(R.id.v_checklist_item_selector_text);
		this.check 		= (CheckBox)findViewById(R.id.v_checklist_item_selector_check);
		
		txtNome.setText(nome);
		
		check.setChecked(checked);
		// A click listener sees the state after the toggle, so isChecked already holds the new
		// value.
		check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences("checklist-checkeds", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = prefs.edit();
			    // Two entries with the same name share one key, so they overwrite each other's
			    // saved state.
			    editor.putBoolean(nome, (check.isChecked()));
			    editor.commit();
			}
		});
	}
	
	/**
	 * Rejects XML inflation, because the entry needs its name and initial state.
	 */
	public ChecklistItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new UnsupportedOperationException("This view is not supposed to be inserted through XML.");
	}
}
