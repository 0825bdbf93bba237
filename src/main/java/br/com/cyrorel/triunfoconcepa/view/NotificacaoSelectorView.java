/*
 * Inflates a notification-type row from a JSON object with ID, Nome and Ativo, keeping Ativo in
 * the check box that isAtivo and setAtivo read and write.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notification type with a check box. The view id is the type's ID, which
 * NotificacaoScreenView sends for the active rows.
 */
public class NotificacaoSelectorView extends LinearLayout {

    private final CheckBox check;

    public NotificacaoSelectorView(Context context, JSONObject tipo) throws JSONException {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_d_notificacao_selector, this);

        // Two rows with the same ID get the same view id, so findViewById on their parent finds
        // only the first.
        setId(tipo.getInt("ID"));
        check = (CheckBox) findViewById(R.id.v_notificacao_selector_check);
        ((TextView) findViewById(R.id.v_notificacao_selector_text)).setText(tipo.getString("Nome"));
        check.setChecked(tipo.getBoolean("Ativo"));
    }

    /**
     * The row takes the tap (the box is not clickable), toggles, then runs the screen's listener.
     */
    @Override
    public boolean performClick() {
        // Toggling before super.performClick means the click listener already sees the new state
        // through isAtivo.
        check.toggle();
        return super.performClick();
    }

    public boolean isAtivo() {
        return check.isChecked();
    }

    public void setAtivo(boolean ativo) {
        check.setChecked(ativo);
    }
}
