/*
 * Receives Firebase data messages and shows each supported type as a notification that opens the
 * driver or client main screen. onMessageReceived reads the "type" key and calls sendNotification
 * with the text, plus ids for chat. For order messages whose status is "3" it also stores the
 * order id in SharedPrefManager. sendNotification builds the intent, a PendingIntent, the channel
 * and the notification, then posts it under a fixed id.
 */
package com.velleren.user.mandobak;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
       Log.d(TAG, " Message Body: " + remoteMessage.getData());

        // Messages with an empty data map are only logged, and nothing is shown.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, " Message Body: " + remoteMessage.getData());
            // A data message without a "type" key throws here, because equals is called on null.
            // "New Order" and "order" are handled the same way.
            if (remoteMessage.getData().get("type").equals("New Order")) {
                String orderNotification = remoteMessage.getData().get("message");
                String type = remoteMessage.getData().get("type");
                sendNotification(orderNotification, type, "", "", getApplicationContext());
                if (remoteMessage.getData().get("order_status")!=null){
                    // Only status "3" stores the order id; other statuses just notify.
                    if (remoteMessage.getData().get("order_status").equals("3")){
                       SharedPrefManager.getInstance(getApplicationContext()).set_order(remoteMessage.getData().get("order_id"));
                    }
                }
            }

            if (remoteMessage.getData().get("type").equals("order")) {
                String orderNotification = remoteMessage.getData().get("message");
                String type = remoteMessage.getData().get("type");
                sendNotification(orderNotification, type, "", "", getApplicationContext());
                if (remoteMessage.getData().get("order_status")!=null){
                    if (remoteMessage.getData().get("order_status").equals("3")){
                        SharedPrefManager.getInstance(getApplicationContext()).set_order(remoteMessage.getData().get("order_id"));
                    }
                }
            }

            // Chat passes its order and client ids on so that the opened screen receives them as
            // extras. "message" passes empty strings, and any other type shows nothing.
            if (remoteMessage.getData().get("type").equals("chat")) {
                String orderNotification = remoteMessage.getData().get("message");
                String type = remoteMessage.getData().get("type");
                String order_id = remoteMessage.getData().get("order_id");
                String client_id = remoteMessage.getData().get("client_id");
                sendNotification(orderNotification, type, order_id, client_id, getApplicationContext());

            }
            if (remoteMessage.getData().get("type").equals("message")) {
                String orderNotification = remoteMessage.getData().get("message");
                String type = remoteMessage.getData().get("type");
                String order_id = "";
                String client_id = "";
                sendNotification(orderNotification, type, order_id, client_id, getApplicationContext());

            }
        }

    }


    public void sendNotification(String messageBody, String type, String order_id, String client_id, Context myContext) {
        Intent intent;
        // A driver account opens DriverMainActivity; everyone else opens MainActivity.
        if (SharedPrefManager.getInstance(myContext).isDriver()){
             intent= new Intent(myContext, DriverMainActivity.class);
        }else {
             intent= new Intent(myContext, MainActivity.class);
        }
        intent.putExtra("type", type);
        // The ids are added only for chat, so other types carry just the "type" extra.
        if (type.equals("chat")) {
            intent.putExtra("order_id", order_id);
            intent.putExtra("client_id", client_id);
        }


        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A differing request code keeps PendingIntents apart, so FLAG_UPDATE_CURRENT does not
        // rewrite the extras of an earlier notification's intent.
        int requestID = generateRandom();
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE; older
        // versions use a one-shot intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(myContext, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(myContext, requestID, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationManager notificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder below. Creating a channel
            // that already exists keeps its current settings.
            NotificationChannel chan = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(chan);
        }

        NotificationCompat.Builder mNotificationCompat = new NotificationCompat.Builder(myContext, "channel-01")
                .setSmallIcon(R.drawable.mainicon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setStyle(style)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(defaultSoundUri)
                .setLargeIcon(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.app_icon))
                .setContentIntent(pendingIntent);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(myContext);
        stackBuilder.addNextIntent(intent);
        // This replaces the content intent set in the builder chain, using the same request code
        // and flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            mNotificationCompat.setContentIntent(PendingIntent.getActivity(myContext, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            mNotificationCompat.setContentIntent(PendingIntent.getActivity(myContext, requestID, intent, PendingIntent.FLAG_ONE_SHOT));
        }
        // Every notification uses id 1, so a new one replaces any that is still showing.
        notificationManager.notify(1, mNotificationCompat.build());
    }

    public int generateRandom() {
        Random random = new Random();
        // nextInt(8999) returns 0 to 8998, so the result is 1000 to 9998.
        return random.nextInt(8999) + 1000;
    }


}
