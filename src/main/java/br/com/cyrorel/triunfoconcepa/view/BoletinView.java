/*
 * Shows one Boletim entry with its title, date and time, an optional description, and a play/pause
 * button for its audio file. Playback goes through the AudioService singleton. The button icon and
 * the status field change only when the service reports a status change, not directly on a tap.
 * Each view registers its own listener in the constructor, and each listener compares the reported
 * hash with the hex hashCode of this view's audio URL, so a PLAY event only changes the view whose
 * file is playing.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Boletim;
import br.com.cyrorel.triunfoconcepa.services.AudioService;
import br.com.cyrorel.triunfoconcepa.services.AudioService.AudioListener;
import br.com.cyrorel.triunfoconcepa.services.AudioService.AudioStatus;

import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BoletinView extends LinearLayout {
	private static final String url = "https://www.tollroad.example//upload/boletim/";
	
	private final TextView 	title;
	private final TextView 	desc;
	private final TextView 	data;
	private final ImageView img;
	/**
	 * Base path plus the file name, which is also the value whose hash identifies this audio in
	 * service events.
	 */
	private final String audioUrl;
	private Boletim boletim;
	/**
	 * Starts as PAUSE, so the first tap asks the service to play.
	 */
	private AudioStatus status;
	public BoletinView(Context context, Boletim boletim) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_d_boletin, this);
		this.boletim 	= boletim;
		this.title 		= (TextView) findViewById(R.id.v_boletin_title);
		this.data 		= (TextView) findViewById(R.id.v_boletin_data);
		this.desc 		= (TextView) findViewById(R.id.v_boletin_desc);
		this.img 		= (ImageView) findViewById(R.id.v_boletin_img);
		
		title.setText(boletim.getTitulo());
		
		// Strips the "/Date(" and ")/" wrapper and keeps the milliseconds: "/Date(123)/" gives
		// 123. Any other text left inside, such as an offset, makes parseLong throw.
		long longData = (Long.parseLong(boletim.getData().replace("/Date(", "").replace(")/", "")));
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(longData);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		String tempo = sdf.format(cal.getTime());
		
		sdf = new SimpleDateFormat("HH:mm", Locale.US);
		// The time is wrapped in a font tag so Html.fromHtml shows it in blue after the date.
		tempo += " <font color='#3BACEA'>" + sdf.format(cal.getTime()) + "</font>"; 
		
		data.setText(Html.fromHtml(tempo));
		
		// The text "null" hides the description. Any other value, including an empty string, is
		// shown as it is.
		if(boletim.getDescricao().equalsIgnoreCase("null")){
			desc.setVisibility(View.GONE);
		} else {
			desc.setText(boletim.getDescricao());
		}
		
		audioUrl = url + boletim.getArquivo();
		status = AudioStatus.PAUSE;
		
		AudioService.getInstance().addOnAudioStatusChangeListener(new AudioListener() {
			public void onAudioStatusChange(AudioStatus e, String hash) {
				// A PLAY event is accepted only if its hash matches this view's URL. A PAUSE event
				// is accepted from any source and resets the icon.
				if(e == AudioStatus.PLAY && hash.equalsIgnoreCase(Integer.toHexString(audioUrl.hashCode()))) {
					changeStatusTo(e);
				} else if (e == AudioStatus.PAUSE) {
					changeStatusTo(e);
				}
			}
		});
		
		img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				togglePlay();
			}
		});
	}
	
	protected void changeStatusTo(AudioStatus e) {
		if(e == AudioStatus.PAUSE) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.img_play));
		} else {
			img.setImageDrawable(getResources().getDrawable(R.drawable.img_pause));
		}
		this.status = e;
	}
	
	/**
	 * Only sends the request. The icon and status follow when the service reports back through the
	 * listener.
	 */
	private void togglePlay() {
		if(status == AudioStatus.PAUSE) {
			
			//Analytics
			ISulAnalyticsTracker.sendEvent(MainActivity.getInstance(),
									new HitBuilders.EventBuilder()
										.setCategory("Boletim")    			  // Event category (required)
							            .setAction(boletim.getTitulo())   	  // Event action (required)
							            .setValue(0));  					     
			
							            
			AudioService.getInstance().play(audioUrl);
		} else {
			AudioService.getInstance().pause();
		}
	}
}
