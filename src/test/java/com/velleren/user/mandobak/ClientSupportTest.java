/*
 * Robolectric tests that drive MainActivity from its More tab into notifications, common
 * questions, suggestions and the work-with-us screen, and check both what each screen shows and
 * what the test backend stores. setUp starts TestSupport's backend and logs a client in. openMore
 * then builds a fresh activity and opens the More fragment, and every view helper reads the
 * activity field it sets. Several tests point the mandobak.server property at a port 1 address in
 * the middle of a flow and pop the fragment, so a failed request arrives after the screen is gone;
 * those tests pass as long as nothing throws.
 */
package com.velleren.user.mandobak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.fragments.CommonQuestions;
import com.velleren.user.mandobak.fragments.MoreFragment;
import com.velleren.user.mandobak.fragments.Notifications;
import com.velleren.user.mandobak.fragments.QuestionDetails;
import com.velleren.user.mandobak.fragments.Suggestions;
import com.velleren.user.mandobak.fragments.WorkMandobk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** What the More tab opens besides settings: notifications, support (questions, suggestions) and work with us. */
@RunWith(RobolectricTestRunner.class)
public class ClientSupportTest {

    /**
     * Application context from Robolectric, used for string lookups, the cache directory for
     * picked photos, and login.
     */
    private Context context;
    /**
     * Null until openMore runs, directly or through openSuggestions; text, shown and pickPhoto all
     * read views through it.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
        // Logs in with this phone and password before any activity exists; the suggestion test
        // later expects the stored client_id to be "1".
        TestSupport.login(context, "33001100", "secret1", false);
    }

    @Test
    public void notificationsListTheClientsOrderEvents() throws Exception {
        // The order is created and accepted through the APIs before the activity starts, so the
        // single notification row the list waits for already has its event.
        String order = acceptedOrder();
        openMore();
        activity.findViewById(R.id.notify).performClick();
        assertTrue(shown() instanceof Notifications);

        RecyclerView list = activity.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Your order was accepted #" + order, ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // With a row present, the empty-state message view must stay GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());

        // A failure that lands after the user went back.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The property stays at this address, so every request made after this line fails,
        // including the load the next click starts.
        System.setProperty("mandobak.server", "http://localhost:1/system/api/");
        activity.findViewById(R.id.notify).performClick();
        // Committing the transaction attaches Notifications so its request starts, and the
        // immediate pop removes it before the failure lands; the 500 ms idle lets that failure
        // arrive at a detached fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idleFor(500);
    }

    @Test
    public void aCommonQuestionOpensWithItsAnswer() {
        openMore();
        activity.findViewById(R.id.support_rel).performClick();
        // The 50 ms idle lets the support submenu attach before its common-questions row is
        // tapped.
        TestSupport.idleFor(50);
        activity.findViewById(R.id.about_rel).performClick();
        assertTrue(shown() instanceof CommonQuestions);
        assertEquals(context.getString(R.string.common_questions), text(R.id.toolbar_title1));
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Two rows must be bound; the second one's question and answer are then checked on
        // QuestionDetails.
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(1).performClick();
        assertTrue(shown() instanceof QuestionDetails);
        assertEquals("How do I top up my wallet?", text(R.id.question));
        assertEquals("Open More, tap Add amount and pay by card.", text(R.id.content));
    }

    @Test
    public void questionsLandingAfterTheUserLeftAreDropped() {
        openMore();
        activity.findViewById(R.id.support_rel).performClick();
        TestSupport.idleFor(50);
        // The list arrives, then a failure, each after the user went back.
        for (String server : new String[]{System.getProperty("mandobak.server"), "http://localhost:1/system/api/"}) {
            System.setProperty("mandobak.server", server);
            activity.findViewById(R.id.about_rel).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.getSupportFragmentManager().popBackStackImmediate();
            TestSupport.idleFor(500);
        }
    }

    @Test
    public void aSuggestionWithAPhotoReachesTheServer() throws Exception {
        // The orders row stores its suggestion as type "1"; the address row in
        // closeRemovesTheTappedPhoto gives type "2".
        Suggestions suggestions = openSuggestions(R.id.orders_rel);
        assertEquals(context.getString(R.string.orders_complaints), text(R.id.txt));
        File photo = pickPhoto(suggestions, "parcel");
        ((EditText) activity.findViewById(R.id.comment)).setText("The parcel arrived late");
        activity.findViewById(R.id.send).performClick();

        // The suggestion_sent toast marks the request as done; only then is the suggestions table
        // read.
        TestSupport.waitFor(() -> context.getString(R.string.suggestion_sent).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> stored = TestSupport.table("suggestions");
        assertEquals(1, stored.size());
        JsonObject suggestion = stored.get(0);
        assertEquals("1", suggestion.get("type").getAsString());
        assertEquals("1", suggestion.get("client_id").getAsString());
        assertEquals("The parcel arrived late", suggestion.get("message").getAsString());
        assertEquals(1, suggestion.getAsJsonArray("images").size());
        // The stored image is a URL; fetching it and comparing bytes with the local file shows the
        // photo's content was uploaded, not only its name.
        try (InputStream in = new URL(suggestion.getAsJsonArray("images").get(0).getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void closeRemovesTheTappedPhoto() throws Exception {
        Suggestions suggestions = openSuggestions(R.id.address_rel);
        assertEquals(context.getString(R.string.address_complaints), text(R.id.txt));
        pickPhoto(suggestions, "photo1");
        pickPhoto(suggestions, "photo2");

        RecyclerView photos = activity.findViewById(R.id.recycler);
        TestSupport.idleFor(50);
        // Row 0 holds photo1, the first picked; closing it must leave only photo2, which the
        // file-name check below confirms.
        photos.getChildAt(0).findViewById(R.id.close).performClick();
        TestSupport.idleFor(50);
        // The adapter's item count is checked, so the data behind the list lost the photo, not
        // only its view.
        assertEquals(1, photos.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.comment)).setText("Wrong block number");
        activity.findViewById(R.id.send).performClick();
        TestSupport.waitFor(() -> TestSupport.table("suggestions").size() == 1);
        JsonObject suggestion = TestSupport.table("suggestions").get(0);
        assertEquals("2", suggestion.get("type").getAsString());
        assertEquals(1, suggestion.getAsJsonArray("images").size());
        assertTrue(suggestion.getAsJsonArray("images").get(0).getAsString().endsWith("photo2.jpg"));
    }

    @Test
    public void anEmptySuggestionIsNotSent() throws Exception {
        openSuggestions(R.id.orders_rel);
        ((EditText) activity.findViewById(R.id.comment)).setText("  ");
        activity.findViewById(R.id.send).performClick();
        // A fixed idle instead of waitFor, because the expected outcome is that nothing happens.
        TestSupport.idleFor(200);

        assertEquals(context.getString(R.string.write_suggestion), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.table("suggestions").isEmpty());
    }

    @Test
    public void workWithUsTellsHowToJoinAndWhomToCall() {
        openMore();
        activity.findViewById(R.id.work_rel).performClick();
        assertTrue(shown() instanceof WorkMandobk);
        assertEquals(context.getString(R.string.work_with_us), text(R.id.toolbar_title1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.work_txt).getVisibility());
        // The contact details arrive asynchronously; once phone has its value, email is read
        // without waiting again.
        TestSupport.waitFor(() -> text(R.id.phone).equals("17000000"));
        assertEquals("support@example.com", text(R.id.email));
    }

    private void openMore() {
        // Each call builds a new MainActivity and replaces the field; the 100 ms idle lets the
        // first screen settle before icon4 opens More.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(100);
        activity.findViewById(R.id.icon4).performClick();
        assertTrue(shown() instanceof MoreFragment);
    }

    /**
     * row is a view id in the support submenu; the fragment it opens is cast to Suggestions, so a
     * row that opens anything else throws ClassCastException.
     */
    private Suggestions openSuggestions(int row) {
        openMore();
        activity.findViewById(R.id.support_rel).performClick();
        TestSupport.idleFor(50);
        activity.findViewById(row).performClick();
        return (Suggestions) shown();
    }

