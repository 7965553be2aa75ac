/*
 * Turns each incoming Firebase Cloud Messaging data message into a status-bar notification whose
 * text is the message's "message" value. Tapping the notification opens LogoActivity. On Android O
 * and later, the code first registers a notification channel and then posts through
 * NotificationManager under id 888. Older versions post through NotificationManagerCompat under id
 * 1. Because the id is fixed, a new message replaces the notification still showing from an
 * earlier one instead of stacking next to it.
 */
package fendator.freecryptogram.Alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fendator.freecryptogram.Activities.LogoActivity;
import fendator.freecryptogram.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The message is null when the data payload has no "message" key, and it is passed to
     * setContentText unchanged.
     */
    private void showNotification(String message){
        // Channels are mandatory from API 26. Creating a channel whose id already exists does not
        // reset importance or any settings the user has changed, so repeating this on every
        // message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("defaultfreecryptogram", "Channel freecryptogram", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Intent intent = new Intent(MyFirebaseMessagingService.this, LogoActivity.class );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent for LogoActivity and refresh its extras, rather than creating a new
            // one each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // setDefaults replaces the whole defaults mask, so the later DEFAULT_VIBRATE call
            // discards DEFAULT_SOUND, and the sound comes only from setSound. On O and later, the
            // channel's settings govern sound and vibration instead.
            Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "defaultfreecryptogram")
                    .setSmallIcon(R.drawable.bigstarter)
                    .setTicker(getString(R.string.app_name))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();

            manager.notify(888, notification);
        }else{
            Intent intent = new Intent(MyFirebaseMessagingService.this, LogoActivity.class );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Below API 26 the channel id "default" is ignored, and sound and vibration come from
            // the builder.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "default")
                    .setSmallIcon(R.drawable.bigstarter)
                    .setTicker(getString(R.string.app_name))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE);
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(MyFirebaseMessagingService.this);
            managerCompat.notify(1, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read. Notification-payload messages that arrive while the app
        // is in the background are displayed by the system and do not reach this method.
        String msjRecibe = remoteMessage.getData().get("message");
        showNotification(msjRecibe);
    }
}
