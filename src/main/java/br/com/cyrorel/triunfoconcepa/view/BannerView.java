/*
 * Shows a banner whose image is loaded over the network from a fixed base path plus a file name.
 * The close button has two stages: the first press swaps in the second image, and the next press
 * removes the banner from MainActivity's root and clears its bannerVisibled flag. Each load runs
 * in a DownloadImageTask, which decodes off the UI thread and sets the bitmap in onPostExecute.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.cyrorel.lib.util.ISulAnalyticsTracker;
import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;

import java.io.InputStream;
import java.net.URL;

public class BannerView extends LinearLayout {
	private static final String url = "https://www.tollroad.example//upload/banner/";
	private final ImageView iv;
	private final ImageButton btnFechar;
	/**
	 * True until the first close press, which marks that the second image has been shown.
	 */
	private boolean flow = true;
	
	public BannerView(Context context, final String arquivo01, final String arquivo02) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_banner, this); 
		
		this.btnFechar = (ImageButton) findViewById(R.id.v_banner_btn_fechar);
		
		
		// The listener reads iv only when it is clicked, so assigning iv a few lines later is
		// enough.
		btnFechar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(flow){
					new DownloadImageTask(iv).execute(url + arquivo02);
					flow = false;
				}else{
					MainActivity.getInstance().root.removeView(BannerView.this);
					MainActivity.getInstance().bannerVisibled = false;
				}
			}
		});
		
		this.iv = (ImageView) findViewById(R.id.v_banner_img);
		
		new DownloadImageTask(iv).execute(url + arquivo01);
		
		// Seta o Screen
		ISulAnalyticsTracker.sendScreen("Banner");
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView iv;

	    public DownloadImageTask(ImageView iv) {
	        this.iv = iv;
	    }

	    /**
	     * Any failure while opening or decoding is printed and leaves img null.
	     */
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap img = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            img = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return img;
	    }

	    protected void onPostExecute(Bitmap img) {
	        // A null bitmap from a failed download clears the image instead of keeping the
	        // previous one.
	        iv.setImageBitmap(img);
	    }
	}
}
