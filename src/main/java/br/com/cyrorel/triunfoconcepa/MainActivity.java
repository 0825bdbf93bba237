/*
 * Hosts the app's screens in one ViewFlipper and routes between them. It also wires the toolbar
 * controls for the radio stream, the alert popup and the survey shortcut, plus Facebook login and
 * an optional full-screen banner. onCreate binds views, builds and registers every screen through
 * createViews, attaches listeners, then subscribes to the audio, survey and alert services, whose
 * callbacks update toolbar buttons. Navigation goes through gotoView, which cycles the flipper to
 * the target and remembers the last non-menu screen; checkToAdvance may first detour through a
 * check screen while the device moves fast. onDestroy stops the singleton services.
 */
package br.com.cyrorel.triunfoconcepa;

import static br.com.cyrorel.triunfoconcepa.services.AudioService.AudioStatus.PAUSE;
import static br.com.cyrorel.triunfoconcepa.services.AudioService.AudioStatus.PLAY;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import br.com.cyrorel.lib.util.ISulActivity;
import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.data.Alert;
import br.com.cyrorel.triunfoconcepa.data.Banner;
import br.com.cyrorel.triunfoconcepa.data.Pesquisa;
import br.com.cyrorel.triunfoconcepa.interfaces.OnUpdateView;
import br.com.cyrorel.triunfoconcepa.services.AlertService;
import br.com.cyrorel.triunfoconcepa.services.AudioService;
import br.com.cyrorel.triunfoconcepa.services.AudioService.AudioStatus;
import br.com.cyrorel.triunfoconcepa.services.BannerService;
import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;
import br.com.cyrorel.triunfoconcepa.services.LocationReportingService;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.NotificationService;
import br.com.cyrorel.triunfoconcepa.services.POIsService;
import br.com.cyrorel.triunfoconcepa.services.PesquisaService;
import br.com.cyrorel.triunfoconcepa.view.AlertView;
import br.com.cyrorel.triunfoconcepa.view.BannerView;
import br.com.cyrorel.triunfoconcepa.view.screen.AlertasScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.BoletinsScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.CameraScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.CheckScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.ChecklistScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.ContatoScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.DefaultScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.DicasScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.FluxoScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.IcamentosScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.InfoScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.MeioAmbienteScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.MenuScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.MobCashHistoricoScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.MobCashScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.NotificacaoScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.ObrasScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.POIsScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.PerfilScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.PesquisaScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.QuartaFaixaScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.RadioScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.RankingScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.SOSScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.ScreenScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.TarifasScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.TelefoneScreenView;
import br.com.cyrorel.triunfoconcepa.view.screen.TwitterScreenView;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends ISulActivity implements OnUpdateView {
    /**
     * Assigned in onCreate, so getInstance returns null until the first onCreate has run and the
     * latest created activity afterwards.
     */
    private static MainActivity instance;
	private static final String TAG = "MainActivity";

    /**
     * The Facebook login callbacks use this as the Context for their error toasts.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Holds every screen as a child, in the order createViews adds them. Navigation calls showNext
     * repeatedly until the wanted screen is current, so that order is the cycle order.
     */
    private ViewFlipper flipper;

	/**
	 * All screen fields are created in createViews and read directly by menuListener,
	 * onActivityResult, onKeyDown and gotoView, so none may be used before onCreate has called
	 * createViews.
	 */
	public MenuScreenView menuView;
	public DefaultScreenView defaultView;
	public CameraScreenView cameraView;
	public BoletinsScreenView boletinView;
	public AlertasScreenView alertView;
	public TelefoneScreenView telefView;
	public MeioAmbienteScreenView meioAmbView;
	public TwitterScreenView twitterView;
	public ContatoScreenView contatoView;
	public FluxoScreenView fluxoView;
	public POIsScreenView poiView;
	public TarifasScreenView tarifaView;
    public MobCashScreenView mobcashView;
    public MobCashHistoricoScreenView mobcashHistoricoView;
	public ObrasScreenView obrasView;
	public PerfilScreenView perfilView;
	public RadioScreenView radioView;
	public RankingScreenView rankingView;
	public PesquisaScreenView pesquisaView;
	public NotificacaoScreenView notificacaoView;
	public InfoScreenView infoView;
	public CheckScreenView checkView;
	public SOSScreenView sosView;
    public DicasScreenView dicasView;
    public ChecklistScreenView checklistView;
    public IcamentosScreenView icamentosView;
    public QuartaFaixaScreenView quartaFaixaView;

    /**
     * Parent layout that loadBanner adds the full-screen banner to.
     */
    public RelativeLayout root;
    /**
     * True only while loadBanner has added a banner; while it is true, turning the device sideways
     * does not open the map.
     */
    public boolean bannerVisibled;
	
	private OrientationEventListener myOrientationEventListener;
	/**
	 * Counts orientation events so the orientation is tested only on every fifth one; the listener
	 * resets it to 0 on reaching 99.
	 */
	private int frameCheck = 0;

	private ImageView background;
	private ImageView btn_radio_play;
	private ImageView logo_radiovia;
	private ImageView btn_menu;
	private ImageView btn_alert;
	private ImageView btn_pesquisa;

	/**
	 * Filled with one AlertView per unexpired alert, followed by a filler view that closes the
	 * popup when tapped.
	 */
	private LinearLayout alert_list;
	/**
	 * The alert popup. Its visibility is the open or closed state: the back key and all three
	 * toolbar buttons check it first and close it before doing anything else.
	 */
	private ScrollView alert_list_holder;
    /**
     * onActivityResult forwards every result here, which is how the login callback registered in
     * onCreate gets fired.
     */
    private CallbackManager callbackManager;


    /**
     * Posts to perfilView, so the dialog is built on the UI thread whatever thread calls this, and
     * nothing is shown once the activity is finishing. showDialog and dismissProgress post to the
     * same view, so their runnables run in call order.
     */
    public void showDialog(){
		if(!isFinishing()){
			perfilView.post(new Runnable() {
				@Override
				public void run() {
					// prepare the progress dialog
					progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.setTitle("Aguarde...");
					progressDialog.setMessage("Carregando...");
					progressDialog.show();
				}
			});
		}
	}
	
	/**
	 * Click handler keyed by menu entry id. Entries routed through checkToAdvance may first show
	 * the check screen when the device is moving; gotoView entries switch at once; the DFE and
	 * navigation entries start other activities; any other id is ignored.
	 */
	public void menuListener(View view){
		switch (view.getId()) {
		case R.id.v_s_menu_boletins:
			gotoView(boletinView);
			break;
		case R.id.v_s_menu_camera:
			checkToAdvance(cameraView);
			break;
		case R.id.v_s_menu_contato:
			checkToAdvance(contatoView);
			break;
		// WebViewActivity receives the TIPO_URL ordinal under "tipo", so it must rebuild the type
		// from the same enum order.
		case R.id.v_s_menu_dfe:
			Intent i = new Intent(this, WebViewActivity.class);
			i.putExtra("tipo", WebViewActivity.TIPO_URL.DFE.ordinal());
			startActivity(i);
			break;
		case R.id.v_s_menu_fluxos:
			gotoView(fluxoView);
			break;
		case R.id.v_s_menu_nav:
            startActivity(new Intent(this, MapActivity.class));
			break;
		case R.id.v_s_menu_home:
			gotoView(defaultView);
			break;
		case R.id.v_s_menu_info:
			gotoView(infoView);
			break;
		case R.id.v_s_menu_twitter:
			gotoView(twitterView);
			break;
		case R.id.v_s_menu_meioamb:
			gotoView(meioAmbView);
			break;
		case R.id.v_s_menu_telefones:
			gotoView(telefView);
			break;
		case R.id.v_s_menu_tarifas:
            checkToAdvance(tarifaView);
			break;
		case R.id.v_s_menu_pois:
			gotoView(poiView);
			break;
		case R.id.v_s_menu_obras:
            checkToAdvance(obrasView);
			break;
		case R.id.v_s_menu_notificacao:
            checkToAdvance(notificacaoView);
			break;
		case R.id.v_s_menu_pesquisa:
            checkToAdvance(pesquisaView);
			break;
		case R.id.v_s_menu_perfil:
            checkToAdvance(perfilView);
			break;
		case R.id.v_s_menu_radiovia:
			gotoView(radioView);
			break;
		case R.id.v_s_menu_alertas:
			gotoView(alertView);
			break;
		case R.id.v_s_menu_sos:
			gotoView(sosView);
			break;
        case R.id.v_s_menu_dicas:
            gotoView(dicasView);
            break;
        case R.id.v_s_menu_checklist:
            gotoView(checklistView);
            break;
        case R.id.v_s_menu_icamento:
            gotoView(icamentosView);
            break;
        // Only a logged-in user whose account is flagged for MobCash gets the history screen;
        // everyone else gets the MobCash page in WebViewActivity.
        case R.id.v_s_menu_mobcash:
            if(LoginService.getInstance().isLoggedIn() && LoginService.getInstance().getCurrentUser().isMobcash())
                gotoView(mobcashHistoricoView);
            else
                startActivity(new Intent(this, WebViewActivity.class).putExtra("tipo", WebViewActivity.TIPO_URL.HOTSITE_MOBCASH.ordinal()));
            break;
        case R.id.v_s_menu_ranking:
            gotoView(rankingView);
            break;
        case R.id.v_s_menu_4ta_faixa:
            gotoView(quartaFaixaView);
            break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the alert popup and darkens the alert button to mark it active; hideInnerDialog
	 * reverts both.
	 */
	private void showInnerDialog(){
		alert_list_holder.setVisibility(View.VISIBLE);
		btn_alert.setBackgroundColor(getResources().getColor(R.color.black90));
	}
	
	private void hideInnerDialog(){
		alert_list_holder.setVisibility(View.GONE);
		btn_alert.setBackgroundColor(getResources().getColor(R.color.transparente));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Assign a reference of the instance
        instance = this;
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_main);

		// Reset on every create, so the speed check in checkToAdvance applies again until
		// disableAsk is called.
		askAgain = true;

		// While this activity is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		background = (ImageView)findViewById(R.id.act_main_fundo);
		btn_radio_play = (ImageView)findViewById(R.id.act_main_play_pause);
		logo_radiovia = (ImageView)findViewById(R.id.act_main_logo);
		btn_menu = (ImageView)findViewById(R.id.act_main_menu);
		flipper = (ViewFlipper) findViewById(R.id.act_main_flipper);
		btn_alert = (ImageView)findViewById(R.id.act_main_alert);
		btn_pesquisa = (ImageView)findViewById(R.id.act_main_pesquisa);
		alert_list = (LinearLayout)findViewById(R.id.act_main_alert_list);
		alert_list_holder = (ScrollView)findViewById(R.id.act_main_scroll_alert);
        // The callbackManager created next must exist before the login callback is registered and
        // before onActivityResult forwards to it. createViews must run before setListeners,
        // because the button listeners navigate to the screen fields it creates.
        root = (RelativeLayout)findViewById(R.id.act_main_root_1);

        // Facebook
        callbackManager = CallbackManager.Factory.create();

		// Create all views to be used in application
		createViews();

		// Create listeners
		setListeners();

		// Deferred with post to a later pass of the UI loop. configFonts looks up text views that
		// belong to the screens createViews added to the flipper.
		flipper.post(new Runnable() {

            @Override
            public void run() {
                configFonts();
            }

        });
		
		// Starts as PAUSE, so the first tap on the play button starts the stream; after that only
		// changeStatusTo, driven by AudioService, changes it.
		status = PAUSE;

        // The returned instances are discarded; the calls only obtain both location singletons at
        // startup. onDestroy kills them.
        LocationCalculatingService.getInstance();
        LocationReportingService.getInstance();

        // A PLAY event updates the button only when its hash equals the hex form of RADIO_URL's
        // hashCode, so playback of another stream leaves it alone; a PAUSE event from any source
        // updates it.
        AudioService.getInstance().addOnAudioStatusChangeListener(new AudioService.AudioListener(){

            @Override
            public void onAudioStatusChange(final AudioStatus audioStatus, String hash) {
                if(audioStatus == PLAY && hash.equalsIgnoreCase(Integer.toHexString(RADIO_URL.hashCode())))
                    changeStatusTo(audioStatus);
				else if(audioStatus == PAUSE)
                    changeStatusTo(audioStatus);
            }

        });


        // Runs the update on the UI thread, since the view change must happen there. The survey
        // button shows only while the list is non-empty.
        PesquisaService.getInstance().addListener(new PesquisaService.PesquisaEvent() {

			@Override
			public void onPesquisaStatusChanged(final ArrayList<Pesquisa> pesquisas) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(pesquisas.isEmpty())
							btn_pesquisa.setVisibility(View.GONE);
						else
							btn_pesquisa.setVisibility(View.VISIBLE);
					}
				});
			}

		});

        // AlertService listener
        AlertService.getInstance().addListener(new AlertService.AlertEvent() {
            @Override
            public void onAlertStatusChanged(final ArrayList<Alert> alerts) {
                // Runs on the UI thread. An empty list only hides the button. Otherwise the popup
                // list is rebuilt from scratch on each change, skipping expired alerts. If every
                // alert is expired, the button is still shown and the list holds only the filler.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(alerts.isEmpty())
                            btn_alert.setVisibility(View.GONE);
                        else {
        					alert_list.removeAllViews();
                            for(Alert al: alerts){
                            	if(!al.isExpired())
                                	alert_list.addView(new AlertView(MainActivity.this, al, R.color.white, true));
                            }
                            // The filler is added last and given MATCH_PARENT size, so it takes
                            // the space below the last alert and a tap there closes the popup.
                            View filler = new View(MainActivity.this);
                            filler.setOnClickListener(hideOnClick);
                            alert_list.addView(filler);
                            filler.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                            btn_alert.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // Facebook login listener
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored before the profile request starts, so LoginService already
                // has it when requestLogin runs in the callback.
                LoginService.getInstance().setAccessTokenFB(loginResult.getAccessToken());
                GraphRequest req = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // Only the id field is used for login. A missing field or null object
                            // is caught and logged, and the user is told, as for a failed login.
                            LoginService.getInstance().requestLogin(object.getString("id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.getInstance(), "Não foi possível acessar sua conta do Facebook.\nTente novamente mais tarde.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                // Asks for id, name and email, though the callback reads only id.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                req.setParameters(parameters);
                req.executeAsync();
            }

            // A cancelled login shows nothing.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(MainActivity.getInstance(), "Não foi possível acessar sua conta do Facebook.\nTente novamente mais tarde.",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // The banner is loaded last, so it is added above every other child of root.
        registerGCM();

        loadBanner();
	}

    /**
     * bannerVisibled is reset on each call and set again only when BannerService reports a valid
     * banner, whose two files are handed to a new BannerView.
     */
    private void loadBanner() {
        bannerVisibled = false;
        if(BannerService.getInstance().isValid()) {
            bannerVisibled = true;
            Banner b = BannerService.getInstance().getBanner();
            BannerView fullBanner = new BannerView(this, b.getArquivo01(), b.getArquivo02());
            root.addView(fullBanner);
        }
    }

	/**
	 * gotoView updates this to every screen it is given except the menu. createViews ends with
	 * gotoView(defaultView), so after onCreate it is never null.
	 */
	private ScreenScreenView last;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(alert_list_holder.getVisibility() == View.VISIBLE){
				hideInnerDialog();
			}else if(flipper.getCurrentView() == defaultView){
				AudioService.getInstance().pause();
                result = super.onKeyDown(keyCode, event);
			}else if(flipper.getCurrentView() != menuView){
				gotoView(menuView);
			}else{
				gotoView(defaultView);
			}
		}else{
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                radioView.checkVolume();
            }
            result = super.onKeyDown(keyCode, event);
        }

		return result;
	}
	
	/**
	 * Every screen is built with this activity. The flux controller lets any screen request
	 * navigation, which goes through gotoView. The addView order fixes the showNext cycle, with
	 * defaultView first and therefore current, so the final gotoView(defaultView) does not move
	 * the flipper; it applies the background and analytics and sets last.
	 */
	private void createViews(){
        menuView = new MenuScreenView(this);
        obrasView = new ObrasScreenView(this);
        pesquisaView = new PesquisaScreenView(this);
        notificacaoView = new NotificacaoScreenView(this);
        rankingView = new RankingScreenView(this);
        perfilView = new PerfilScreenView(this);
        fluxoView = new FluxoScreenView(this);
        tarifaView = new TarifasScreenView(this);
        mobcashView = new MobCashScreenView(this);
        mobcashHistoricoView = new MobCashHistoricoScreenView(this);
        poiView = new POIsScreenView(this);
        telefView = new TelefoneScreenView(this);
        radioView = new RadioScreenView(this);
        cameraView = new CameraScreenView(this);
        boletinView = new BoletinsScreenView(this);
        alertView = new AlertasScreenView(this);
        meioAmbView = new MeioAmbienteScreenView(this);
        twitterView = new TwitterScreenView(this);
        contatoView = new ContatoScreenView(this);
        defaultView = new DefaultScreenView(this);
        infoView = new InfoScreenView(this);
        checkView = new CheckScreenView(this);
        sosView = new SOSScreenView(this);
        dicasView = new DicasScreenView(this);
        icamentosView = new IcamentosScreenView(this);
        checklistView = new ChecklistScreenView(this);
        quartaFaixaView = new QuartaFaixaScreenView(this);
        ScreenScreenView.registerFluxController(new ScreenScreenView.OnFluxChangeRequest() {

            @Override
            public void onFluxChange(ScreenScreenView v) {
                gotoView(v);
            }
        });

        flipper.addView(defaultView);
        flipper.addView(menuView);
        flipper.addView(pesquisaView);
        flipper.addView(notificacaoView);
        flipper.addView(rankingView);
        flipper.addView(obrasView);
        flipper.addView(perfilView);
        flipper.addView(fluxoView);
        flipper.addView(tarifaView);
        flipper.addView(mobcashView);
        flipper.addView(mobcashHistoricoView);
        flipper.addView(poiView);
        flipper.addView(telefView);
        flipper.addView(radioView);
        flipper.addView(cameraView);
        flipper.addView(boletinView);
        flipper.addView(alertView);
        flipper.addView(meioAmbView);
        flipper.addView(twitterView);
        flipper.addView(contatoView);
        flipper.addView(infoView);
        flipper.addView(checkView);
        flipper.addView(sosView);
        flipper.addView(dicasView);
        flipper.addView(icamentosView);
        flipper.addView(checklistView);
        flipper.addView(quartaFaixaView);

        gotoView(defaultView);
	}
	
	/**
	 * One shared listener closes the alert popup; the popup, its list and each filler view use it.
	 */
	private final OnClickListener hideOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideInnerDialog();
		}
	};
	
	private void setListeners(){
		btn_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alert_list_holder.getVisibility() == View.VISIBLE){
					hideInnerDialog();
				}

                // Toggles between the menu and the remembered screen. For example, on the camera
                // screen a tap opens the menu, and a second tap returns to the camera screen.
                if(last != null && flipper.getCurrentView() == menuView)
				    gotoView(last);
                else
                    gotoView(menuView);
			}
		});
		
		btn_alert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alert_list_holder.getVisibility() == View.VISIBLE){
					hideInnerDialog();
				}else{
                    ISulAnalyticsTracker.sendScreen("AlertaPopup");
					showInnerDialog();
				}
			}
		});
		
		// While the alert popup is open, a tap only closes it; otherwise it logs the popup screen
		// and opens the survey screen.
		btn_pesquisa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alert_list_holder.getVisibility() == View.VISIBLE){
					hideInnerDialog();
				}else{
                    ISulAnalyticsTracker.sendScreen("PesquisaPopup");
					gotoView(pesquisaView);
				}
			}
		});
		
		btn_radio_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// togglePlay only starts or pauses playback; the button image changes when
				// AudioService reports the new status back.
				togglePlay();
			}
		});

		// Taps on the popup background or the list itself close the popup.
		alert_list_holder.setOnClickListener(hideOnClick);
        alert_list.setOnClickListener(hideOnClick);
		
		// Opens the map when the device is held sideways. On every fifth event, the angle is
		// rounded to the nearest quarter turn: 80 gives (80+45)/90 = 1 and 270 gives 3, which are
		// odd and count as landscape; 350 gives 4, which is even. An unknown orientation of -1
		// gives 0 and is ignored.
		myOrientationEventListener = new OrientationEventListener(this) {
			
			@Override
			public void onOrientationChanged(int orientation) {
				frameCheck++;
				// Verifica a orientação somente a cada 5 eventos
				if (frameCheck % 5 == 0) {
					int cur = (orientation + 45) / 90;
					if (cur % 2 == 1) {
                        if(!bannerVisibled)
                            startActivity(new Intent(MainActivity.this, MapActivity.class));
					}
				}
				// With the reset at 99, the checks run at 5, 10 … 95, then again nine events later
				// at the next 5.
				if (frameCheck == 99) {
					frameCheck = 0;
				}
			}
		};
		// onPause disables the listener and onResume enables it again, so it only runs while the
		// activity is in the foreground.
		myOrientationEventListener.enable();
	}


    @Override
	public void onStart() {
		super.onStart();
		// Keep the screen in portrait (either way up)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
    /**
     * While true, checkToAdvance may route through the check screen; only disableAsk clears it,
     * until the next onCreate.
     */
    private boolean askAgain;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to Facebook first; the branches below then match three flows by both
        // request code and result code.
        callbackManager.onActivityResult(requestCode, resultCode, data);


        // Profile edit: the same constant serves as request and result code. The user is logged
        // out and told to log in again.
        if (requestCode == PerfilScreenView.Edit && resultCode == PerfilScreenView.Edit) {
            perfilView.logout();
            perfilView.alert("Dados alterados. Agora você deve realizar seu login novamente.", "Aviso");
        } else if(resultCode == MobCashHistoricoScreenView.Recarga && requestCode == MobCashHistoricoScreenView.RecargaRequest){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Crédito adicionado, aguarde atualização de saldo. Muito obrigado!").setTitle("MobCash");
            builder.setPositiveButton("OK", null);
            dialog = builder.create();
            dialog.show();
            mobcashHistoricoView.loadScreen();
            gotoView(mobcashHistoricoView);
        }else if(resultCode == PesquisaScreenView.Concluido && requestCode == PesquisaScreenView.RequestID){
            PesquisaService.getInstance().manualReset();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Pesquisa respondida. Muito obrigado!").setTitle("Pesquisa");
            builder.setPositiveButton("OK", null);
            dialog = builder.create();
            dialog.show();
            gotoView(menuView);
        }
	}

    /**
     * The latest confirmation dialog from onActivityResult; onDestroy dismisses it if it is still
     * showing.
     */
    private AlertDialog dialog;
	
	/**
	 * Speed is converted from metres per second to km/h. For example, 6 m/s becomes 21.6 km/h,
	 * which is above 20, so the check screen opens with the target stored as its jump destination.
	 * With no known location, speed stays 0 and the target opens directly. The detour cycles the
	 * flipper directly, without gotoView's progress dialog, analytics, background or last update.
	 */
	private void checkToAdvance(ScreenScreenView screen){
        if(screen != null){
            double speed = 0;
            Location location = LocationReportingService.getInstance().getLocation();
            if(location != null)
                speed = location.getSpeed()*3.6;

            // Pedir somente se estiver se movimentando
            if(askAgain && speed > 20){
                checkView.setJumpTo(screen);
                while(flipper.getCurrentView() != checkView){
                    flipper.getCurrentView().setVisibility(View.GONE);
                    flipper.showNext();
                }
            }else{
                gotoView(screen);
            }
        }else{
            // A null screen is logged to Crashlytics and reported to the user instead of
            // navigating.
            Crashlytics.log("Não foi possível acessar a opção");
            Toast.makeText(this, "Não foi possível acessar a opção", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Turns off the speed check for the rest of this activity instance; onCreate turns it back on.
	 */
	public void disableAsk(){
		askAgain = false;
	}

	@Override
	protected int[] setupFeatures() {
		// Window features handed to the base class: no title bar, plus the progress feature.
		return new int []{ Window.FEATURE_NO_TITLE,Window.FEATURE_PROGRESS };
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops orientation events while paused; onResume enables them again.
		myOrientationEventListener.disable();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears any progress dialog left from before the pause and asks AudioService to check its
		// status, whose listener can update the play button.
		dismissProgress();

        AudioService.getInstance().checkStatus();

        if (myOrientationEventListener != null)
			myOrientationEventListener.enable();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Teardown: the last screen's dialog, the progress dialog and any confirmation dialog are
		// closed, then the background services and the default screen are killed.
		finishDialog();

        // Destroy the progress dialog
        dismissProgress();

        // Hide any dialog
        if(dialog != null)
            if(dialog.isShowing())
                dialog.dismiss();

        // Encerrar os serviços
        LocationCalculatingService.getInstance().kill();
        LocationReportingService.getInstance().kill();
        AlertService.getInstance().kill();
        PesquisaService.getInstance().kill();
        POIsService.getInstance().kill();
        defaultView.kill();
	}

	/**
	 * The menu, default, radio and environment screens skip the progress dialog. If nowVisible
	 * returns false, the flipper, button and background stay as they are, but the analytics event
	 * is still sent and last is still updated.
	 */
	public void gotoView(ScreenScreenView screen){
		if(screen != menuView && screen != defaultView && screen != radioView && screen != meioAmbView)
			showDialog(); // Mostrar o dialog de progresso
		
		// screen must not be null, because getName is called unconditionally. Callers that may pass
		// null go through checkToAdvance.
		sendEvent(new EventBuilder()
			.setCategory("Menu")
			.setAction(screen.getName())
			.setValue(0));
		if(screen.nowVisible()){
			// The loop ends only if screen was added to the flipper in createViews. Every screen
			// passed here must also be added there.
			while(flipper.getCurrentView() != screen){
				flipper.getCurrentView().setVisibility(View.GONE);
				flipper.showNext();
			}
			// The menu button is highlighted only while the menu is the shown screen.
			if(screen == menuView){
				btn_menu.setBackgroundColor(getResources().getColor(R.color.azul_escuro));
			}else{
				btn_menu.setBackgroundDrawable(null);
			}
			screen.setVisibility(View.VISIBLE);

            ISulAnalyticsTracker.sendScreen(screen.getName());

			// A background id of 0 means none, and clears the image.
			if(screen.getBackgroundImage() != 0){
				background.setImageDrawable(getResources().getDrawable(screen.getBackgroundImage()));
			}else{
				background.setImageDrawable(null);
			}
		}
		if(screen != menuView) // Do not set menu as last
			last = screen;

		// Matar o progresso
		dismissProgress();
	}

	/**
	 * True when v is the flipper's current child, which is the screen gotoView or checkToAdvance
	 * last cycled to.
	 */
	public boolean isShownScreen(ScreenScreenView v){
        return flipper.getCurrentView() == v;
	}
	
	/**
	 * Set by showDialog and nulled only after a showing dialog is dismissed.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Posted to perfilView so it runs on the UI thread after any show posted earlier. A dialog
	 * that exists but is not showing is left assigned.
	 */
	public void dismissProgress(){
		perfilView.post(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog != null){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		});
	}

    @Override
    public String getScreenName() {
        // The name under which this activity is reported.
        return "Home";
    }

    /**
     * Besides being played, this address is hashed to recognise PLAY events for this stream in the
     * audio listener.
     */
    private static final String RADIO_URL = "https://www.triunfoconcepa.com.br//radiovia.ashx";

    /**
     * Chooses play or pause from the last status AudioService reported, not from the stream
     * itself. Play starts on a new thread so the click handler returns at once, while pause runs
     * on the calling thread. Either way an analytics event is sent first.
     */
    private void togglePlay(){
        if(status == PAUSE){
            sendEvent(new EventBuilder()
                    .setCategory("Radiovia")
                    .setAction("Play")
                    .setValue(0));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AudioService.getInstance().play(RADIO_URL);
                }
            }).start();
        }else{
            sendEvent(new EventBuilder()
                    .setCategory("Radiovia")
                    .setAction("Stop")
                    .setValue(0));
            AudioService.getInstance().pause();
        }
    }

    /**
     * Last status applied by changeStatusTo; PAUSE or PLAY as reported through the audio listener.
     */
    private AudioStatus status;

    /**
     * PAUSE shows the play image; any other status shows the pause image.
     */
    protected void changeStatusTo(AudioStatus audioStatus) {
        if(audioStatus == PAUSE)
            btn_radio_play.setImageDrawable(getResources().getDrawable(R.drawable.img_play));
        else
            btn_radio_play.setImageDrawable(getResources().getDrawable(R.drawable.img_pause));
        status = audioStatus;
    }

    private void configFonts(){
        // Ids of titles, descriptions and other labels across the screens and the activity.
        int [] ids = new int[]{
                R.id.v_s_alert_title,
                R.id.v_s_ambiente_title,
                R.id.v_s_boletins_title,
                R.id.v_s_cameras_title,
                R.id.v_s_contato_title,
                R.id.v_s_fluxos_title,
                R.id.v_s_notificacao_title,
                R.id.v_s_obra_title,
                R.id.v_s_pesquisa_title,
                R.id.v_s_ranking_title,
                R.id.v_s_perfil_title,
                R.id.v_s_pois_title,
                R.id.v_s_radiovia_title,
                R.id.v_s_tarifas_title,
                R.id.v_s_telefones_title,
                R.id.v_s_info_title,
                R.id.v_s_twitter_title,
                R.id.v_s_sos_title,
                R.id.v_s_dicas_title,
                R.id.v_s_sos_desc,
                R.id.v_s_icamentos_title,
                R.id.v_s_checklist_title,
                R.id.v_s_alertas_no_alert,
                R.id.v_s_pesquisa_no_pesquisa,
                R.id.v_s_obra_no_obra,
                R.id.v_s_radiovia_freq,
                R.id.v_s_radiovia_volume,
                R.id.v_s_info_version,
                R.id.v_s_dicas_no_dicas,
                R.id.v_s_alertas_desc,
                R.id.v_s_ambiente_desc,
                R.id.v_s_boletins_desc,
                R.id.v_s_cameras_desc,
                R.id.v_s_contato_desc,
                R.id.v_s_fluxos_desc,
                R.id.v_s_notificacao_desc,
                R.id.v_s_obra_desc,
                R.id.v_s_pesquisa_desc,
                R.id.v_s_ranking_desc,
                R.id.v_s_perfil_desc,
                R.id.v_s_pois_desc,
                R.id.v_s_radiovia_desc,
                R.id.v_s_tarifas_desc,
                R.id.v_s_telefones_desc,
                R.id.v_s_info_desc,
                R.id.v_s_twitter_desc,
                R.id.v_s_dicas_desc,
                R.id.v_s_icamentos_desc,
                R.id.v_s_checklist_desc,
                R.id.st_v_profile_meus_trechos,
                R.id.v_s_fluxos_atualizado,
                R.id.v_s_mobcash_hist_title,
                R.id.v_s_mobcash_hist_desc,
                R.id.v_s_mobcash_title,
                R.id.v_s_mobcash_desc
        };

        // The font is loaded from the assets on each call.
        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        // Every id in ids must exist in the hierarchy and be a TextView, or this throws. Bold or
        // italic styles are kept, and NORMAL is used when no typeface is set.
        for(int id: ids){
            TextView textView = (TextView)findViewById(id);
            textView.setTypeface(font, textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle());
        }


    }

    @Override
    public void update(boolean dia) {
        // true selects the img_radiovia logo, false the img_radiovia_br one.
        logo_radiovia.setImageResource(dia ? R.drawable.img_radiovia : R.drawable.img_radiovia_br);
    }

    private void finishDialog() {
        // Forwards to the remembered screen so it can close its own dialog on destroy.
        if(last != null){
            last.finishDialog();
        }
    }

    // Se houver um registro antigo salvo, remove-o e registra novamente
    protected void registerGCM() {
        // Uses the "ISulApp" preferences. With no stored id the empty default skips everything, so
        // this only renews a registration that already exists.
        final SharedPreferences prefs = getSharedPreferences("ISulApp",  Context.MODE_PRIVATE);
        final String registrationId = prefs.getString("registration_id", "");
        if(!registrationId.isEmpty()){
            prefs.edit().remove("registration_id").commit();
            NotificationService.getInstance().register();
        }
    }
}
