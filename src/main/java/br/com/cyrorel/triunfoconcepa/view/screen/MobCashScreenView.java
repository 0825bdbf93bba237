/*
 * Shows a MobCash QR code, regenerated on each visibility event and then on a 30-second Timer
 * aligned to the clock. LoadCodeTask clears the shared bmp field and shows the loading indicator,
 * then generates the bitmap off the UI thread. Afterwards it shows the bitmap, or a toast instead
 * when hasSaldo() is false. Tapping the code writes bmp as a JPEG to a private file and opens
 * QrCodeActivity with only the file name. The other button switches to the history screen.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.QrCodeActivity;
import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.services.MobCashService;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MobCashScreenView extends ScreenScreenView
{

    /**
     * Written on the background thread in doInBackground and read on the UI thread by the click
     * handler. Null means no code is ready, so a tap during a load does nothing.
     */
    private Bitmap bmp;
    private Timer timer;

    public MobCashScreenView(Context ctx)
    {
        super(ctx, R.layout.view_screen_mobcash);
        findViewById(R.id.v_s_mobcashpag_btn_saldo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().gotoView(MainActivity.getInstance().mobcashHistoricoView);
            }
        });
        findViewById(R.id.v_s_mobcashpag_ivQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (bmp != null)
                {
                    Intent intent = new Intent(MainActivity.getInstance(), QrCodeActivity.class);
                    FileOutputStream outputStream;
                    try
                    {
                        // The same name is reused, so each tap overwrites the previous image.
                        String FILENAME = "code.jpeg";

                        outputStream = MainActivity.getInstance().openFileOutput(FILENAME, Context.MODE_PRIVATE);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.close();
                        // The "image" extra is added only after the file has been written and
                        // closed. If writing fails, the activity still opens, without the extra.
                        intent.putExtra("image", FILENAME);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // From API 23 (M), the tapped view animates into QrCodeActivity as the shared
                    // element named "qrCode". Below that, the activity starts without the
                    // transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(MainActivity.getInstance(), view, "qrCode");
                        MainActivity.getInstance().startActivity(intent, options.toBundle());
                    }
                    else
                    {
                        MainActivity.getInstance().startActivity(intent);
                    }
                }
            }
        });
        setListener(new VisibleListener() {
            @Override
            public boolean nowVisible() {
                new LoadCodeTask().execute();
                // The first delay lands on the next 0 or 30 second mark. At second 47: 47 % 30 =
                // 17, |17 - 30| = 13, so the delay is 13000 ms. At second 0 or 30 the delay is
                // 30000 ms, not 0.
                // The timer of an earlier visit is replaced, and a tick that finds the screen
                // left stops it.
                if (timer != null)
                    timer.cancel();
                // scheduleAtFixedRate keeps ticks on the 30-second grid measured from the first
                // run, instead of letting each late tick push the next one back.
                timer = new Timer();
                // primeira atualização no próximo múltiplo de 30 segundos do relógio, depois a cada 30 segundos
                timer.scheduleAtFixedRate(new TimerQrCode(), Math.abs((Calendar.getInstance().get(Calendar.SECOND) % 30) - 30) * 1000, 30000);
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
        return "MobCashCode";
    }

    private class TimerQrCode extends TimerTask
    {
        @Override
        public void run()
        {
            // Timer ticks run on the Timer's own thread, so the work is posted to the UI thread,
            // where views are read and the AsyncTask must be started.
            MainActivity.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getVisibility() != View.VISIBLE)
                    {
                        timer.cancel();
                        return;
                    }
                    new LoadCodeTask().execute();
                }
            });
        }
    }

    private class LoadCodeTask extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        protected void onPreExecute()
        {
            // Cleared before loading, so a tap during the reload finds no stale code.
            bmp = null;
            findViewById(R.id.v_s_mobcashpag_ivQrCode).setVisibility(View.GONE);
            findViewById(R.id.v_s_mobcashpag_loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            try
            {
                bmp = MobCashService.getInstance().generateQrCode();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp)
        {
            // The balance check wins over the bitmap: with no balance the code stays hidden even
            // if one was generated. The toast then repeats on every load, including each 30-second
            // tick.
            if (!MobCashService.getInstance().hasSaldo())
            {
                findViewById(R.id.v_s_mobcashpag_ivQrCode).setVisibility(View.GONE);
                Toast.makeText(MainActivity.getInstance(), "Não há saldo disponível", Toast.LENGTH_LONG).show();
            }
            else if (bmp != null)
            {
                ((ImageView) findViewById(R.id.v_s_mobcashpag_ivQrCode)).setImageBitmap(bmp);
                findViewById(R.id.v_s_mobcashpag_ivQrCode).setVisibility(View.VISIBLE);
            }
            // The loading indicator is hidden in every case. With a balance but a null bitmap, the
            // screen shows neither the code nor a message.
            findViewById(R.id.v_s_mobcashpag_loading).setVisibility(View.GONE);
        }
    }
}
