/*
 * Opens one of several web pages in an embedded WebView and reports a result code to the caller
 * when the page signals completion. onCreate reads the integer "tipo" extra as a TIPO_URL ordinal
 * and picks the base address and the screen name that getScreenName returns. For most types it
 * appends an optional id parameter and asks APIEngine for the address to load. It then installs a
 * WebViewClient that checks each finished page's URL for sentinel values. The close icon ends the
 * activity with an aborted result.
 */
package br.com.cyrorel.triunfoconcepa;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.cyrorel.lib.util.ISulActivity;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;
import br.com.cyrorel.triunfoconcepa.view.screen.MobCashHistoricoScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.PerfilScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.PesquisaScreenView;

public class WebViewActivity extends ISulActivity {

    /**
     * Extra key whose int value, when present, is appended as an "&id=" parameter. The hotsite
     * type ignores it.
     */
    public static final String ID_TAG = "IdTag";
    private static final String pesquisa_url = "https://www.rodovia-portal.example/PesquisaMobile.aspx?os=Android";
    private static final String cadastro_url = "https://www.rodovia-portal.example/CadastroMobileMobCash.aspx?os=Android";
    private static final String mobcash_url = "https://www.rodovia-portal.example/CreditoMobileMobCash.aspx?os=Android";
    private static final String dfe_url = "https://www.rodovia-portal.example/dfe/Default.aspx?os=Android";
    private static final String mobcash_hotsite_url = "https://www.rodovia-portal.example//mobcash";
    /**
     * Set once in onCreate from the chosen type. Each constant already carries a query string, so
     * the id is joined with '&' rather than '?'.
     */
    private String baseUrl;
    /**
     * Default until onCreate picks a type; getScreenName returns whatever was last set here.
     */
    private String screenName = "PerfilCadastro";

    private WebView webview;
    private ProgressBar progress;
    private ImageView close;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webview = (WebView) findViewById(R.id.act_web_view_web_view);
        progress = (ProgressBar) findViewById(R.id.act_web_view_progress);
        close = (ImageView) findViewById(R.id.act_web_view_action_bar_close);

        // Without extras the type cannot be read, so the user is told and the activity closes. The
        // return keeps the rest of setup from running on a finishing activity.
        if (getIntent().getExtras() == null) {
            Toast.makeText(this, "Ocorreu um erro, tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The extra is an enum ordinal, so callers must pass TIPO_URL ordinals. A missing "tipo"
        // falls back to PERFIL, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        // Example: tipo 2 selects RECARGA_MOBCASH.
        TIPO_URL tipo = TIPO_URL.values()[getIntent().getExtras().getInt("tipo", TIPO_URL.PERFIL.ordinal())];
        if (tipo == TIPO_URL.PESQUISA) {
            baseUrl = pesquisa_url;
            screenName = "PesquisaWeb";

            // Example: an id extra of 42 turns the base into base + "&id=42".
            if (getIntent().getExtras().containsKey(ID_TAG))
                baseUrl = baseUrl + "&id=" + getIntent().getExtras().getInt(ID_TAG);
        } else if (tipo == TIPO_URL.RECARGA_MOBCASH) {
            baseUrl = mobcash_url;
            screenName = "CreditoMobCash";

            if (getIntent().getExtras().containsKey(ID_TAG))
                baseUrl = baseUrl + "&id=" + getIntent().getExtras().getInt(ID_TAG);
        } else if (tipo == TIPO_URL.HOTSITE_MOBCASH) {
            baseUrl = mobcash_hotsite_url;
            screenName = "Hotsite MobCash";
        } else if (tipo == TIPO_URL.DFE) {
            baseUrl = dfe_url;
            screenName = "DFE";

            if (getIntent().getExtras().containsKey(ID_TAG))
                baseUrl = baseUrl + "&id=" + getIntent().getExtras().getInt(ID_TAG);
        } else {
            baseUrl = cadastro_url;
            screenName = "PerfilCadastro";

            if (getIntent().getExtras().containsKey(ID_TAG))
                baseUrl = baseUrl + "&id=" + getIntent().getExtras().getInt(ID_TAG);
        }

        // A manual close always reports PesquisaScreenView.Abortado, whatever page type was
        // opened.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(PesquisaScreenView.Abortado);
                finish();
            }
        });

        WebSettings webSettings = webview.getSettings();
        // The loaded pages get JavaScript and DOM storage. The SetJavaScriptEnabled lint
        // suppression on onCreate covers the first setting.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        try {
            // The address comes from APIEngine rather than from baseUrl directly. Any exception
            // here or below lands in the catch, which closes the activity.
            String url = APIEngine.getInstance().getExternalFunctionAddress(baseUrl);
            // The hotsite type skips the APIEngine address and loads its base constant unchanged.
            if (tipo == TIPO_URL.HOTSITE_MOBCASH)
                url = baseUrl;
            webview.loadUrl(url);
            webview.setWebChromeClient(new WebChromeClient());
            // The client shows the progress bar when a page starts and hides it when a page
            // finishes.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A finished server error page closes the activity without setting a result.
                    // The three custom-scheme sentinels below each set a result code for the
                    // caller first. Any other URL only hides the progress bar.
                    if (url.toLowerCase().contains("errorpage.aspx?s=500")) {
                        Toast.makeText(WebViewActivity.this, "Não foi possível realizar a operação solicitada. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                        finish();
                    } else if (url.equalsIgnoreCase("cadastro-triunfoconcepa:true")) {
                        setResult(PerfilScreenView.Edit);
                        finish();
                    } else if (url.equalsIgnoreCase("credito-mobcash-triunfoconcepa:true")) {
                        Toast.makeText(WebViewActivity.this, "Pedido realizado, aguarde a liberação de crédito.", Toast.LENGTH_LONG).show();
                        setResult(MobCashHistoricoScreenView.Recarga);
                        finish();
                    } else if (url.equalsIgnoreCase("pesquisa-triunfoconcepa:true")) {
                        setResult(PesquisaScreenView.Concluido);
                        finish();
                    }
                    // This also runs after finish() in the branches above.
                    progress.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any failure while preparing or loading ends the activity with no result and no
            // message.
            finish();
            e.printStackTrace();
        }

    }

    @Override
    protected int[] setupFeatures() {
        return new int[]{Window.FEATURE_NO_TITLE};
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    /**
     * Callers pass these ordinals in the "tipo" extra. Reordering or removing entries changes
     * which page an existing caller opens.
     */
    public enum TIPO_URL {
        PERFIL,
        PESQUISA,
        RECARGA_MOBCASH,
        HOTSITE_MOBCASH,
        DFE
    }

}
