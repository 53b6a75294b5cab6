/*
 * Builds and posts the update-available notification. showUpdateAvailableNotification first
 * registers the high-importance updater channel on Android O and later. It then creates two
 * pending intents: tapping the body opens the app's launch activity, and the action button fires
 * UpdaterLibrary.intentToUpdate. The body text is built from the stored latest version and the app
 * name. Notification id 0 is fixed, so each call replaces the notification that is already shown.
 */
package com.dalretor.unrar.unzip.extractfile.appupdater;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalretor.unrar.unzip.extractfile.R;

public class UpdaterDisplay {

  /**
   * Sets up a big-text style so long descriptions can expand, plays the default notification
   * sound, alerts only when the notification isn't already showing, and dismisses the notification
   * when it is tapped.
   */
  private static NotificationCompat.Builder getBaseNotification(Context context, PendingIntent pendingIntent, String title,
                                                                String text) {
    return new NotificationCompat.Builder(context, context.getString(R.string.updater_channel))
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
            .setSmallIcon(R.drawable.ic_stat_notify_rar)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setOnlyAlertOnce(true)
            .setAutoCancel(true);
  }

  private static void initNotificationChannel(Context context, NotificationManager notificationManager) {
    // Channels exist only from API 26. Creating a channel whose id already exists doesn't add a
    // second one, so calling this on every post is fine.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(context.getString(R.string.updater_channel),
              context.getString(R.string.updater_channel_name), NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
    }
  }


  public static void showUpdateAvailableNotification(Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    initNotificationChannel(context, notificationManager);
    PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0,
            context.getPackageManager().getLaunchIntentForPackage(UpdaterLibrary.getAppPackageName(context)), PendingIntent.FLAG_CANCEL_CURRENT);
    // FLAG_CANCEL_CURRENT cancels any matching pending intent before creating this one, so an
    // earlier one isn't reused.
    PendingIntent updatePendingIntent = PendingIntent.getActivity(context, 0,
            UpdaterLibrary.intentToUpdate(context), PendingIntent.FLAG_CANCEL_CURRENT);
    // String.format fills the resource's placeholders with the stored version first and the app
    // name second. If no version was ever stored, getLatestVersion supplies the default "version".
    String description = String.format(context.getResources().getString(R.string.updater_update_available_description_notification),
            UpdaterPref.getLatestVersion(context),UpdaterLibrary.getAppName(context));
    notificationManager.notify(0, getBaseNotification(context, mainPendingIntent,
            context.getResources().getString(R.string.updater_update_available), description)
            .addAction(R.drawable.ic_stat_notify_rar, context.getResources().getString(R.string.updater_btn_update),
                    updatePendingIntent)
            .build());
  }

}
