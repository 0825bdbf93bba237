/*
 * Shows a scrollable landscape road map with a GPS pointer, the current km and highway, a point of
 * interest chosen by travel direction, and a play/pause button for an audio stream. Location, POI
 * and audio singletons push updates through listeners that are registered in onResume and removed
 * in onPause, and each listener hands its view work to the UI thread. A Timer started in onResume
 * downloads a map image and scales it by the view-derived scale factor. It keeps the result in a
 * static bitmap and reschedules itself every five minutes until onPause cancels the timer.
 */
package br.com.cyrorel.triunfoconcepa;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrorel.lib.util.CachedLoader;
import br.com.cyrorel.lib.util.ISulActivity;
import br.com.cyrorel.lib.util.ResizeAnimation;
import br.com.cyrorel.lib.util.twodmscroll.HScroll;
import br.com.cyrorel.lib.util.twodmscroll.VScroll;
import br.com.cyrorel.triunfoconcepa.data.KM;
import br.com.cyrorel.triunfoconcepa.data.POI;
import br.com.cyrorel.triunfoconcepa.services.AudioService;
import br.com.cyrorel.triunfoconcepa.services.LocationCalculatingService;
import br.com.cyrorel.triunfoconcepa.services.POIsService;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MapActivity extends ISulActivity {
	
	private static final String			TAG			= "MapService";
	/**
	 * Also identifies the radio stream: the audio listener compares the playing id with the hex
	 * hash of this string.
	 */
	private static final String			RADIO_URL			= "https://www.highway-operator.example//radiovia.ashx";
	
	private ImageView					mapa;
	private VScroll						vScroll;
	private HScroll						hScroll;
	private TextView					km;
	private TextView					br;
	private TextView					poiTitle;
	private TextView					poiDesc;
	private TextView					poiKM;
	private TextView					poiKMUnit;
	private ImageView					poiImg;
	
	private View						paddingX;
	private View						paddingY;
	private ImageView					gpsPointer;
	private ImageView					radioControl;
	/**
	 * Last audio status applied by changeStatusTo; togglePlay reads it to choose between play and
	 * pause, and it starts at PAUSE.
	 */
	private AudioService.AudioStatus	status;
	
	private POIsService.POIsListener	poiListener;
	/**
	 * First KM of the latest location update; null until one arrives, and read by both the POI
	 * listener and POIUpdaterThread.
	 */
	private KM							currentKm;
	private LocationCalculatingService.LocationEventListener	locationListener;
	private AudioService.AudioListener	audioListener;
	
	/**
	 * Ratio of map view width to 1022; stays 1 until the post in onCreate runs after layout, and
	 * multiplies both km coordinates and the downloaded map.
	 */
	private double						scale		= 1;
	/**
	 * mx and my hold the last touch point, so each move scrolls by the delta since the previous
	 * event.
	 */
	private float						mx;
	private float						my;
	/**
	 * Set true on every resume so the next in-range fix places the pointer at once instead of
	 * animating it.
	 */
	private boolean						first;
	private OrientationEventListener	myOrientationEventListener;
	private int							frameCheck	= 0;
	private Timer						timer;
	/**
	 * Static, so a downloaded map outlives this instance; onResume can then show it at once and
	 * wait five minutes before refreshing.
	 */
	private static Bitmap				scaledBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mapa = (ImageView) findViewById(R.id.act_map_map);
		vScroll = (VScroll) findViewById(R.id.act_map_vScroll);
		hScroll = (HScroll) findViewById(R.id.act_map_hScroll);
		paddingX = findViewById(R.id.act_map_x);
		paddingY = findViewById(R.id.act_map_y);
		gpsPointer = (ImageView) findViewById(R.id.act_map_gps);
		radioControl = (ImageView) findViewById(R.id.act_map_action_bar_radio_control);
		poiImg = (ImageView) findViewById(R.id.act_map_action_bar_poi);
		poiKM = (TextView) findViewById(R.id.act_map_action_bar_poi_km);
		poiKMUnit = (TextView) findViewById(R.id.act_map_action_bar_poi_km_unit);
		poiTitle = (TextView) findViewById(R.id.act_map_action_bar_poi_title);
		poiDesc = (TextView) findViewById(R.id.act_map_action_bar_poi_desc);
		km = (TextView) findViewById(R.id.act_map_km);
		br = (TextView) findViewById(R.id.act_map_br);
		gpsPointer.setVisibility(View.GONE);
		status = AudioService.AudioStatus.PAUSE;
		// Shows the bundled map, downsampled to screen width, until a download replaces it.
		mapa.setImageBitmap(decode(R.drawable.mapa));
		
		// closes the map when the device is turned to portrait
		myOrientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Only every fifth callback is checked; (orientation + 45) / 90 rounds to the
				// nearest quarter turn, so 10 degrees gives 0 and 170 gives 2 (even, finish),
				// while 100 gives 1 (odd, stay).
				frameCheck++;
				if (frameCheck % 5 == 0) {
					int cur = (orientation + 45) / 90;
					if (cur % 2 == 0)
						MapActivity.this.finish();
				}
				// Wrapping at 99 keeps the counter small; since 99 is not a multiple of 5, the gap
				// between checks around the wrap is nine callbacks, not five.
				if (frameCheck == 99)
					frameCheck = 0;
			}
		};
		myOrientationEventListener.enable();
		
		poiListener = new POIsService.POIsListener() {
			@Override
			public void updatePOIs(ArrayList<POI> pois, boolean changed) {
				// POIs are shown only with a known km whose simple distance is below 950; at
				// exactly 950 the location branch still shows the overlay, but POIs stop updating.
				if (currentKm != null && currentKm.getSimpleDistance() < 950)
					runOnUiThread(new POIUpdaterThread(pois));
			}
		};
		
		locationListener = new LocationCalculatingService.LocationEventListener() {
			@Override
			public void onLocationStatusChanged(ArrayList<KM> newKm) {
				if (!newKm.isEmpty()) {
					// Only the first KM is used; an empty list leaves the previous km and views as
					// they were.
					currentKm = newKm.get(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							km.setText("km\n" + currentKm.getNumero());
							br.setText("BR-" + currentKm.getRodovia());
							// Above 950 the pointer and km labels are hidden, and the title shows
							// the out-of-bounds message instead.
							if (currentKm.getSimpleDistance() > 950) {
								gpsPointer.setVisibility(View.GONE);
								poiKM.setVisibility(View.GONE);
								poiImg.setVisibility(View.GONE);
								poiKMUnit.setVisibility(View.GONE);
								km.setVisibility(View.GONE);
								br.setVisibility(View.GONE);
								poiTitle.setVisibility(View.VISIBLE);
								poiDesc.setVisibility(View.GONE);
								poiTitle.setText(R.string.isul_string_out_of_bounds);
							} else {
								gpsPointer.setVisibility(View.VISIBLE);
								km.setVisibility(View.VISIBLE);
								br.setVisibility(View.VISIBLE);
								poiImg.setVisibility(View.VISIBLE);
								poiKM.setVisibility(View.VISIBLE);
								poiKMUnit.setVisibility(View.VISIBLE);
								poiTitle.setVisibility(View.VISIBLE);
								poiDesc.setVisibility(View.VISIBLE);
								// Right after resume the padding views are sized directly, e.g. x
								// 300 at scale 2 gives a 600 px width, so the pointer jumps into
								// place; later fixes go through the two-second animation in
								// moveGPSTo.
								if (first) {
									ViewGroup.LayoutParams lp = paddingX.getLayoutParams();
									lp.width = (int) (currentKm.getX() * scale);
									lp = paddingY.getLayoutParams();
									lp.height = (int) (currentKm.getY() * scale);
									
									// Changing LayoutParams fields does not relayout by itself, so
									// requestLayout is needed; since this already runs on the UI
									// thread, runOnUiThread executes it immediately.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											paddingX.requestLayout();
											paddingY.requestLayout();
										}
									});
									first = false;
								} else
									moveGPSTo(currentKm.getX(), currentKm.getY());
							}
						}
					});
				}
			}
		};
		audioListener = new AudioService.AudioListener() {
			@Override
			public void onAudioStatusChange(AudioService.AudioStatus audioStatus, String playingNow) {
				// PLAY only counts when the playing id matches the hex hashCode of RADIO_URL, so
				// other audio does not flip this button; PAUSE from any source does, and other
				// statuses are ignored.
				if (audioStatus == AudioService.AudioStatus.PLAY && playingNow.equalsIgnoreCase(Integer.toHexString(RADIO_URL.hashCode())))
					changeStatusTo(audioStatus);
				else
					if (audioStatus == AudioService.AudioStatus.PAUSE) {
						changeStatusTo(audioStatus);
					}
			}
		};
		
		// Syncs the button with a radio stream that is already playing when the screen opens.
		if (AudioService.getInstance().playingThis(RADIO_URL))
			changeStatusTo(AudioService.getInstance().getStatus());
		
		radioControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		
		mapa.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout, when getWidth returns the real width; e.g. a
				// 2044 px wide view gives scale 2.0.
				scale = mapa.getWidth() / 1022.0;
			}
		});
		
	}
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, the second uses a sample size of
	 * image width over screen width by integer division. For example, 4096 over 1080 gives 3,
	 * which BitmapFactory lowers to the power of two 2, and an image narrower than the screen
	 * gives 0, treated as 1. Returns null after a toast if decoding runs out of memory.
	 */
	private Bitmap decode(int id) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, o);
		
		// Find the scale value from the screen width
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		final int sampleSize = o.outWidth / width;
		
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sampleSize;
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeResource(getResources(), id, o2);
		} catch (OutOfMemoryError err) {
			Log.wtf(TAG, "Unable to use memory. Panic!");
			Toast.makeText(this, "Pouca memoria disponível para refresh de dados. Tente fechar outros aplicativos rodando de fundo.", Toast.LENGTH_LONG).show();
		}
		return b;
	}
	
	/**
	 * PAUSE shows the play icon and any other status the pause icon; the status is stored for
	 * togglePlay.
	 */
	protected void changeStatusTo(AudioService.AudioStatus audioStatus) {
		if (audioStatus == AudioService.AudioStatus.PAUSE)
			radioControl.setImageDrawable(getResources().getDrawable(R.drawable.img_play));
		else
			radioControl.setImageDrawable(getResources().getDrawable(R.drawable.img_pause));
		status = audioStatus;
	}
	
	/**
	 * Chooses by the stored status rather than asking AudioService, and logs an analytics event
	 * before each play or pause.
	 */
	private void togglePlay() {
		if (status == AudioService.AudioStatus.PAUSE) {
			sendEvent(new HitBuilders.EventBuilder().setCategory("Radiovia").setAction("Play").setValue(0));
			AudioService.getInstance().play(RADIO_URL);
		} else {
			sendEvent(new HitBuilders.EventBuilder().setCategory("Radiovia").setAction("Stop").setValue(0));
			AudioService.getInstance().pause();
		}
	}
	
	/**
	 * Animates the two padding views over two seconds toward a width of x*scale and a height of
	 * y*scale, and scrolls to half those offsets; x / 2 is integer division before scaling, so x
	 * 301 at scale 2 scrolls to 300.
	 */
	public void moveGPSTo(final int x, final int y) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ResizeAnimation rez = new ResizeAnimation(paddingX, paddingX.getWidth(), paddingX.getHeight(), (float) (x * scale), 1);
				rez.setDuration(2000);
				paddingX.startAnimation(rez);
				ResizeAnimation rez1 = new ResizeAnimation(paddingY, paddingY.getWidth(), paddingY.getHeight(), 1, (float) (y * scale));
				rez1.setDuration(2000);
				paddingY.startAnimation(rez1);
				hScroll.smoothScrollTo((int) (x / 2 * scale), 0);
				vScroll.smoothScrollTo(0, (int) (y / 2 * scale));
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drag scrolling: each move scrolls both scroll views by the distance from the previous
		// point, then stores the new point; ACTION_UP applies the last delta without storing it.
		// Always returns true to consume the event.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mx = event.getX();
				my = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getX();
				float y = event.getY();
				vScroll.scrollBy((int) (mx - x), (int) (my - y));
				hScroll.scrollBy((int) (mx - x), (int) (my - y));
				mx = x;
				my = y;
				break;
			case MotionEvent.ACTION_UP:
				x = event.getX();
				y = event.getY();
				vScroll.scrollBy((int) (mx - x), (int) (my - y));
				hScroll.scrollBy((int) (mx - x), (int) (my - y));
				break;
		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AudioService.getInstance().removeListener(audioListener);
		POIsService.getInstance().removeListener(poiListener);
		LocationCalculatingService.getInstance().removeListener(locationListener);
		myOrientationEventListener.disable();
		// Cancelling stops pending map refreshes; a MapUpdater that is already running then fails
		// to reschedule with IllegalStateException, which its outer catch handles.
		timer.cancel();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		first = true;
		myOrientationEventListener.enable();
		POIsService.getInstance().addListener(poiListener);
		LocationCalculatingService.getInstance().addListener(locationListener);
		AudioService.getInstance().addOnAudioStatusChangeListener(audioListener);
		AudioService.getInstance().checkStatus();
		// Forces landscape in either direction, chosen by the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// A cancelled Timer takes no new tasks, so each resume builds a new one. Without a cached
		// map the first download starts after one second; with one, it is shown now and the
		// refresh waits five minutes.
		timer = new Timer();
		if (scaledBitmap == null)
			timer.schedule(new MapUpdater(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));
		else {
			timer.schedule(new MapUpdater(), TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES));
			mapa.setImageBitmap(scaledBitmap);
			mapa.setScaleType(ImageView.ScaleType.CENTER);
		}
	}
	
	@Override
	protected int[] setupFeatures() {
		return new int[] { Window.FEATURE_NO_TITLE };
	}
	
	/**
	 * Runs on the UI thread and shows the first POI, in list order, that fits the travel
	 * direction. Its own direction must equal ours or be -1, and its km must be at or below the
	 * current km for direction 1, at or above for 0, or anything when the direction is unknown.
	 * E.g. direction 1 at km 100 with POIs at 105 then 95 shows 95. If none fits, the previous POI
	 * stays on screen.
	 */
	private class POIUpdaterThread implements Runnable {
		
		private final ArrayList<POI>	pois;
		
		public POIUpdaterThread(ArrayList<POI> pois) {
			this.pois = pois;
		}
		
		@Override
		public void run() {
			if (!pois.isEmpty()) {
				int myDirection = -1;
				if (LocationCalculatingService.getInstance() != null)
					myDirection = LocationCalculatingService.getInstance().getSentido();
				for (POI poi : pois) {
					if (poi.getSentido() == myDirection || poi.getSentido() == -1)
						if (currentKm != null)
							if ((myDirection == 1 && poi.getKm() <= currentKm.getNumero())
									|| (myDirection == 0 && poi.getKm() >= currentKm.getNumero())
									|| myDirection == -1) {
								poiImg.setImageDrawable(getResources().getDrawable(poi.getDrawable(false)));
								// %.1f uses the default locale, so the decimal separator may be a
								// comma.
								poiKM.setText(String.format("%.1f", poi.getDistance()));
								poiKMUnit.setText(poi.getUnit());
								poiTitle.setText(poi.getTitulo());
								poiDesc.setText(poi.getSubtitulo());
								break;
							}
				}
			}
		}
	}
	
	@Override
	public String getScreenName() {
		return "Navegacao";
	}
	
	/**
	 * One-shot TimerTask on the timer thread that chains itself: it downloads the map through
	 * CachedLoader, scales it into the static scaledBitmap, hands display to the UI thread and
	 * schedules a new instance five minutes later.
	 */
	private class MapUpdater extends TimerTask {
		private Bitmap	bmp;
		
		@Override
		public void run() {
			try {
				try {
					File imgFile = CachedLoader.getInstance().getFile("https://www.highway-operator.example//mapa.ashx?app=true");
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					// create matrix for the manipulation
					Matrix matrix = new Matrix();
					// resize the bit map
					matrix.postScale(Float.valueOf(scale + ""), Float.valueOf(scale + ""));
					// Filtered scaling by the same factor as the km coordinates; scale passes
					// through a string to become a float.
					scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mapa.setImageBitmap(scaledBitmap);
							mapa.setScaleType(ImageView.ScaleType.CENTER);
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.gc();
							mapa.setImageBitmap(decode(R.drawable.mapa));
							mapa.setScaleType(ImageView.ScaleType.CENTER);
						}
					});
				} catch (final OutOfMemoryError e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.gc();
							mapa.setImageBitmap(decode(R.drawable.mapa));
							mapa.setScaleType(ImageView.ScaleType.CENTER);
						}
					});
				}
				// Rescheduling after both success and fallback keeps refreshes coming every five
				// minutes.
				timer.schedule(new MapUpdater(), TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES));
			} catch (IllegalStateException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mapa.setImageDrawable(getResources().getDrawable(R.drawable.mapa));
						mapa.setScaleType(ImageView.ScaleType.CENTER);
					}
				});
			}
		}
	}
}
