/*
 * Robolectric tests of a client following an order: the My Orders lists, order details with photo
 * zoom and cancel, live driver tracking on the map, text and voice chat, and the rating screen
 * opened by a delivery push. Each test first builds its order state through the client Api_Service
 * and the driver's Api_Service against the TestSupport backend, moving an order from confirmed to
 * accepted, picked up and delivered. It then opens MainActivity, works the screens, and reads
 * server state back through the same APIs. Failure cases point the mandobak.server property at a
 * bad path or at port 1 for one request, and several check that replies arriving after the user
 * left do not crash. waitForFragment and row poll through TestSupport.waitFor until the wanted
 * fragment or list row exists.
 */
package com.velleren.user.mandobak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.beans.Messages_Response;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.velleren.user.mandobak.fragments.Add_Rate;
import com.velleren.user.mandobak.fragments.Chat;
import com.velleren.user.mandobak.fragments.Current_Orders;
import com.velleren.user.mandobak.fragments.Detail;
import com.velleren.user.mandobak.fragments.My_Orders;
import com.velleren.user.mandobak.fragments.Past_Orders;
import com.velleren.user.mandobak.fragments.Track_Order;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import backend.Backend;

/** A client follows an order (lists, details, cancel, tracking, chat, rating). */
@RunWith(RobolectricTestRunner.class)
public class ClientTrackingTest {
    /**
     * Ids of the logged-in client and of the driver who accepts, picks up and delivers every order
     * made here.
     */
    static final String CLIENT = "1", DRIVER = "101";
    Application app;
    Api_Service api;
    /**
     * The driver-side Api_Service, built on the same Config client, so both interfaces reach the
     * same backend.
     */
    com.velleren.user.mandobak.mandoober.Api_Service driverApi;
    MainActivity activity;
    /**
     * Set only by openMyOrders; tests that build MainActivity themselves leave it null.
     */
    ActivityController<MainActivity> controller;
    /**
     * Kept so aServerWithTwoRatingQuestionsShowsBoth can edit the backend's seed through
     * reflection.
     */
    Backend backend;
    /**
     * Address ids created in setUp and used as pickup and destination of every order.
     */
    String pickup, destination;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login(app, "33001100", "secret1", false);
        api = Config.getClient().create(Api_Service.class);
        driverApi = Config.getClient().create(com.velleren.user.mandobak.mandoober.Api_Service.class);
        // The tracking test expects the pickup and destination markers at exactly these
        // coordinates.
        pickup = address(26.2285, 50.5860);
        destination = address(26.2572, 50.6119);
    }

    @After
    public void tearDown() {
        // The create listener and media info set in the voice test are static, so they are cleared
        // after each test.
        ShadowMediaPlayer.resetStaticState();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listsShowTheCurrentAndThePastOrders() throws Exception {
        // One order left pending and one driven to delivered, so each tab has a row to find.
        String pending = order();
        String delivered = deliveredOrder();

        openMyOrders();

        // row waits until the tab's list has bound this order, so no separate wait is needed.
        View current = row(Current_Orders.class, pending);
        assertEquals(app.getString(R.string.pending), text(current, R.id.order_status));
        assertEquals(app.getString(R.string.cash), text(current, R.id.payment));
        View past = row(Past_Orders.class, delivered);
        assertEquals(app.getString(R.string.deliverd), text(past, R.id.order_status));
    }

    @Test
    public void detailsShowTheOrderAndZoomItsPhoto() throws Exception {
        String id = order();
        // A wide photo: the zoom shows all of it, at its own size.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800 by 400 PNG, so the zoom can be checked for the photo's own size rather than a
        // scaled copy.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        // Posted straight to photoes-order.php as part image_1, outside the app, so the details
        // screen finds exactly one photo.
        upload("photoes-order.php", id, "image_1", "wide-photo.png", "image/png", png.toByteArray(), new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("order_id", id).addFormDataPart("lang", "en"));
        // The order is read back from the server to build the expected total text.
        Orders_Response.Order_Model model = api.get_Order_Details(id, "en").execute().body().getOrder().get(0);

        openMyOrders();
        row(Current_Orders.class, id).findViewById(R.id.details).performClick();
        Detail detail = (Detail) waitForFragment(Detail.class);
        View view = detail.getView();
        // The total filling in marks the end of the details request.
        TestSupport.waitFor(() -> text(view, R.id.total).length() > 0);

        assertTrue(text(view, R.id.picup_address).contains("Manama"));
        // The server's total is parsed as a float, printed with three decimals in English and
        // followed by a space and the coin string; a total of "2.5" must show "2.500" plus the
        // coin text.
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.3f", Float.parseFloat(model.getTotal())) + " " + app.getString(R.string.coin),
                text(view, R.id.total));
        RecyclerView photos = view.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.image).performClick();
        // Tapping the photo shows a PopupWindow; the latest one the application showed is the
        // zoom.
        PopupWindow zoom = shadowOf(app).getLatestPopupWindow();
        assertTrue(zoom.isShowing());
        PhotoView photo = zoom.getContentView().findViewById(R.id.zoom);
        // The image loads asynchronously, so its drawable is awaited before its size is read.
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        assertEquals(800, photo.getDrawable().getIntrinsicWidth());
        assertEquals(400, photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void cancellingAPendingOrderMovesItToThePastList() throws Exception {
        String id = order();

        openMyOrders();
        row(Current_Orders.class, id).findViewById(R.id.details).performClick();
        Detail detail = (Detail) waitForFragment(Detail.class);
        TestSupport.waitFor(() -> text(detail.getView(), R.id.total).length() > 0);
        // Cancel first asks for confirmation in a popup carrying sure_decline; the yes button
        // confirms.
        detail.getView().findViewById(R.id.cancel).performClick();
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.sure_decline), text(dialog.getContentView(), R.id.text));
        dialog.getContentView().findViewById(R.id.yes).performClick();

        // Back on My_Orders means the cancel finished; the server then holds status "4", which the
        // past list labels as refused.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof My_Orders);
        assertEquals("4", status(id));
        assertEquals(app.getString(R.string.refused), text(row(Past_Orders.class, id), R.id.order_status));
    }

    @Test
    public void theDriversMarkerFollowsTheDriversLocation() throws Exception {
        String id = acceptedOrder();
        // Clears any stored location for the driver, so only the positions this test writes reach
        // the map.
        FirebaseDatabase.getInstance().getReference().child("driver_locations").child(DRIVER).setValue(null);

        openMyOrders();
        row(Current_Orders.class, id).findViewById(R.id.track).performClick();
        Track_Order track = (Track_Order) waitForFragment(Track_Order.class);
        GoogleMap map = map(track.getView().findViewById(R.id.mapView));
        // Pickup and destination markers come first; the driver marker appears only once a
        // location is written.
        TestSupport.waitFor(() -> map.getMarkers().size() == 2);
        assertEquals(new LatLng(26.2285, 50.5860), marker(map, app.getString(R.string.pick_up_location)).getPosition());
        assertEquals(new LatLng(26.2572, 50.6119), marker(map, app.getString(R.string.destination)).getPosition());

        // Sets lat, lng and angle together; the driver marker takes the position and uses the
        // angle as its rotation.
        driverAt(26.2300, 50.5900, 45.0);
        TestSupport.waitFor(() -> map.getMarkers().size() == 3);
        Marker driver = marker(map, app.getString(R.string.mandoober));
        assertEquals(new LatLng(26.2300, 50.5900), driver.getPosition());
        assertEquals(45f, driver.getRotation(), 0.01);

        driverAt(26.2400, 50.6000, 90.0);
        // The second position moves the same Marker object, and the count stays at 3, so no extra
        // marker is added.
        TestSupport.waitFor(() -> driver.getPosition().equals(new LatLng(26.2400, 50.6000)));
        assertEquals(90f, driver.getRotation(), 0.01);
        assertEquals(3, map.getMarkers().size());

        // Once the screen is left, the driver's moves no longer reach it.
        activity.getSupportFragmentManager().popBackStack();
        // The view becomes null once the pop completes; a move written after that must leave the
        // marker at the last position it showed.
        TestSupport.waitFor(() -> track.getView() == null);
        driverAt(26.2500, 50.6100, 0.0);
        TestSupport.idleFor(200);
        assertEquals(new LatLng(26.2400, 50.6000), driver.getPosition());
    }

    @Test
    public void textChatWithTheDriverBothWaysStartingFromAnEmptyChat() throws Exception {
        String id = acceptedOrder();
        View chat = openChat(id);
        TestSupport.idleFor(200);
        // A freshly accepted order has no messages, so the no_messages text shows.
        assertTrue(TestSupport.visibleTexts(chat).contains(app.getString(R.string.no_messages)));

        EditText comment = chat.findViewById(R.id.comment);
        comment.setText("Please ring the bell");
        chat.findViewById(R.id.send).performClick();
        LinearLayout container = chat.findViewById(R.id.container);
        // The sent text appears as one row, the input is cleared, and the server stores it with
        // from_type "1", the client side.
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        assertEquals("Please ring the bell", text(container.getChildAt(0), R.id.text));
        assertFalse(TestSupport.visibleTexts(chat).contains(app.getString(R.string.no_messages)));
        assertEquals("", comment.getText().toString());
        List<Messages_Response.Messages_Model> held = chats(id);
        assertEquals(1, held.size());
        assertEquals("1", held.get(0).getFrom_type());

        // The driver answers; the chat shows it when opened again.
        JsonObject body = new JsonObject();
        // Posted through the driver API with from_type "2", then checked after the chat is left
        // and reopened.
        body.addProperty("client_id", CLIENT);
        body.addProperty("order_id", id);
        body.addProperty("from_type", "2");
        body.addProperty("message", "On my way to the pickup");
        body.addProperty("lang", "en");
        driverApi.send_message(body).execute();
        activity.onBackPressed();
        View again = openChat(id);
        TestSupport.waitFor(() -> TestSupport.visibleTexts(again).contains("On my way to the pickup"));
        // Driver rows carry the mandoober string, the driver's name in parentheses, and a colon.
        assertTrue(TestSupport.visibleTexts(again).contains(app.getString(R.string.mandoober) + " (Yousef Driver) :"));

        // The client sends and leaves before the reply lands.
        ((EditText) again.findViewById(R.id.comment)).setText("Thanks");
        again.findViewById(R.id.send).performClick();
        activity.onBackPressed();
        TestSupport.idleFor(300);
        // Three messages means the one sent just before leaving still reached the server after the
        // two earlier ones.
        assertEquals(3, chats(id).size());
    }

    @Test
    public void voiceNotesWithTheDriverBothWaysStartingFromAnEmptyChat() throws Exception {
        String id = acceptedOrder();
        // Granted up front so recording starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // As on a device, a call in the wrong state throws or moves the player to its error state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });

        // The client records a voice note in the empty chat and sends it.
        View chat = openChat(id);
        TestSupport.idleFor(200);
        assertTrue(TestSupport.visibleTexts(chat).contains(app.getString(R.string.no_messages)));
        View record = chat.findViewById(R.id.record);
        TextView timer = chat.findViewById(R.id.timer);
        // A tap too short to record starts nothing.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.comment).getVisibility());
        // A held press: the timer reaching "00:01" shows recording is running.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        TestSupport.waitFor(() -> "00:01".equals(timer.getText().toString()));
        // What the recorder writes on a device.
        Files.write(new File(Environment.getExternalStorageDirectory(), "myrecording.MPEG_4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        chat.findViewById(R.id.send).performClick();

        LinearLayout container = chat.findViewById(R.id.container);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        assertFalse(TestSupport.visibleTexts(chat).contains(app.getString(R.string.no_messages)));
        List<Messages_Response.Messages_Model> held = chats(id);
        assertEquals(1, held.size());
        assertEquals("1", held.get(0).getFrom_type());
        // The voice note is stored with a message_type other than "1".
        assertFalse("1".equals(held.get(0).getMessage_type()));

        // The driver answers with a voice note; the client comes back to the chat and plays it.
        upload("add-chat-audio.php", id, "audio", "myrecording.MPEG_4", "audio/mp4", new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("from_type", "2").addFormDataPart("client_id", CLIENT)
                .addFormDataPart("lang", "en").addFormDataPart("order_id", id));
        String url = chats(id).get(1).getMessage();
        // Gives the stored audio URL a 4000 ms duration, so a ShadowMediaPlayer given that source
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        activity.getSupportFragmentManager().popBackStack();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof My_Orders);
        // The activity is still set from the first openChat, so this reuses the same activity and
        // controller.
        View again = openChat(id);
        LinearLayout rows = again.findViewById(R.id.container);
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        ImageView play = rows.getChildAt(1).findViewById(R.id.play);
        // java.util.Timer names its threads "Timer-" plus a number; the count taken before playing
        // is the level that leaving the chat must return to.
        long timers = timerThreads();
        play.performClick();
        TestSupport.idleFor(100);

        // Exactly one player is created, it is playing, and the play icon has switched to pause.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(app.getDrawable(R.drawable.pause).getConstantState(), play.getDrawable().getConstantState());

        // Paused a second in, then played again, it goes on from there; leaving the chat ends its timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        play.performClick();
        play.performClick();
        TestSupport.idleFor(100);
        // After one second of playing, two taps pause and then resume; a position of at least 1000
        // ms shows playback resumed rather than restarted.
        assertTrue(players.get(0).getCurrentPositionRaw() >= 1000);
        // Stopped while the app is in the background, it plays again on return.
        controller.pause().resume();
        play.performClick();
        TestSupport.idleFor(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        activity.onBackPressed();
        TestSupport.waitFor(() -> timerThreads() <= timers);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowFileRecorder.class)
    public void chatFailuresAreShownAndLeaveTextSendable() throws Exception {
        String id = acceptedOrder();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View chat = openChat(id);
        TestSupport.idleFor(200);
        LinearLayout container = chat.findViewById(R.id.container);
        EditText comment = chat.findViewById(R.id.comment);
        View record = chat.findViewById(R.id.record);
        // server keeps the working URL so each failure can be undone later.
        String error = app.getString(R.string.errortryagain), server = System.getProperty("mandobak.server");

        // The server answers the text with an error status.
        System.setProperty("mandobak.server", server.replace("/system/api/", "/nope/"));
        comment.setText("Are you near?");
        chat.findViewById(R.id.send).performClick();
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, container.getChildCount());

        // The recording file cannot be written.
        File out = new File(Environment.getExternalStorageDirectory(), "myrecording.MPEG_4");
        // A directory at the recording path makes ShadowFileRecorder's open fail, so prepare
        // throws; mkdirs returning true also shows nothing was there before.
        assertTrue(out.mkdirs());
        ShadowToast.reset();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The failed start shows the error toast, leaves the comment field visible and keeps the
        // timer hidden.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, comment.getVisibility());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.timer).getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Removing the directory lets the next recording create its file.
        assertTrue(out.delete());

        // The upload gets an error status; afterwards send sends text again.
        ShadowToast.reset();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        TestSupport.waitFor(() -> "00:01".equals(text(chat, R.id.timer)));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Recording works this time, but the property still points at /nope/, so the upload fails
        // and shows the error toast.
        chat.findViewById(R.id.send).performClick();
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("mandobak.server", server);
        comment.setText("Are you near?");
        chat.findViewById(R.id.send).performClick();
        // With the server restored, the same text goes through as one row, so send went back to
        // sending text.
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        assertEquals("Are you near?", text(container.getChildAt(0), R.id.text));
    }

    @Test
    public void theClientRatesTheDeliveredOrderThePushNamed() throws Exception {
        String id = deliveredOrder();
        // The push names the delivered order; the MainActivity built next is expected to open
        // Add_Rate for it.
        push(id);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Add_Rate rate = (Add_Rate) waitForFragment(Add_Rate.class);
        View view = rate.getView();
        // Waits for the driver's name and the third question together, so the order and the
        // questions have both loaded.
        TestSupport.waitFor(() -> "Yousef Driver".equals(text(view, R.id.name)) && text(view, R.id.q3).length() > 0);
        assertEquals("Was the parcel in good condition?", text(view, R.id.q1));

        ((RatingBar) view.findViewById(R.id.add_rate)).setRating(4);
        view.findViewById(R.id.ch1).performClick();
        view.findViewById(R.id.confirm).performClick();

        TestSupport.waitFor(() -> !(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Add_Rate));
        // get_statics reports the driver's rate as 4.0, the only rating given, and the order saved
        // in SharedPrefManager is cleared.
        assertEquals(4.0, Double.parseDouble(driverRate()), 0.001);
        assertNull(SharedPrefManager.getInstance(app).get_order());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aDeliveredOrderOffersNoTrackingChatOrCancel() throws Exception {
        String id = deliveredOrder();

        openMyOrders();
        View past = row(Past_Orders.class, id);
        // The tracking and chat buttons are INVISIBLE rather than GONE, so the row keeps its
        // layout.
        assertEquals(View.INVISIBLE, past.findViewById(R.id.track).getVisibility());
        assertEquals(View.INVISIBLE, past.findViewById(R.id.chat).getVisibility());
        past.findViewById(R.id.details).performClick();
        Detail detail = (Detail) waitForFragment(Detail.class);
        TestSupport.waitFor(() -> text(detail.getView(), R.id.total).length() > 0);
        assertEquals(View.GONE, detail.getView().findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void aRecycledRowOffersTrackingAndChatForAnAcceptedOrder() throws Exception {
        String accepted = acceptedOrder();
        String pending = null;
        // Twelve pending orders after the accepted one, so the accepted order's row is found only
        // after scrolling.
        for (int i = 0; i < 12; i++) {
            pending = order();
        }

        openMyOrders();
        // The parent of a Current_Orders row is that tab's RecyclerView.
        RecyclerView list = (RecyclerView) row(Current_Orders.class, pending).getParent();
        // Scrolling to the end binds the accepted order to a row that showed a pending one.
        list.scrollBy(0, 100000);
        View row = row(Current_Orders.class, accepted);
        assertEquals(View.VISIBLE, row.findViewById(R.id.track).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat).getVisibility());
    }

    @Test
    public void cancellingBeforeTheOrderHasLoadedStillCancelsIt() throws Exception {
        String id = order();
        String server = System.getProperty("mandobak.server");

        openMyOrders();
        View row = row(Current_Orders.class, id);
        // Details open against the broken path, so the order never loads; the progress bar hiding
        // marks that failed load.
        System.setProperty("mandobak.server", server.replace("/system/api/", "/nope/"));
        row.findViewById(R.id.details).performClick();
        Detail detail = (Detail) waitForFragment(Detail.class);
        TestSupport.waitFor(() -> detail.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Restoring the server before the cancel lets the cancel itself succeed, giving status
        // "4".
        System.setProperty("mandobak.server", server);
        detail.getView().findViewById(R.id.cancel).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.yes).performClick();

        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof My_Orders);
        assertEquals("4", status(id));
    }

    @Test
    public void failuresLandingAfterTheUserLeftTheDetailsAreDropped() throws Exception {
        String id = order();
        String server = System.getProperty("mandobak.server");

        // The cancel fails after the user went back.
        openMyOrders();
        row(Current_Orders.class, id).findViewById(R.id.details).performClick();
        Detail detail = (Detail) waitForFragment(Detail.class);
        TestSupport.waitFor(() -> text(detail.getView(), R.id.total).length() > 0);
        // The cancel goes to port 1 and the screen is popped at once; the order keeps status "0"
        // and the late failure must not throw.
        System.setProperty("mandobak.server", "http://localhost:1/system/api/");
        detail.getView().findViewById(R.id.cancel).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.yes).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idleFor(500);
        assertEquals("0", status(id));

        // The order fails to load after the user went back.
        System.setProperty("mandobak.server", server);
        // icon2 reopens the orders tab with the working server so the row can be found.
        activity.findViewById(R.id.icon2).performClick();
        View row = row(Current_Orders.class, id);
        System.setProperty("mandobak.server", "http://localhost:1/system/api/");
        row.findViewById(R.id.details).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idleFor(500);
    }

    @Test
    public void aRatingWithoutStarsIsNotSent() throws Exception {
        String id = deliveredOrder();
        push(id);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Add_Rate rate = (Add_Rate) waitForFragment(Add_Rate.class);
        TestSupport.waitFor(() -> "Yousef Driver".equals(text(rate.getView(), R.id.name)));
        rate.getView().findViewById(R.id.confirm).performClick();
        TestSupport.idleFor(300);

        assertEquals(app.getString(R.string.add_rate), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Add_Rate);
        // Nothing was sent, so the driver's rate stays 0.
        assertEquals(0.0, Double.parseDouble(driverRate()), 0.001);
    }

    @Test
    public void aRatingIsNotSentBeforeTheOrderHasLoaded() throws Exception {
        push(deliveredOrder());
        String server = System.getProperty("mandobak.server");

        // Add_Rate's order request fails against /nope/; the progress bar hiding marks the end of
        // that attempt.
        System.setProperty("mandobak.server", server.replace("/system/api/", "/nope/"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = waitForFragment(Add_Rate.class).getView();
        TestSupport.waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        System.setProperty("mandobak.server", server);
        ((RatingBar) view.findViewById(R.id.add_rate)).setRating(4);
        view.findViewById(R.id.confirm).performClick();
        TestSupport.idleFor(300);

        // The networkerror toast appears instead of a request, and the rate stays 0.
        assertEquals(app.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, Double.parseDouble(driverRate()), 0.001);
    }

    @Test
    public void aRatingThatFailsAfterTheUserLeftIsDropped() throws Exception {
        push(deliveredOrder());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = waitForFragment(Add_Rate.class).getView();
        TestSupport.waitFor(() -> "Yousef Driver".equals(text(view, R.id.name)));
        ((RatingBar) view.findViewById(R.id.add_rate)).setRating(4);
        System.setProperty("mandobak.server", "http://localhost:1/system/api/");
        view.findViewById(R.id.confirm).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idleFor(500);
        assertEquals(0.0, Double.parseDouble(driverRate()), 0.001);
    }

    @Test
    public void aServerWithTwoRatingQuestionsShowsBoth() throws Exception {
        // Reflection reaches the backend's private seed and removes the third rating question
        // before the push, so the screen gets two questions.
        Field seed = Backend.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JsonObject) seed.get(backend)).getAsJsonArray("rating_questions").remove(2);
        push(deliveredOrder());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = waitForFragment(Add_Rate.class).getView();
        TestSupport.waitFor(() -> text(view, R.id.q2).length() > 0);
        assertEquals("Was the driver wearing the vest?", text(view, R.id.q2));
    }

    // ------------------------------------------------------------------ helpers

    String address(double lat, double lng) throws Exception {
        // Creates an address for the client and returns the id the server gave it; longitude goes
        // under "lang" and the language under "language".
        JsonObject body = new JsonObject();
        body.addProperty("client_id", CLIENT);
        body.addProperty("region_id", "1");
        body.addProperty("block", "305");
        body.addProperty("road", "12");
        body.addProperty("building", "7");
        body.addProperty("flat_number", "2");
        body.addProperty("delivery_instructions", "");
        body.addProperty("lat", String.valueOf(lat));
        body.addProperty("lang", String.valueOf(lng));
        body.addProperty("language", "en");
        return api.add_address(body).execute().body().getAddress().getId();
    }

    String order() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("client_id", CLIENT);
        body.addProperty("pickup_id", pickup);
        body.addProperty("destination_id", destination);
        body.addProperty("payment_method", "1");
        body.addProperty("pay_for_order", "1");
        body.addProperty("order_name", "Documents");
        body.addProperty("instructions", "Handle with care");
        body.addProperty("lang", "en");
        Orders_Response reply = api.confirm_order(body).execute().body();
        // The server's message is the failure text if success is not 1.
        assertEquals(reply.getMessage(), 1, reply.getSuccess());
        return reply.getOrder_id();
    }

    String acceptedOrder() throws Exception {
        String id = order();
        // The driver accepts the order; the reply must report success 1.
        assertEquals(1, driverApi.accept_order(step(id)).execute().body().getSuccess());
        return id;
    }

    String deliveredOrder() throws Exception {
        // Moves an accepted order through picked_up and drived_order, each of which must report
        // success 1.
        String id = acceptedOrder();
        assertEquals(1, driverApi.picked_up(step(id)).execute().body().getSuccess());
        assertEquals(1, driverApi.drived_order(step(id)).execute().body().getSuccess());
        return id;
    }

    /**
     * Body for every driver step: the order, this driver, and English.
     */
    JsonObject step(String id) {
        JsonObject body = new JsonObject();
        body.addProperty("order_id", id);
        body.addProperty("mandoob_id", DRIVER);
        body.addProperty("lang", "en");
        return body;
    }

    String status(String id) throws Exception {
        // Status of the first order in the details reply, as a string such as "0" or "4".
        return api.get_Order_Details(id, "en").execute().body().getOrder().get(0).getStatus();
    }

    List<Messages_Response.Messages_Model> chats(String id) throws Exception {
        return api.get_messages(CLIENT, id, "en").execute().body().getChats();
    }

    String driverRate() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("mandoob_id", DRIVER);
        body.addProperty("lang", "en");
        return driverApi.get_statics(body).execute().body().getRate();
    }

    /** As on a device, the recorder opens its output file in prepare, and fails when it cannot. */
    @Implements(MediaRecorder.class)
    public static class ShadowFileRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            try {
                // Opening and closing the path in rw mode creates the file, or throws when the
                // path is a directory or cannot be written; only then does the shadow's own
                // prepare run.
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                ShadowFileRecorder.<RuntimeException>rethrow(e);
            }
            super.prepare();
        }

        /** Throws the IOException that MediaRecorder.prepare declares and this override cannot. */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> void rethrow(Throwable e) throws T {
            // The cast to T is unchecked and erased, so the IOException escapes unchanged while
            // the compiler sees a RuntimeException.
            throw (T) e;
        }
    }

    static long timerThreads() {
        // Counts live threads named like java.util.Timer's, so a test can check that timers end.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    void upload(String php, String order, String part, String name, String type, MultipartBody.Builder form) throws Exception {
        // Uploads the same fixed bytes used for the client's recording.
        upload(php, order, part, name, type, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, form);
    }

    void upload(String php, String order, String part, String name, String type, byte[] bytes, MultipartBody.Builder form) throws Exception {
        // Posts a multipart form straight to the backend with OkHttp, outside the app's client;
        // the reply must contain "success":1.
        form.addFormDataPart(part, name, RequestBody.create(bytes, MediaType.get(type)));
        Request request = new Request.Builder().url(Config.getBaseUrl() + php).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"success\":1"));
        }
    }

    /** The "order" push for a delivered order, as the server sends it. */
    void push(String id) {
        // Creates the messaging service through Robolectric and calls onMessageReceived directly
        // with type order, status "3" and the order id.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("client@fcm").addData("type", "order")
                .addData("order_status", "3").addData("order_id", id).addData("message", "Your order was delivered").build());
    }

    /** Writes the driver's position as the driver's Map does. */
    void driverAt(double lat, double lng, double angle) {
        // All three paths go in one updateChildren call, so lat, lng and angle change in a single
        // write; the longitude is stored under driver_lang.
        Map<String, Object> update = new HashMap<>();
        update.put("driver_locations/" + DRIVER + "/driver_lang", lng);
        update.put("driver_locations/" + DRIVER + "/driver_lat", lat);
        update.put("driver_locations/" + DRIVER + "/angle", angle);
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
    }

    void openMyOrders() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The 100 ms idle lets the first screen settle before icon2 opens My Orders.
        TestSupport.idleFor(100);
        activity.findViewById(R.id.icon2).performClick();
        waitForFragment(My_Orders.class);
    }

    View openChat(String id) {
        // A test that reopens the chat keeps the current activity, so its controller and orders
        // list stay the same.
        if (activity == null) {
            openMyOrders();
        }
        row(Current_Orders.class, id).findViewById(R.id.chat).performClick();
        return waitForFragment(Chat.class).getView();
    }

    Fragment waitForFragment(Class<? extends Fragment> type) {
        // Waits until the container holds the wanted type and that fragment has a view.
        TestSupport.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return type.isInstance(f) && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The row of the order in the My_Orders tab of that type, once its list has landed. */
    View row(Class<? extends Past_Orders> tab, String id) {
        // A one-element array lets the lambda hand the found row back.
        View[] found = new View[1];
        TestSupport.waitFor(() -> {
            Fragment orders = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (!(orders instanceof My_Orders)) {
                return false;
            }
            for (Fragment page : orders.getChildFragmentManager().getFragments()) {
                // Compares exact classes because Current_Orders is passed as a Past_Orders
                // subtype, so an instanceof test would match both tabs; only rows currently bound
                // are searched.
                if (page.getClass() == tab && page.getView() != null) {
                    RecyclerView list = page.getView().findViewById(R.id.recycler);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (id.equals(text(list.getChildAt(i), R.id.order_num))) {
                            found[0] = list.getChildAt(i);
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback, so the test waits until it has been delivered.
        view.getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // Fails with the missing title when no marker carries it.
        throw new AssertionError("no marker " + title);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
