/*
 * Posts a fixed "Time is up, you can keep winning." notification, which opens LogoActivity when
 * tapped, whenever this receiver gets a broadcast. It builds the notification exactly as
 * MyFirebaseMessagingService does, with the same channel, the same PendingIntent request code and
 * the same ids (888 on O and later, 1 below). So on one device, this notification and a push
 * notification replace each other rather than appearing together. Any exception is caught and
 * logged so the receiver never crashes.
 */
package fendator.freecryptogram.Alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import fendator.freecryptogram.Activities.LogoActivity;
import fendator.freecryptogram.R;

public class OnAlarmReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        // This catch-all covers channel creation, string lookups and posting. A failure there only
        // costs the notification and leaves a log line.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Reusing the messaging service's channel id and name means the user's settings
                // for that channel apply to alarms as well.
                NotificationChannel notificationChannel = new NotificationChannel("defaultfreecryptogram", "Channel freecryptogram", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
                Intent intent2 = new Intent(c, LogoActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With the same target and request code 0 as the push path, this resolves to the
                // same PendingIntent, and FLAG_UPDATE_CURRENT keeps it current.
                PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The second setDefaults overwrites the first, leaving only DEFAULT_VIBRATE, with
                // the sound set through setSound. On O and later, the channel decides both.
                Notification notification = new NotificationCompat.Builder(c, "defaultfreecryptogram")
                        .setSmallIcon(R.drawable.bigstarter)
                        .setTicker(c.getString(R.string.app_name))
                        .setContentTitle(c.getString(R.string.app_name))
                        .setContentText("Time is up, you can keep winning.")
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .build();
                // Id 888 replaces any notification still shown from an earlier alarm or push
                // message.
                manager.notify(888, notification);
                Log.e("EDERCMF", "Finish1");
            } else {
                Intent intent2 = new Intent(c, LogoActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The "default" channel id has no effect below API 26.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c, "default")
                        .setSmallIcon(R.drawable.bigstarter)
                        .setTicker(c.getString(R.string.app_name))
                        .setContentTitle(c.getString(R.string.app_name))
                        .setContentText("Time is up, you can keep winning.")
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE);
                NotificationManagerCompat managerCompat = NotificationManagerCompat.from(c);
                // Id 1 is the pre-O counterpart of 888 and is shared with push notifications.
                managerCompat.notify(1, notificationBuilder.build());
                Log.e("EDERCMF", "Finish2");
            }
        } catch (Exception e) {
            // getMessage() can be null, in which case the log reads "Alarm Error: null".
            Log.e("EDERCMF", "Alarm Error: " + e.getMessage());
        }
    }
}
