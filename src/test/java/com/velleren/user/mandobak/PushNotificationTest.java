package com.velleren.user.mandobak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.fragments.Chat;
import com.velleren.user.mandobak.fragments.HomeFragment;
import com.velleren.user.mandobak.fragments.My_Orders;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A data message of each type posts a notification whose tap opens the right screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    Context context;

    @Before
    public void setUp() {
        TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void eachTypeOfPushOpensItsClientScreen() throws Exception {
        // Logs in as a client, with the driver flag false; the driver test below logs in with true
        // and expects DriverMainActivity instead.
        TestSupport.login(context, "33001100", "secret1", false);
        // Each row pairs a push type with the fragment expected on screen: both "New Order" and
        // "order" lead to My_Orders, and "message" leads to HomeFragment.
        String[][] pushes = {{"New Order", My_Orders.class.getName()}, {"order", My_Orders.class.getName()},
                {"chat", Chat.class.getName()}, {"message", HomeFragment.class.getName()}};
        for (String[] push : pushes) {
            Intent tap = receive(push(push[0]));

            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(push[0], tap.getStringExtra("type"));
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, tap).setup();
            MainActivity activity = screen.get();
            // Runs the main looper so that queued fragment transactions finish before the
            // container is read.
            TestSupport.idleFor(200);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // The push type is the failure message, so a failing row names itself.
            assertEquals(push[0], push[1], shown.getClass().getName());
            // push() always sends order_id 12 and client_id 1, so the chat row checks that they
            // reach both the tap intent and the fragment's arguments.
            if (push[0].equals("chat")) {
                assertEquals("12", tap.getStringExtra("order_id"));
                assertEquals("1", tap.getStringExtra("client_id"));
                assertEquals("12", shown.getArguments().getString("order_id"));
            }
            // Each screen is torn down before the next row starts its own.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aPushToADriverOpensTheDriverSide() throws Exception {
        TestSupport.login(context, "36001100", "drive1", true);
        Intent tap = receive(push("New Order"));

        assertEquals(DriverMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("New Order", tap.getStringExtra("type"));
    }

    private static RemoteMessage push(String type) {
        return new RemoteMessage.Builder("app@fcm.googleapis.com").addData("type", type).addData("message", "Hello " + type)
                .addData("order_id", "12").addData("client_id", "1").build();
    }

    /** Delivers the message and returns the intent that tapping the posted notification sends. */
    private Intent receive(RemoteMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop calls receive four times, so clearing first lets the count below see only this
        // message's notification.
        manager.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Reading the saved intent is only valid when the content intent starts an activity.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
