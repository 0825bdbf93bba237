/*
 * Lets the user pick a camera from a spinner and open its stream in VideoPlayerActivity. Each time
 * the screen becomes visible, the camera array is fetched, wrapped in Camera objects and given to
 * the spinner adapter, and url is preset to the first camera's getUrl2 value. Selecting a spinner
 * item replaces url and sends an analytics event with that camera's title. A tap on the holder or
 * the image reads url at click time, so it opens the latest selection; below Honeycomb the tap
 * shows a notice dialog instead.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.VideoPlayerActivity;
import br.com.cyrorel.triunfoconcepa.adapter.CameraAdapter;
import br.com.cyrorel.triunfoconcepa.data.Camera;
import br.com.cyrorel.triunfoconcepa.services.api.CameraRequest;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraScreenView extends ScreenScreenView {
	
	private RelativeLayout holder;
	private ImageView img;
	private Spinner spinner;
	private ArrayList<Camera> cams;
	/**
	 * Shared by the refresh, the spinner listener and the click handler; it is null until the
	 * first successful load.
	 */
	private String url;

	public CameraScreenView(final Context context) {
		super(context, R.layout.view_screen_cameras);

		this.holder = (RelativeLayout) this.findViewById(R.id.v_s_cameras_holder);
		this.img = (ImageView) this.findViewById(R.id.v_s_cameras_player);
		this.spinner = (Spinner) this.findViewById(R.id.v_s_cameras_spinner);

		View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
					builder.setMessage("A visualização de câmeras está temporariamente indisponível para a versão do seu dispositivo.").setTitle("Aviso!");
			        builder.setPositiveButton("OK", null);
			        CameraScreenView.this.dialog = builder.create();
			        CameraScreenView.this.dialog.show();
				}
				else {
					Intent newIntent = new Intent(context,
							VideoPlayerActivity.class);
					newIntent.putExtra("videoURL", CameraScreenView.this.url);
					context.startActivity(newIntent);	
				}
			}
		};
		
		this.holder.setOnClickListener(ocl);
		this.img.setOnClickListener(ocl);
		
		this.setListener(new VisibleListener() {
			
			@Override
			public boolean nowVisible() {
				
				try {
					
					JSONArray json = new CameraRequest().executeArray();
					
					// Rebuilt on every visit, and the loop keeps the JSON order, so JSON element 0
					// becomes spinner position 0.
					cams = new ArrayList<Camera>();
					
					for (int x = 0; x < json.length(); x++) {
						JSONObject camera;
						camera = json.getJSONObject(x);
						Camera cam = new Camera( camera );
						cams.add(cam);
					}

					// An empty array makes get(0) throw IndexOutOfBoundsException. That lands in
					// the catch below, which shows the toast and returns false, and the spinner
					// keeps its previous adapter.
					url = cams.get(0).getUrl2();
					spinner.setAdapter(new CameraAdapter(context, cams));

					return true;
					
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(context, "Cameras indisponíveis neste momento.\nTente novamente mais tarde.", Toast.LENGTH_SHORT).show();
				} 

				
				return false;
			}
		});
		
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position is the spinner position, which is the same index in cams because the
				// adapter was built from that list.
				Camera cur = cams.get(position);
				// Updating url here is what the click handler later sends as the videoURL extra.
				url = cur.getUrl2();
				
				// The value is always 0; the camera title, sent as the action, is what tells the
				// events apart.
				ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(), 
						new HitBuilders.EventBuilder().setCategory("Camera")
										  .setAction(cur.getTitulo())
										  .setValue(0L));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		
	}

	@Override
	public int getBackgroundImage() {
		return R.drawable.ico_cameras;
	}

	
	@Override
	public String getName() {
		return "Cameras";
	}
	
}
