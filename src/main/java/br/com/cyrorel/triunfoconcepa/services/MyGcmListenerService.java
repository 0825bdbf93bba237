/*
 * Receives push messages and shows each "alert" text as a system notification. Tapping the
 * notification opens MainActivity with ISPUSH set to true.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.cyrorel.triunfoconcepa.MainActivity;
import br.com.cyrorel.triunfoconcepa.R;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

public class MyGcmListenerService extends GcmListenerService {

	public static final String ISPUSH = "ISPUSH";
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// A message without "alert" produces a notification with null text.
		String message = data.getString("alert");
		sendNotification(message);
	}

	private void sendNotification(String msg) {
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

		bigTextStyle.bigText(msg);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.putExtra(ISPUSH,true);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, 0);

        // The object built here is discarded. The builder is configured further and built again
        // when the notification is posted.
        builder.setContentTitle(this.getResources().getString(R.string.app_name)).setContentText(msg).setSmallIcon(R.drawable.icon).setContentIntent(pIntent).build();

        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

        // A random id keeps notifications from replacing each other, except when two ids happen to
        // collide.
        nm.notify(new Random().nextInt(), builder.setStyle(bigTextStyle).build());
	}
}
