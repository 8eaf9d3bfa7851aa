package com.velleren.user.mandobak;

import static com.velleren.user.mandobak.DriverOrderTest.click;
import static com.velleren.user.mandobak.DriverOrderTest.findText;
import static com.velleren.user.mandobak.DriverOrderTest.json;
import static com.velleren.user.mandobak.DriverOrderTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.velleren.user.mandobak.mandoober.fragments.Chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The driver and the client of an accepted order talk: text and voice notes, both ways. */
@RunWith(RobolectricTestRunner.class)
public class DriverChatTest {

    Application app;
    DriverMainActivity activity;
    String orderId;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestSupport.login(app, "36001100", "drive1", true);
        orderId = DriverOrderTest.newOrder();
        post("accept-order.php", json("client_id", "1", "mandoob_id", "101", "order_id", orderId, "lang", "en"));
    }

    @Test
    public void chatsWithTheClientByText() throws Exception {
        clientSays("Is the parcel with you?");
        openChat();
        TestSupport.waitFor(() -> findText(messages(), "Is the parcel with you?") != null);
        assertTrue(TestSupport.visibleTexts(messages()).contains("Sara Ali"));

        ((EditText) activity.findViewById(R.id.comment)).setText("Picking it up now");
        click(activity.findViewById(R.id.send));

        TestSupport.waitFor(() -> findText(messages(), "Picking it up now") != null);
        JsonObject last = chats().get(1).getAsJsonObject();
        assertEquals("2", last.get("from_type").getAsString());
        assertEquals("1", last.get("message_type").getAsString());
        assertEquals("Picking it up now", last.get("message").getAsString());
    }

    @Test
    public void sendsTheFirstVoiceNoteAndPlaysTheClients() throws Exception {
        openChat();
        TestSupport.idleFor(300);

        // A tap shorter than a second leaves the recorder going (a device can't stop it that soon).
        View record = activity.findViewById(R.id.record);
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        TestSupport.idleFor(100);
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.timer)).getText().toString());

        // The driver holds the microphone for a second; the device's recorder writes the file.
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        TestSupport.waitFor(() -> "00:01".equals(((TextView) activity.findViewById(R.id.timer)).getText().toString()));
        Files.write(new File(app.getFilesDir(), "myrecording.MPEG_5").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        click(activity.findViewById(R.id.send));

        TestSupport.waitFor(() -> playButtons().size() == 1);
        JsonObject mine = chats().get(0).getAsJsonObject();
        assertEquals("2", mine.get("from_type").getAsString());
        assertEquals("2", mine.get("message_type").getAsString());

        String clientNote = DriverOrderTest.upload("add-chat-audio.php",
                new String[]{"from_type", "1", "client_id", "1", "order_id", orderId, "lang", "en", "audio", "note.MPEG_5"},
                new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}).get("file_path").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clientNote)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Messages load when the chat opens.
        activity.onBackPressed();
        TestSupport.idleFor(200);
        openChatFromTheList();
        TestSupport.waitFor(() -> playButtons().size() == 2);
        View clientsPlay = playButtons().get(1);
        assertTrue(TestSupport.visibleTexts((View) clientsPlay.getParent().getParent()).contains("Sara Ali"));

        click(clientsPlay);
        TestSupport.waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
        click(clientsPlay);
        assertFalse(players.get(0).isPlaying());
        assertEquals(1, players.size());
    }

    // ---------------------------------------------------------------- helpers

    void openChat() {
        activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        TestSupport.idleFor(300);
        openChatFromTheList();
    }

    /** Home → my orders → current orders → the order's chat. */
    void openChatFromTheList() {
        click(activity.findViewById(R.id.icon3));
        DriverOrderTest.openTab(activity, app.getString(R.string.current_orders));
        DriverOrderTest rows = new DriverOrderTest();
        rows.activity = activity;
        TestSupport.waitFor(() -> rows.orderRow(orderId) != null);
        click(rows.orderRow(orderId).findViewById(R.id.chat));
        TestSupport.waitFor(() -> rows.current() instanceof Chat && activity.findViewById(R.id.record) != null);
    }

    LinearLayout messages() {
        return activity.findViewById(R.id.scrollview).findViewById(R.id.container);
    }

    List<View> playButtons() {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < messages().getChildCount(); i++) {
            View play = messages().getChildAt(i).findViewById(R.id.play);
            if (play != null) {
                out.add(play);
            }
        }
        return out;
    }

    void clientSays(String message) throws Exception {
        post("add-chat.php", json("client_id", "1", "order_id", orderId, "from_type", "1", "message", message, "lang", "en"));
    }

    JsonArray chats() {
        return DriverOrderTest.get("get-chat.php?client_id=1&lang=en&order_id=" + orderId).getAsJsonArray("chats");
    }
}
