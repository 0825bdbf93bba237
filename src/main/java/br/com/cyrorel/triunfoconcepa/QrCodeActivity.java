/*
 * Shows a QR code image full screen. The first image is read from an app-private file named by the
 * "image" intent extra; after that, a timer asks MobCashService for a fresh code every 30 seconds,
 * aligned to the clock's half-minute marks. Each tick hops to the UI thread to start a
 * LoadCodeTask, which swaps the image for a loading view while the code is generated in the
 * background. Tapping the image or the root closes the screen, and onDestroy cancels the timer.
 */
package br.com.cyrorel.triunfoconcepa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.cyrorel.isullib2.activities.ISulFullScreenActivity;
import br.com.cyrorel.triunfoconcepa.services.MobCashService;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class QrCodeActivity extends ISulFullScreenActivity {
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        setAutoHide(false);

        timer = new Timer();
        // The first delay is 30 minus the current second mod 30, e.g. second 12 gives 18 s and
        // second 0 gives a full 30 s, so refreshes fall on :00 and :30.
        timer.schedule(new TimerQrCode(),
                Math.abs(Calendar.getInstance().get(Calendar.SECOND) % 30 - 30) * 1000, 30 * 1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        try {
            String filename = getIntent().getExtras().getString("image");
            // Any failure here, including a missing extra or file, is only printed and leaves the
            // layout's default image.
            InputStream in = MainActivity.getInstance().openFileInput(filename);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            if (bmp != null) {
                ((ImageView) findViewById(R.id.act_mobcash_ivQrCode)).setImageBitmap(bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.act_mobcash_ivQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.act_mobcash_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private class TimerQrCode extends TimerTask {
        @Override
        public void run() {
            // AsyncTask must be started from the UI thread, hence the hop from the timer thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LoadCodeTask().execute();
                }
            });
        }
    }

    private class LoadCodeTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            findViewById(R.id.act_mobcash_ivQrCode).setVisibility(View.GONE);
            findViewById(R.id.act_mobcash_loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return MobCashService.getInstance().generateQrCode();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null code leaves the loading view up and the image hidden until a later tick
            // succeeds.
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.act_mobcash_ivQrCode)).setImageBitmap(bitmap);
                findViewById(R.id.act_mobcash_ivQrCode).setVisibility(View.VISIBLE);
                findViewById(R.id.act_mobcash_loading).setVisibility(View.GONE);
            }
        }
    }
}
