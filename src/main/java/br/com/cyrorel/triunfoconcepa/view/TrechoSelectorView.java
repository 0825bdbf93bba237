/*
 * Inflates a check box row for two road sections, its state kept in SharedPreferencesHelper under
 * a key derived from both names.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Trecho;

/**
 * Favourite switch for a pair of road sections. DefaultScreenView shows the pairs whose flag is
 * set, under the same key.
 */
public class TrechoSelectorView extends LinearLayout {

    private final String prefInstanceTag;
    private final CheckBox check;

    public TrechoSelectorView(Context context, Trecho t1, Trecho t2) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_d_trecho_selector, this);

        // The key is TSV plus the hash of the two names joined, so swapping t1 and t2 gives a
        // different key.
        prefInstanceTag = "TSV" + (t1.getNome() + t2.getNome()).hashCode();
        check = (CheckBox) findViewById(R.id.v_trecho_selector_check);
        ((TextView) findViewById(R.id.v_trecho_selector_text)).setText(t1.getNome() + " - " + t2.getNome());

        check.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a tap on the box writes the flag; refresh reloads it, so call refresh after
                // the flag changes elsewhere.
                SharedPreferencesHelper.setBool(getContext(), prefInstanceTag, check.isChecked());
            }
        });
        refresh();
    }

    public void refresh() {
        // A key never written reads as false, so new pairs start unchecked.
        check.setChecked(SharedPreferencesHelper.getBool(getContext(), prefInstanceTag));
    }
}
