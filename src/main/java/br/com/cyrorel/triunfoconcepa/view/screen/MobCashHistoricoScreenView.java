/*
 * Shows the MobCash balance and statement, with one button to the payment screen and one to a
 * credit page in WebViewActivity. loadScreen starts two independent tasks, one for the balance and
 * one for the statement list. It runs on each visibility event, on a swipe-to-refresh and on a
 * 30-second Timer. Each task stops the refresh spinner when it ends, so the spinner goes away when
 * the first one finishes. The credit page is started for a result from MainActivity, so its
 * outcome returns there rather than to this view.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.WebViewActivity;
import br.com.cyrorel.triunfoconcepa.data.mobcash.ExtratoItem;
import br.com.cyrorel.triunfoconcepa.data.mobcash.Saldo;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.MobCashService;
import br.com.cyrorel.triunfoconcepa.services.api.MobCashExtratoRequest;
import br.com.cyrorel.triunfoconcepa.view.MobCashHistoricoView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class MobCashHistoricoScreenView extends ScreenScreenView
{

    public static final int Recarga = 666;
    /**
     * Request code of the credit page; MainActivity matches its result on it.
     */
    public static final int RecargaRequest = 54782136;
    /**
     * This field is looked up in an initializer, which runs after the super constructor, so the
     * layout must be in place before the constructor body attaches the refresh listener.
     */
    public SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_s_mobcash_list_updater);
    private Timer timer;

    public MobCashHistoricoScreenView(Context ctx)
    {
        super(ctx, R.layout.view_screen_mobcash_historico);
        findViewById(R.id.v_s_mobcash_btn_pagar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().gotoView(MainActivity.getInstance().mobcashView);
            }
        });
        findViewById(R.id.v_s_mobcash_btn_credito).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), WebViewActivity.class);
                // The enum is passed as its ordinal, a plain int, not as the enum value itself.
                i.putExtra("tipo", WebViewActivity.TIPO_URL.RECARGA_MOBCASH.ordinal());
                // getCurrentUser() is dereferenced directly, so this button assumes a user is
                // logged in.
                i.putExtra(WebViewActivity.ID_TAG, LoginService.getInstance().getCurrentUser().getId());
                MainActivity.getInstance().startActivityForResult(i, RecargaRequest);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is kept on until one of the tasks' onPostExecute clears it.
                refreshLayout.setRefreshing(true);
                loadScreen();
            }
        });
        setListener(new VisibleListener() {
            @Override
            public boolean nowVisible() {
                loadScreen();
                // Each time the screen becomes visible, a new Timer replaces the last one and
                // reloads every 30 s, first after 30 s, until a tick finds the screen left. The
                // work is posted to the UI thread because AsyncTask must be started there.
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getVisibility() != View.VISIBLE) {
                                    timer.cancel();
                                    return;
                                }
                                loadScreen();
                            }
                        });
                    }
                }, 30000, 30000);
                return true;
            }
        });
    }

    @Override
    public int getBackgroundImage()
    {
        return R.drawable.ico_mobcash;
    }

    @Override
    public String getName()
    {
        return "MobCash";
    }

    public void loadScreen()
    {
        // The two tasks may finish in either order; neither reads the other's result.
        new LoadSaldoAsync().execute();
        new LoadExtratoAsync().execute();
    }

    private class LoadSaldoAsync extends AsyncTask<Void, Void, String[]>
    {
        /**
         * These views are looked up once per task, when loadScreen creates it.
         */
        TextView tvValor = (TextView) findViewById(R.id.v_s_mobcash_valor);
        TextView tvData = (TextView) findViewById(R.id.v_s_mobcash_saldo_data);
        ProgressBar pb = (ProgressBar) findViewById(R.id.v_s_mobcash_valor_load);

        @Override
        protected void onPreExecute()
        {
            tvData.setText("Consultando...");
            tvValor.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String[] doInBackground(Void... params)
        {
            // Both slots start as "N/D" and keep it on any failure, including a null Saldo. If
            // getValorEx succeeds and getAuditDataEx throws, only the second slot stays "N/D".
            String[] retval = {"N/D", "N/D"};
            try
            {
                Saldo saldoAtual = MobCashService.getInstance().getSaldoAtual();
                retval[0] = saldoAtual.getValorEx();
                retval[1] = saldoAtual.getAuditDataEx();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            refreshLayout.setRefreshing(false);
            tvValor.setText(result[0]);
            // With the default, the date line reads "Seu saldo em N/D".
            tvData.setText(String.format("Seu saldo em %s", result[1]));
            pb.setVisibility(View.GONE);
            tvValor.setVisibility(View.VISIBLE);
        }
    }

    private class LoadExtratoAsync extends AsyncTask<Void, Void, ArrayList<ExtratoItem>>
    {
        TextView tvErro = (TextView) findViewById(R.id.v_s_mobcash_list_erro);
        ScrollView svExtrato = (ScrollView) findViewById(R.id.v_s_mobcash_list_scroll);
        LinearLayout lnExtratoContainer = (LinearLayout) findViewById(R.id.v_s_mobcash_list);

        @Override
        protected void onPreExecute()
        {
            // Both the error text and the scroll view are hidden while loading, so neither earlier
            // state shows.
            tvErro.setVisibility(View.GONE);
            svExtrato.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ExtratoItem> doInBackground(Void... params)
        {
            // This never returns null: a failed request gives an empty list, and a failure part
            // way through keeps the items parsed before it.
            ArrayList<ExtratoItem> retval = new ArrayList<>();
            try
            {
                JSONArray ret = new MobCashExtratoRequest().executeArray();
                // Each element is turned back into a JSON string and handed to a new Gson instance
                // to fill an ExtratoItem.
                for (int x = 0; x < ret.length(); x++)
                    retval.add(new Gson().fromJson(ret.get(x).toString(), ExtratoItem.class));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(ArrayList<ExtratoItem> result)
        {
            refreshLayout.setRefreshing(false);
            // Old rows are removed even when the new result is empty, so an error replaces the
            // previous statement.
            lnExtratoContainer.removeAllViews();
            // An empty result shows tvErro whether the account has no entries or the request
            // failed; the two cases look the same.
            if (result.size() > 0)
            {
                for (ExtratoItem item : result)
                    lnExtratoContainer.addView(new MobCashHistoricoView(getContext(), item));
                tvErro.setVisibility(View.GONE);
                svExtrato.setVisibility(View.VISIBLE);
            }
            else
            {
                tvErro.setVisibility(View.VISIBLE);
                svExtrato.setVisibility(View.GONE);
            }
        }
    }
}
