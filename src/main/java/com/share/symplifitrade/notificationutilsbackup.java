/*
 * Posts notifications. showNotificationMessage drops empty titles, sets clear-top and single-top
 * on the target intent, hands off to showNotification and then plays the app's raw resource named
 * notification. showNotification creates a high-importance channel on API 26 and later, adds a
 * share action carrying the title, body and a store link for one messaging package, and opens the
 * target intent through a TaskStackBuilder when tapped. Notification ids and share request codes
 * all come from one AtomicInteger counter, so they stay distinct within an instance.
 */
package com.share.symplifitrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

class notificationutilsbackup {
    /**
     * Starts at 0, so the first id is 1. incrementAndGet keeps ids distinct across threads, but
     * only for this instance.
     */
    private final AtomicInteger notificationId = new AtomicInteger(0);
    private Context mContext;
    public notificationutilsbackup(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Displays notification based on parameters
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        // A null or empty title means neither a notification nor a sound.
        if (TextUtils.isEmpty(title))
            return;

        // CLEAR_TOP with SINGLE_TOP reuses a running copy of the target activity and removes the
        // activities above it, rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        final Notification.Builder mBuilder = new Notification.Builder(mContext);

        showNotification(mContext, title, message, intent);

        // play notification sound
        playNotificationSound();
    }

    /**
     * Uses the older Notification.Builder. icon serves as the ticker's small icon and the large
     * icon, but the later setSmallIcon(R.drawable.logo) replaces the small icon. The content text
     * is blank, so the message appears only in the share text.
     */
    private void showSmallNotification( Notification.Builder mBuilder, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent) {
        try {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            inboxStyle.addLine(message);
            String textToShare = title + "\n\n" + message + "\n\nDownload our app:\nhttps://play.google.com/store/apps/details?id="+mContext.getPackageName();

            // The share intent is limited to one package with a text/plain body. Its PendingIntent
            // takes a fresh request code from getID, so FLAG_UPDATE_CURRENT does not rewrite the
            // extras of earlier share actions.
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");

            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT,textToShare);

            // intent for the WhatsApp share action
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, getID(), whatsappIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification1 =  mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText("")
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                    .addAction(R.drawable.whatsapp,
                            "WhatsApp",
                            contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .build();
            mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            mBuilder.setAutoCancel(true);

            NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fresh id per post means new notifications stack instead of replacing earlier ones.
            notifyMgr.notify(getID(), notification1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Playing notification sound
     */
    private void playNotificationSound() {
        try
        {
            // The android.resource scheme with the package name and raw/notification addresses a
            // bundled raw resource by type and name.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + mContext.getPackageName() + "/raw/notification");
            // getRingtone can return null for a Uri it cannot resolve. That case, like any
            // playback error, ends in the catch and is only logged.
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each call uses up one number, so showNotification takes two: one for the share request code
     * and one for the notification id.
     */
    private int getID() {
        return notificationId.incrementAndGet();
    }

    public void showNotification(Context context, String title, String body, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String textToShare = title + "\n\n" + body + "\n\nDownload our app:\nhttps://play.google.com/store/apps/details?id="+mContext.getPackageName();
        // The share text is title, body and store link separated by blank lines. Its PendingIntent
        // takes its own request code from getID, so each notification's share action keeps its own
        // text.
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");

        whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

        // intent for the WhatsApp share action
        PendingIntent contentIntent =  PendingIntent.getActivity(mContext, getID(), whatsappIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //ID for this notification, a new one each, so one push does not replace the last
        int notificationId = getID();
        //Channel ID
        String channelId = "channel-01";
        //Channel name (you can use this when viewing all apps notif)
        String channelName = "Channel Name";
        int importance =0;
        // Channels exist only from API 26 (O). Creating a channel with an existing id does not add
        // a duplicate, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName ,importance);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                //Title of notification
                .setContentTitle(title)
                .setContentText(body)
                .addAction(R.drawable.whatsapp,
                        "WhatsApp",
                        contentIntent)
                //icon of notification
                .setSmallIcon(R.drawable.logo);

        // The target intent is wrapped in a task stack for the tap action. Request code 0 is
        // shared by every call, so FLAG_UPDATE_CURRENT refreshes one PendingIntent with the latest
        // intent's extras.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT); // 0 - Request code

        mBuilder.setContentIntent(pendIntent);

        notificationManager.notify(notificationId, mBuilder.build());
    }

}