    /** Taps add photo and answers the picker with a file:// image. */
    private File pickPhoto(Suggestions suggestions, String name) throws Exception {
        // The bytes include the name, so two photos differ and a byte comparison shows which one
        // was uploaded.
        File photo = new File(context.getCacheDir(), name + ".jpg");
        Files.write(photo.toPath(), ("jpeg bytes of " + name).getBytes());
        activity.findViewById(R.id.add_image).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.idleFor(50);
        return photo;
    }

    /** An order of this client that driver 101 has accepted. */
    private String acceptedOrder() throws Exception {
        // The order is built through the client and driver APIs: two addresses, an order between
        // them, then driver 101 accepts it; the notification text must end with the returned id.
        Api_Service client = Config.getClient().create(Api_Service.class);
        String pickup = client.add_address(address("26.2235", "50.5876")).execute().body().getAddress().getId();
        String destination = client.add_address(address("26.2500", "50.6100")).execute().body().getAddress().getId();
        JsonObject order = new JsonObject();
        order.addProperty("client_id", "1");
        order.addProperty("pickup_id", pickup);
        order.addProperty("destination_id", destination);
        order.addProperty("payment_method", "1");
        order.addProperty("pay_for_order", "1");
        order.addProperty("order_name", "Documents");
        order.addProperty("lang", "en");
        String id = client.confirm_order(order).execute().body().getOrder_id();
        JsonObject accept = new JsonObject();
        accept.addProperty("order_id", id);
        accept.addProperty("mandoob_id", "101");
        accept.addProperty("lang", "en");
        Config.getClient().create(com.velleren.user.mandobak.mandoober.Api_Service.class).accept_order(accept).execute();
        return id;
    }

    /**
     * Address body for client "1"; the longitude goes under the key "lang".
     */
    private static JsonObject address(String lat, String lng) {
        JsonObject a = new JsonObject();
        a.addProperty("client_id", "1");
        a.addProperty("region_id", "1");
        a.addProperty("block", "301");
        a.addProperty("road", "12");
        a.addProperty("building", "5");
        a.addProperty("lat", lat);
        a.addProperty("lang", lng);
        return a;
    }

    /**
     * Idles 50 ms so a just-committed transaction is applied, then returns whatever fills
     * R.id.container, which may be null.
     */
    private Fragment shown() {
        TestSupport.idleFor(50);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
