/*
 * Builds the home screen, which shows local weather, the latest tweet, the user's favourite pairs
 * of road sections and the next scheduled lift, and lets the user share their current KM through
 * Twitter or Facebook. Each time the view becomes visible, a Refresher starts on a plain thread,
 * hops to the UI thread and launches four AsyncTask loaders. The first of these refreshes also
 * reschedules itself every minute on the shared Timer until kill cancels it. The loaders fetch in
 * the background and write into the widgets looked up in the constructor, and WeatherLoader and
 * TweetDownloader share one progress bar. At night the weather result also swaps the activity
 * background, the logo, the icons and the text colours.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.KM;
import br.com.cyrorel.triunfoconcepa.data.Trecho;
import br.com.cyrorel.triunfoconcepa.data.Tweet;
import br.com.cyrorel.triunfoconcepa.data.User;
import br.com.cyrorel.triunfoconcepa.interfaces.OnClickFluxo;
import br.com.cyrorel.triunfoconcepa.interfaces.OnUpdateView;
import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;
import br.com.cyrorel.triunfoconcepa.services.TrechoService;
import br.com.cyrorel.triunfoconcepa.services.api.IcamentoRequest;
import br.com.cyrorel.triunfoconcepa.services.api.TempoRequest;
import br.com.cyrorel.triunfoconcepa.services.api.TwitterRequest;
import br.com.cyrorel.triunfoconcepa.view.FluxoPairView;
import br.com.cyrorel.triunfoconcepa.view.TweetView;

import com.facebook.FacebookException;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultScreenView extends ScreenScreenView {

    private static final String TAG = "DefaultScreenView";

    private static final int REQUEST_HOTSITE_MOBCASH = 10014;
    /**
     * Single timer owned by this view, on which the repeating refresh chain runs. Once kill
     * cancels it, any further schedule call throws IllegalStateException, which Refresher catches.
     */
    private final Timer timer = new Timer();
    /**
     * True until the first visibility event. It decides which Refresher may reschedule itself, so
     * visibility events start only one repeating chain.
     */
    private boolean initialized = true;
    private TextView tempoCidade;
    private ImageView tempo;
    private TextView tempoTemperatura;
    private LinearLayout fluxoHolder;
    private TextView icamento;
    private LinearLayout icamentoHolder;
    private LinearLayout sosHolder;
    private LinearLayout twitter;
    private LinearLayout twitterHolder;
    private LinearLayout fluxoList;
    private ScrollView scrollView;
    /**
     * Context passed at construction. The weather code casts it to OnUpdateView, so it has to
     * implement that interface for the day or night update to succeed; otherwise the cast throws
     * and the error text is shown.
     */
    private Context innerContext;
    private ProgressBar pbar;
    private ProgressBar fluxobar;
    private ImageView shareTwitter;
    private ImageView shareFacebook;
    private RelativeLayout root;
    private ImageView logo;
    private View layoutMain;
    private RelativeLayout actionBar;

    public DefaultScreenView(Context context) {
        super(context, R.layout.view_screen_default);
        this.innerContext = context;

        // The root layout belongs to the activity, not to this view, so MainActivity's instance
        // must already exist with its layout set when this view is built. The weather result
        // repaints this root's background.
        root = (RelativeLayout) MainActivity.getInstance().findViewById(R.id.act_main_root_1);
        logo = (ImageView) findViewById(R.id.v_s_default_tempo_logo);
        scrollView = (ScrollView) findViewById(R.id.v_s_default_scroll);
        tempoCidade = (TextView) findViewById(R.id.v_s_default_tempo_cidade);
        tempoTemperatura = (TextView) findViewById(R.id.v_s_default_tempo_temperatura);
        sosHolder = (LinearLayout) findViewById(R.id.v_s_default_sos_holder);
        icamentoHolder = (LinearLayout) findViewById(R.id.v_s_default_icamento_holder);
        icamento = (TextView) findViewById(R.id.v_s_default_icamento_data);
        twitter = (LinearLayout) findViewById(R.id.v_s_default_twitter_lista);
        twitterHolder = (LinearLayout) findViewById(R.id.v_s_default_twitter_holder);
        fluxoList = (LinearLayout) findViewById(R.id.v_s_default_fluxo_list);
        fluxoHolder = (LinearLayout) findViewById(R.id.v_s_default_fluxo);
        pbar = (ProgressBar) findViewById(R.id.v_s_default_twitter_progress);
        fluxobar = (ProgressBar) findViewById(R.id.v_s_default_fluxo_bar);
        shareTwitter = (ImageView) findViewById(R.id.v_s_default_share_twitter);
        shareFacebook = (ImageView) findViewById(R.id.v_s_default_share_facebook);
        layoutMain = findViewById(R.id.layoutMain);
        tempo = (ImageView) findViewById(R.id.v_s_default_tempo_tempo);
        // Runs after the lookups above. Every id it touches must be present in this layout.
        configFonts(context);

        shareTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tweetShare();
            }
        });
        shareFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookShare();
            }
        });

        setListener(new VisibleListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public boolean nowVisible() {
                // Only the first visibility event passes initialized as true, so only that
                // Refresher re-arms the one-minute timer, and later events do a single refresh
                // each. Example: first show gives Refresher(true), repeating every minute; second
                // show gives Refresher(false), one pass only.
                new Thread(new Refresher(initialized, false)).start();
                if (initialized)
                    initialized = false;
                return true;
            }
        });

        // Each tile hands navigation to MainActivity, which holds the target screens as fields.
        sosHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().gotoView(MainActivity.getInstance().sosView);
            }
        });

        icamentoHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().gotoView(MainActivity.getInstance().icamentosView);
            }
        });

        twitterHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().gotoView(MainActivity.getInstance().twitterView);
            }
        });

    }

    /**
     * The share text is the hashtag, plus a KM sentence when a current KM is known and its
     * getSimpleDistance is below 950. For KM 12 on rodovia 7 it reads "#TeVejoNaFreeWay Estou no
     * 12 KM da rodovia BR-7"; without a qualifying KM it is the hashtag alone. The progress dialog
     * shown first is dismissed at the end whether or not the try block throws.
     */
    private void tweetShare() {
        MainActivity.getInstance().showDialog();
        ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(),
                new HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction("Twitter")
                        .setValue(0));
        KM currentKM = LocationCalculatingService.getInstance().getCurrentKM();
        String texto = null;
        if (currentKM != null && currentKM.getSimpleDistance() < 950) {
            texto = "Estou no "
                    .concat(Integer.toString(currentKM.getNumero())
                            .concat(" KM da rodovia ")
                            .concat("BR-" + currentKM.getRodovia()));
        }
        String desc = "#TeVejoNaFreeWay";
        if (texto != null) {
            desc = desc.concat(" ").concat(texto);
        }
        try {
            boolean success = false;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, desc);
            intent.setType("text/plain");

            // Prefer the native Twitter app when it is installed
            final PackageManager pm = getContext().getPackageManager();
            // Lists the activities that accept a plain-text send. The loop picks the first whose
            // class name contains the Twitter package string and sends the same text to it through
            // an explicit component intent.
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            final int len = matches.size();
            for (int i = 0; i < len; i++) {
                ResolveInfo info = matches.get(i);
                if (!info.activityInfo.name.contains("com.twitter.android"))
                    continue;
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                        activity.name);
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent2.setComponent(name);
                intent2.putExtra(Intent.EXTRA_TEXT, desc);
                getContext().startActivity(intent2);
                success = true;
                break;
            }
            // Reached when no installed activity matched. The text is URL-encoded as UTF-8 so the
            // hash sign and spaces survive in the query string, e.g. "#TeVejoNaFreeWay" becomes
            // "%23TeVejoNaFreeWay".
            if (!success) {
                String tweetUrl = "https://twitter.com/intent/tweet?text="
                        .concat(URLEncoder.encode(desc, "UTF-8"))
                        .concat("&url=http://highway.example/app/");
                Uri uri = Uri.parse(tweetUrl);
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            Log.i("Twitter", "No twitter native", e);
        }
        MainActivity.getInstance().dismissProgress();
    }

    /**
     * Builds the same KM sentence as tweetShare, but here it becomes the quote of a link share
     * that carries the hashtag. Without a nearby KM, only the link and the hashtag are shared. The
     * dialog is dismissed right after show on success, or by the UI-thread post that also shows
     * the toast when the Facebook SDK throws.
     */
    private void facebookShare() {
        MainActivity.getInstance().showDialog();
        ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(),
                new HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction("Facebook")
                        .setValue(0));
        KM currentKM = LocationCalculatingService.getInstance().getCurrentKM();
        String texto = null;
        if (currentKM != null && currentKM.getSimpleDistance() < 950) {
            texto = "Estou no "
                    .concat(Integer.toString(currentKM.getNumero())
                            .concat(" KM da rodovia ")
                            .concat("BR-" + currentKM.getRodovia()));
        }
        try {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://highway.example/app/"))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#TeVejoNaFreeWay")
                            .build());
            if (texto != null)
                builder.setQuote(texto);

            // The cast requires the view's context to be an Activity, since ShareDialog is built
            // from one.
            ShareDialog sd = new ShareDialog((Activity) getContext());
            sd.show(builder.build());
            MainActivity.getInstance().dismissProgress();
        } catch (FacebookException e) {
            // Posting through the scroll view queues the toast and the dismissal on the UI thread.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),
                            "Você precisa do app do Facebook para poder compartilhar sua posição.", Toast.LENGTH_SHORT).show();
                    MainActivity.getInstance().dismissProgress();
                }
            });
        }

    }

    private Bitmap decode(int id) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, o);

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        @SuppressWarnings("deprecation") final int width = display.getWidth();

        int scale = o.outWidth / width;
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        Bitmap ret = null;
        try {
            ret = BitmapFactory.decodeResource(getResources(), id, o2);
        } catch (OutOfMemoryError e) {
            Log.wtf(TAG, "Unable to use memory. Panic!");
        }
        return ret;
    }

    @Override
    public int getBackgroundImage() {
        return 0;
    }

    @Override
    public String getName() {
        return "Home";
    }

    /**
     * Applies the thin Roboto face from the app's assets to the two weather labels, the SOS label
     * and the lift title. The font file must exist under that exact asset name for createFromAsset
     * to succeed.
     */
    private void configFonts(Context context) {
        final int[] ids = new int[]{
                R.id.v_s_default_tempo_cidade,
                R.id.v_s_default_tempo_temperatura,
                R.id.tvSos,
                R.id.v_s_default_icamento_titulo,
        };

        Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
        for (int id : ids) {
            TextView textView = (TextView) findViewById(id);
            // This keeps any bold or italic style from the layout while swapping the face. Every
            // id in ids must exist in this layout, or findViewById returns null and this line
            // throws.
            textView.setTypeface(font, textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle());
        }
    }

    /**
     * Loads the weather for User.getCityId and repaints the header. A null reply, a null or absent
     * CondicaoTempo, a missing field or an exception while applying the result each end in
     * showError. The shared progress bar is hidden afterwards in every case.
     */
    private class WeatherLoader extends AsyncTask<Void, JSONObject, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Clearing the tweet list here leaves it empty until TweetDownloader's result re-adds
            // a tweet. The progress bar shown here is the one TweetDownloader also uses, so
            // whichever task finishes first hides it.
            twitter.removeAllViews();
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject tempo = null;
            try {
                // Any exception in the request is swallowed and leaves tempo null, which
                // onPostExecute turns into the connection error text.
                tempo = new TempoRequest(User.getCityId()).executeObject();
            } catch (Exception e) {
            }
            return tempo;
        }

        @Override
        protected void onPostExecute(JSONObject tempoJSON) {
            super.onPostExecute(tempoJSON);
            try {
                if (tempoJSON != null) {
                    if (!tempoJSON.isNull("CondicaoTempo")) {
                        try {
                            // Multiplying by 10, casting, then dividing by 10 in int arithmetic
                            // truncates toward zero: 23.7 gives 237 then 23, and -2.5 gives -25
                            // then -2.
                            int temperatura = (int) (tempoJSON.getDouble("Temperatura") * 10) / 10;
                            // A missing Diurno counts as day. This flag drives every day or night
                            // choice below and is passed to the activity through OnUpdateView.
                            boolean dia = tempoJSON.optBoolean("Diurno", true);
                            ((OnUpdateView) innerContext).update(dia);
                            root.setBackground(ContextCompat.getDrawable(innerContext,
                                    dia ? R.drawable.bg_dia : R.drawable.bg_noite));
                            logo.setImageDrawable(ContextCompat.getDrawable(innerContext,
                                    dia ? R.drawable.logo_concepa : R.drawable.logo_concepa_noite));
                            // getIdForImg maps the numeric condition plus the day flag to an icon
                            // resource.
                            tempo.setImageDrawable(ContextCompat.getDrawable(innerContext,
                                    getIdForImg(tempoJSON.getInt("CondicaoTempo"), dia)));
                            tempoCidade.setGravity(Gravity.LEFT);
                            tempoCidade.setText(tempoJSON.getString("Nome"));
                            tempoCidade.setTextColor(ContextCompat.getColor(innerContext, dia ? R.color.textDia : R.color.textNoite));
                            tempoTemperatura.setText(String.format(
                                    "%s %dº",
                                    tempoJSON.getString("CondicaoTempoEx"),
                                    temperatura));
                            tempoTemperatura.setTextColor(ContextCompat.getColor(innerContext, dia ? R.color.textDia : R.color.textNoite));

                            // At night, the home tiles, their labels, any loaded tweet and the
                            // share buttons get night icons and white text.
                            if(!dia){
                                ImageView iconSos = (ImageView) findViewById(R.id.iconSos);
                                ImageView iconIcamento = (ImageView) findViewById(R.id.iconIcamento);
                                ImageView iconTwitter = (ImageView) findViewById(R.id.iconTwitter);
                                TextView tvSos = (TextView) findViewById(R.id.tvSos);
                                TextView tvIcamentoTitulo = (TextView) findViewById(R.id.v_s_default_icamento_titulo);
                                TextView tvIcamentoPonte = (TextView) findViewById(R.id.tvIcamentoPonte);
                                // These two are looked up inside the tweet container, so they are
                                // found only while a TweetView is present there.
                                TextView codeTwitter = (TextView) twitter.findViewById(R.id.v_tweet_code);
                                TextView descTwitter = (TextView) twitter.findViewById(R.id.v_tweet_desc);
                                TextView tvHashtag = (TextView) findViewById(R.id.tvHashtag);
                                TextView tvCompartilhe = (TextView) findViewById(R.id.tvCompartilhe);

                                iconSos.setImageDrawable(ContextCompat.getDrawable(innerContext, R.drawable.ico_home_sos_noite));
                                iconIcamento.setImageDrawable(ContextCompat.getDrawable(innerContext, R.drawable.ico_home_icamento_noite));
                                iconTwitter.setImageDrawable(ContextCompat.getDrawable(innerContext, R.drawable.ico_home_twitter_noite));
                                tvSos.setTextColor(ContextCompat.getColor(innerContext, R.color.white));
                                tvIcamentoTitulo.setTextColor(ContextCompat.getColor(innerContext, R.color.white));
                                tvIcamentoPonte.setTextColor(ContextCompat.getColor(innerContext, R.color.white));
                                // With no tweet loaded there is no tweet view to recolour.
                                if (codeTwitter != null) {
                                    codeTwitter.setTextColor(ContextCompat.getColor(innerContext, R.color.white));
                                    descTwitter.setTextColor(ContextCompat.getColor(innerContext, R.color.white));
                                }
                                shareTwitter.setImageDrawable(ContextCompat.getDrawable(innerContext, R.drawable.btn_twitter_noite));
                                shareFacebook.setImageDrawable(ContextCompat.getDrawable(innerContext, R.drawable.btn_facebook_noite));
                                tvHashtag.setTextColor(ContextCompat.getColor(innerContext, R.color.white));
                                tvCompartilhe.setTextColor(ContextCompat.getColor(innerContext, R.color.white));
                            }

                        } catch (Exception e) {
                            showError();
                        }
                    } else
                        showError();
                } else
                    showError();
            } catch (Exception e) {
                showError();
            }
            pbar.setVisibility(View.GONE);
        }

        /**
         * Centres the message in the city label and clears the temperature line. The condition
         * icon is left as it was.
         */
        private void showError() {
            tempoCidade.setGravity(Gravity.CENTER);
            tempoCidade.setText("Verifique sua conexão com a internet.");
            tempoTemperatura.setText(null);
        }
    }

    /**
     * Fetches the tweet list and shows only its first entry. An empty or failed fetch leaves the
     * container empty, which hides the whole Twitter tile.
     */
    private class TweetDownloader extends AsyncTask<Void, Tweet, JSONArray> {

        @Override
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray data = null;
            try {
                // An exception leaves data null, which is handled the same as an empty array.
                data = new TwitterRequest().executeArray();
            } catch (Exception e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(JSONArray data) {
            super.onPostExecute(data);
            // Cleared when the result arrives, so a refresh that overlaps an earlier one still
            // shows the tweet once.
            twitter.removeAllViews();
            if (data != null && data.length() > 0) {
                try {
                    // If a tweet can't be built from the first object, it is skipped silently, and
                    // the tile is then hidden as if there were none.
                    twitter.addView(new TweetView(innerContext, new Tweet(data.getJSONObject(0)), true));
                } catch (Exception ignored) {
                }
            }
            // Visibility follows the child count, so the tile shows exactly when a tweet view was
            // added.
            twitterHolder.setVisibility(twitter.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
            pbar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list of favourite section pairs from TrechoService. Each section is paired with
     * its next neighbour, so a list of 4 gives pairs (0,1), (1,2) and (2,3), and an empty or
     * single-entry list gives none.
     */
    private class FluxoLoader extends AsyncTask<Void, FluxoPairView, ArrayList<Trecho>> {

        /**
         * Each refresh creates a new loader, so this starts true on every run, and a non-null
         * result clears the old pairs before adding new ones.
         */
        private boolean first = true;

        @Override
        protected void onPreExecute() {
            fluxobar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Trecho> doInBackground(Void... params) {
            // Runs off the UI thread. A null result skips the rebuild, leaves the previous pairs
            // on screen and only hides the progress bar.
            return TrechoService.getInstance().getListaDeTrechos();
        }

        @Override
        protected void onPostExecute(ArrayList<Trecho> trc) {
            super.onPostExecute(trc);
            if (trc != null) {
                if (first) {
                    fluxoList.removeAllViews();
                    first = false;
                    // The holder stays hidden unless at least one pair below is a favourite, so
                    // with no favourites the whole section disappears.
                    fluxoHolder.setVisibility(View.GONE);
                }
                for (int i = 0; i < trc.size() - 1; i++) {
                    Trecho t1 = trc.get(i);
                    Trecho t2 = trc.get(i + 1);
                    // Only pairs the user marked as favourite are shown on the home screen
                    String prefInstanceTag = "TSV" + (t1.getNome() + t2.getNome()).hashCode();
                    // The key is "TSV" plus the hashCode of the two names joined in list order, so
                    // the same adjacent pair reads the same stored boolean on every refresh.
                    if (SharedPreferencesHelper.getBool(getContext(), prefInstanceTag)) {
                        fluxoHolder.setVisibility(View.VISIBLE);
                        FluxoPairView fluxoPairView = new FluxoPairView(innerContext, t1, t2, true);
                        fluxoPairView.setOnClickFluxo(new OnClickFluxo() {
                            @Override
                            public void result(String message, String title) {
                                // A pair's click result is shown in a plain alert with one OK
                                // button, and the created dialog is kept in dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                        .setMessage(message)
                                        .setTitle(title)
                                        .setPositiveButton("OK", null);
                                dialog = builder.create();
                                dialog.show();
                            }
                        });
                        fluxoList.addView(fluxoPairView);
                    }
                }
            }
            fluxobar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the next scheduled lift. The failed flag is set on the background thread and read in
     * onPostExecute, which AsyncTask runs after doInBackground, so a request error is told apart
     * from a null reply.
     */
    private class IcamentoLoader extends AsyncTask<Void, String, JSONObject> {

        private boolean failed;

        @Override
        @SuppressLint("SimpleDateFormat")
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
            try {
                json = new IcamentoRequest().executeObject();
            } catch (Exception e) {
                failed = true;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // A null answer means no lift is scheduled. A failed request shows the failure text.
                if (failed) {
                    icamento.setText("Falha na conexão.");
                } else if (json == null) {
                    icamento.setText("Não há agendamento.");
                } else {
                    // Data is expected as "/Date(ms)/"; stripping the wrapper from
                    // "/Date(86400000)/" leaves "86400000" for parseLong. A value that still holds
                    // other text, such as an offset, fails to parse and falls into the catch
                    // below.
                    String data = json.getString("Data").replace("/Date(", "").replace(")/", "");

                    // Calendar.getInstance and SimpleDateFormat use the device's default time
                    // zone, so the same millisecond value can show a different day or hour on
                    // devices set to other zones.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(Long.parseLong(data));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    String text = sdf.format(cal.getTime());

                    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                    text = text.concat(" às ");
                    text = text.concat(sdf1.format(cal.getTime()));
                    icamento.setText(text);
                }
            } catch (Exception e) {
                // Any parse or format error, including a missing Data key, shows the same text as
                // a failed request.
                icamento.setText("Falha na conexão.");
            }
        }

    }

    /**
     * TimerTask that does its work in two passes of the same instance. Started from a plain thread
     * or the timer thread, it flips inUi and re-posts itself with runOnUiThread. On the UI thread
     * it starts the four loaders there, where AsyncTask.execute expects to be called.
     */
    private class Refresher extends TimerTask {

        /**
         * Copied from the caller's initialized flag. Only a Refresher holding true schedules a
         * successor, and each successor carries it on, which keeps a single chain alive.
         */
        private final boolean schedule;
        private boolean inUi;

        public Refresher(boolean initialized, boolean inUi) {
            this.schedule = initialized;
            this.inUi = inUi;
        }

        @Override
        public void run() {
            // First pass re-posts itself to the UI thread, second pass starts the loaders
            if (!inUi) {
                inUi = true;
                MainActivity.getInstance().runOnUiThread(this);
            } else {
                new TweetDownloader().execute();
                new FluxoLoader().execute();
                new WeatherLoader().execute();
                new IcamentoLoader().execute();
                if (schedule) {
                    try {
                        // One minute converts to 60000 ms. The successor starts with inUi false,
                        // so it again posts itself from the timer thread to the UI thread. After
                        // kill has cancelled the timer, schedule throws IllegalStateException and
                        // the chain ends here.
                        timer.schedule(new Refresher(schedule, false), TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES));
                    } catch (IllegalStateException e) {
                        Log.wtf(TAG, "Falha ao tratar schedule.");
                    }
                }
            }
        }
    }

    /**
     * Condition codes 0, 1 and 5 have separate night images, and codes 2 to 4 and 6 to 8 use one
     * image for day and night. Any other value, negative ones included, gets the warning image.
     */
    private int getIdForImg(int val, boolean dia) {
        switch (val) {
            case 0:
                return dia ? R.drawable.img_tempo_0 : R.drawable.img_tempo_9;
            case 1:
                return dia ? R.drawable.img_tempo_1 : R.drawable.img_tempo_10;
            case 2:
                return R.drawable.img_tempo_2;
            case 3:
                return R.drawable.img_tempo_3;
            case 4:
                return R.drawable.img_tempo_4;
            case 5:
                return dia ? R.drawable.img_tempo_5 : R.drawable.img_tempo_11;
            case 6:
                return R.drawable.img_tempo_6;
            case 7:
                return R.drawable.img_tempo_7;
            case 8:
                return R.drawable.img_tempo_8;
            default:
                return R.drawable.img_aviso;
        }
    }

    /**
     * Cancels the timer, which stops the repeating refresh. A cancelled Timer takes no new tasks,
     * so later visibility events still load once each but can't start a new chain.
     */
    public void kill() {
        timer.cancel();
    }
}
