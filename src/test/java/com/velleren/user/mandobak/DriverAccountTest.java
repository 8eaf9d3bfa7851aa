/*
 * Robolectric tests that drive the driver's More tab of DriverMainActivity against a backend
 * prepared by TestSupport.backend(), checking what the screens show against what the same API
 * returns. Each test first builds server data through the app's own Retrofit interfaces
 * (deliverOrder, ratings, statics). It then logs driver 101 in and opens More, taps views, and
 * asserts on the fragment in R.id.container, started intents, toasts, dialogs and
 * SharedPrefManager. openMore sets the shared controller and activity fields, so it must run
 * before current(), text(), openStatistic or filter. Replies arrive asynchronously, hence the
 * TestSupport.waitFor and idleFor calls after taps.
 */
package com.velleren.user.mandobak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velleren.user.mandobak.activities.Login_Activity;
import com.velleren.user.mandobak.activities.Payment;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.fragments.ClientSupport;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.velleren.user.mandobak.mandoober.fragments.About;
import com.velleren.user.mandobak.mandoober.fragments.Acceptance;
import com.velleren.user.mandobak.mandoober.fragments.DriverMore;
import com.velleren.user.mandobak.mandoober.fragments.Earnings;
import com.velleren.user.mandobak.mandoober.fragments.Edit_Profile;
import com.velleren.user.mandobak.mandoober.fragments.Mandoober_Rate;
import com.velleren.user.mandobak.mandoober.fragments.Notifications;
import com.velleren.user.mandobak.mandoober.fragments.Terms;
import com.velleren.user.mandobak.mandoober.fragments.Working_Hours;
import com.velleren.user.mandobak.mandoober.pojos.Statics_Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Base64;
import java.util.Locale;

/** The driver's More screen: wallet, statistics and earnings, notifications, support, settings, profile, logout. */
@RunWith(RobolectricTestRunner.class)
public class DriverAccountTest {

    /**
     * Bytes written to the cache as the picked gallery picture, and later compared byte for byte
     * with the file downloaded from the uploaded image URL.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private Context context;
    /**
     * Replaced on each openMore call; tests use it to pause, stop, resume or destroy the activity
     * while requests are in flight.
     */
    private ActivityController<DriverMainActivity> controller;
    private DriverMainActivity activity;

    @Before
    public void setUp() {
        // Runs before each test, ahead of every API call the test makes.
        TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void walletShowsTheBalanceAndTopsUpThroughPayment() throws Exception {
        deliverOrder("2");
        // The expected balance comes from the settings endpoint after the delivery, not from a
        // literal. It must be above zero so the wallet check cannot pass on an empty amount.
        String balance = driverApi().getSettings("101", "en").execute().body().getBalance();
        assertTrue(Double.parseDouble(balance) > 0);

        openMore();
        // Only the text after the last newline is checked; whatever precedes it on the balance
        // line is free.
        assertTrue(text(R.id.balance).endsWith("\n" + balance + " BHD"));

        activity.findViewById(R.id.add_amount).performClick();
        Dialog wallet = ShadowDialog.getLatestDialog();
        // The dialog counts as loaded once txt2 shows the benefit string; entering the amount
        // earlier could race its setup.
        TestSupport.waitFor(() -> ((TextView) wallet.findViewById(R.id.txt2)).getText().toString().equals(context.getString(R.string.benefit)));
        ((EditText) wallet.findViewById(R.id.amount)).setText(" 5 ");
        // The amount is typed with spaces around it, and the Payment intent carries "5", so it is
        // trimmed on the way.
        wallet.findViewById(R.id.debit).performClick();

        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
        assertEquals("5", payment.getStringExtra("total"));
        assertEquals("2", payment.getStringExtra("type"));
    }

    @Test
    public void statisticsShowAcceptanceRatingHoursAndTheWeek() throws Exception {
        String order = deliverOrder("1");
        JsonObject rate = new JsonObject();
        rate.addProperty("order_id", order);
        rate.addProperty("client_id", "1");
        rate.addProperty("mandoob_id", "101");
        rate.addProperty("rate", "4");
        rate.addProperty("type", "2");
        rate.addProperty("lang", "en");
        clientApi().add_rate(rate).execute();
        // Fetched after the rating, so the expected figures include it.
        Statics_Response expected = statics();
        String coin = " " + context.getString(R.string.coin);
        String orders = expected.getOrders() + " " + context.getString(R.string.order);

        openMore();
        openStatistic(R.id.acceptance_stat, Acceptance.class);
        // These two are fixed literals, while the other figures on these screens are compared with
        // the statics reply.
        assertEquals("100%", text(R.id.rate));
        assertEquals("1 " + context.getString(R.string.order), text(R.id.orders_no));
        assertEquals(expected.getCollectedCash() + coin, text(R.id.collected_money));
        // Guards against the equality above passing on a zero default; the delivery must have
        // produced collected cash.
        assertNotEquals("0.000", expected.getCollectedCash());

        activity.onBackPressed();
        openStatistic(R.id.rate_stat, Mandoober_Rate.class);
        // The rating is shown with one decimal and a percent sign, so a rate of 4 reads "4.0%".
        assertEquals("4.0%", text(R.id.rate));
        assertEquals(orders, text(R.id.orders_no));

        activity.onBackPressed();
        openStatistic(R.id.hours_stat, Working_Hours.class);
        assertEquals(expected.getWorkingHours(), text(R.id.rate));

        activity.onBackPressed();
        openStatistic(R.id.earnings_stat, Earnings.class);
        // Index 6 is the seventh and last weekly entry, shown in day7/value7. The only delivery
        // falls there, which is why value6 reads 0.
        Statics_Response.Days_earning today = expected.getWeeklyEraning().get(6);
        assertEquals(today.getDay_name(), text(R.id.day7));
        assertEquals(today.getTotal_pay() + coin, text(R.id.value7));
        assertNotEquals("0", today.getTotal_pay());
        assertEquals("0" + coin, text(R.id.value6));
    }

    @Test
    public void earningsAreFilteredByTwoDates() throws Exception {
        // Deliveries eight, three and one day ago: the first and the last fall on the same weekday.
        LocalDate today = LocalDate.now();
        String order = null;
        for (int daysAgo : new int[]{8, 3, 1}) {
            order = deliverOrder("2");
            // Rewrites the stored order's delivery date to noon that many days back; the test
            // relies on the earnings endpoint seeing this date.
            TestSupport.stored("orders", order).addProperty("delivered_at", today.minusDays(daysAgo) + " 12:00:00");
        }
        // Each order follows the same route and payment method, so one fee stands for all three.
        double fee = TestSupport.stored("orders", order).get("driver_fee").getAsDouble();
        String coin = " " + context.getString(R.string.coin);
        openMore();
        openStatistic(R.id.earnings_stat, Earnings.class);

        // The end date waits for the start date.
        activity.findViewById(R.id.j).performClick();
        // Tapping the end picker before a start date is chosen only shows this toast.
        assertEquals(context.getString(R.string.select_date_from), ShadowToast.getTextOfLatestToast());

        // Eight days: the last row, the weekday of the end, counts both deliveries on that weekday.
        filter(today.minusDays(8), today.minusDays(1), 3);
        // Rows end on the end date's weekday. The deliveries eight and one day ago share it, so
        // value7 is round(2 × fee); three days ago sits two rows up, in value5.
        TestSupport.waitFor(() -> text(R.id.value7).equals(Math.round(2 * fee) + coin));
        assertEquals(today.minusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), text(R.id.day7));
        assertEquals(Math.round(fee) + coin, text(R.id.value5));

        // One day: the delivery before the start counts no more.
        filter(today.minusDays(1), today.minusDays(1), 1);
        TestSupport.waitFor(() -> text(R.id.value7).equals(Math.round(fee) + coin));
        assertEquals("0" + coin, text(R.id.value5));
    }

    @Test
    public void editsTheProfileWithAPictureFromTheGallery() throws Exception {
        File picture = new File(context.getCacheDir(), "me.png");
        Files.write(picture.toPath(), PNG);

        openMore();
        activity.findViewById(R.id.settings_rel).performClick();
        // Gives the fragment transaction time to finish before the next tap looks up its view.
        TestSupport.idleFor(100);
        activity.findViewById(R.id.edit_profile).performClick();
        TestSupport.idleFor(100);
        assertTrue(current() instanceof Edit_Profile);
        // The name field starts with the driver's stored name.
        assertEquals("Yousef Driver", text(R.id.name));

        // The first tap asks for the storage permission, and the grant opens the gallery.
        activity.findViewById(R.id.upload).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ask.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // The permission is granted on the shadow application before the result reaches the
        // activity, so a later check by the app also sees it granted.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The chooser wraps an intent whose data is the external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // A gallery that answers with clip data, as multi-select pickers do.
        Intent picked = new Intent();
        // The result has no data URI, only one clip item, so the picture must be read from the
        // clip data.
        picked.setClipData(ClipData.newRawUri("picture", Uri.fromFile(picture)));
        // Delivers the result to the activity as the gallery's answer to the request above.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked);
        // Once allowed, a tap opens the same gallery straight away.
        activity.findViewById(R.id.upload).performClick();
        // No new permission request comes first: the chooser starts at once.
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        ((EditText) activity.findViewById(R.id.name)).setText("Yousef Saleh");
        activity.findViewById(R.id.continu).performClick();
        // Saving returns to the More screen once the update reply is handled.
        TestSupport.waitFor(() -> current() instanceof DriverMore);

        User_response.User stored = SharedPrefManager.getInstance(context).getUser();
        assertEquals("Yousef Saleh", stored.getName());
        // The image must now be a server URL under uploads/; the assertion message shows the
        // actual value on failure.
        assertTrue(stored.getImage(), stored.getImage().startsWith(Config.getBaseUrl() + "uploads/"));
        try (InputStream in = new URL(stored.getImage()).openStream()) {
            assertTrue(java.util.Arrays.equals(PNG, in.readAllBytes()));
        }
        // A fresh login returns the new name, so the change reached the server and not only local
        // storage.
        assertEquals("Yousef Saleh", TestSupport.login(context, "36001100", "drive1", true).getName());
    }

    @Test
    public void readsNotifications() throws Exception {
        // The delivered order yields the single notification the list waits for below.
        deliverOrder("1");
        openMore();
        activity.findViewById(R.id.notify).performClick();
        TestSupport.waitFor(() -> current() instanceof Notifications);
        RecyclerView list = current().requireView().findViewById(R.id.recycler);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        // Without a measure and layout pass the RecyclerView creates no child views and
        // getChildAt(0) returns null.
        list.layout(0, 0, 1000, 1000);
        assertEquals("New order", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void opensSupport() throws Exception {
        openMore();
        activity.findViewById(R.id.support_rel).performClick();
        TestSupport.idleFor(100);
        assertTrue(current() instanceof ClientSupport);
    }

    @Test
    public void readsAboutAndTermsFromTheSettings() throws Exception {
        openMore();
        activity.findViewById(R.id.settings_rel).performClick();
        TestSupport.idleFor(100);
        activity.findViewById(R.id.about).performClick();
        // About and Terms load their text from the server, so the test waits for both the screen
        // and its content.
        TestSupport.waitFor(() -> current() instanceof About
                && text(R.id.content).equals("We pick up and deliver your parcels across the country."));

        activity.onBackPressed();
        TestSupport.idleFor(100);
        activity.findViewById(R.id.terms_rel).performClick();
        TestSupport.waitFor(() -> current() instanceof Terms && text(R.id.content).startsWith("Orders are delivered by independent drivers."));
    }

    @Test
    public void repliesThatLandAfterTheDriverLeftCrashNothing() throws Exception {
        deliverOrder("1");
        openMore();
        openStatistic(R.id.earnings_stat, Earnings.class);
        AutoCompleteTextView from = activity.findViewById(R.id.from);
        TestSupport.waitFor(() -> from.getAdapter() != null);
        // Offline from here: the earnings and the notifications fail after the driver has left them.
        String server = System.getProperty("mandobak.server");
        // Later requests go to an unreachable address on port 1, so they fail while the screens
        // that sent them are already gone.
        System.setProperty("mandobak.server", "http://localhost:1/system/api/");
        activity.findViewById(R.id.h).performClick();
        // Choosing a start day sends the earnings request that fails after the screen is popped.
        choose(from, from.getAdapter().getItem(0).toString());
        // Leaves Earnings at once; idling then lets the failure arrive with no view to update.
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idleFor(300);
        activity.findViewById(R.id.notify).performClick();
        // Makes Notifications current immediately, so it is popped before its request fails.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(current() instanceof Notifications);
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.idleFor(300);
        assertTrue(current() instanceof DriverMore);

        // The statistics answer while the app is in the background, and show on return.
        System.setProperty("mandobak.server", server);
        activity.findViewById(R.id.acceptance_stat).performClick();
        // The activity is stopped while the statistics reply arrives; after resuming, the
        // Acceptance screen must be showing.
        controller.pause().stop();
        TestSupport.idleFor(300);
        controller.start().resume();
        TestSupport.waitFor(() -> current() instanceof Acceptance);
        activity.onBackPressed();

        // The about text answers after the app was closed.
        TestSupport.waitFor(() -> current() instanceof DriverMore);
        activity.findViewById(R.id.settings_rel).performClick();
        TestSupport.idleFor(100);
        activity.findViewById(R.id.about).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(current() instanceof About);
        // Destroys the activity with the About request pending; idling lets the reply land
        // afterwards, and the test passes only if nothing throws.
        controller.pause().stop().destroy();
        TestSupport.idleFor(300);
    }

    @Test
    public void logsOutAfterConfirming() throws Exception {
        openMore();
        activity.findViewById(R.id.logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(300);
        // Cancelling keeps the driver logged in and starts no activity.
        assertTrue(SharedPrefManager.getInstance(context).isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !SharedPrefManager.getInstance(context).isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        // The login screen must start with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logging in again reports online as 0, so logout also cleared the online flag on the
        // server.
        assertEquals(0, TestSupport.login(context, "36001100", "drive1", true).getOnline());
    }

    @Test
    public void statisticsOfflineShowTheNetworkError() throws Exception {
        openMore();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app shows networkerror, sends no request, and stays on More.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.acceptance_stat).performClick();
        TestSupport.idleFor(200);
        assertEquals(context.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof DriverMore);
    }

    // ---------------------------------------------------------------- helpers

    /** Client 1 orders from Manama to Riffa; driver 101 accepts, picks it up and delivers it: the real endpoints. */
    private String deliverOrder(String paymentMethod) throws Exception {
        JsonObject order = new JsonObject();
        order.addProperty("client_id", "1");
        order.addProperty("pickup_id", address("1", "26.2285", "50.5860"));
        order.addProperty("destination_id", address("3", "26.1300", "50.5550"));
        order.addProperty("payment_method", paymentMethod);
        order.addProperty("pay_for_order", "1");
        order.addProperty("amout_pay_for_order", "0");
        order.addProperty("order_name", "Documents");
        order.addProperty("instructions", "");
        order.addProperty("lang", "en");
        // The order id from confirm_order links the driver steps below.
        String id = clientApi().confirm_order(order).execute().body().getOrder_id();
        JsonObject step = new JsonObject();
        step.addProperty("order_id", id);
        step.addProperty("client_id", "1");
        step.addProperty("mandoob_id", "101");
        step.addProperty("lang", "en");
        // Accept, pick up and deliver run in this order, and each must report success before the
        // next.
        assertEquals(1, driverApi().accept_order(step).execute().body().getSuccess());
        assertEquals(1, driverApi().picked_up(step).execute().body().getSuccess());
        assertEquals(1, driverApi().drived_order(step).execute().body().getSuccess());
        return id;
    }

    private String address(String region, String lat, String lng) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("client_id", "1");
        a.addProperty("region_id", region);
        a.addProperty("block", "1");
        a.addProperty("road", "2");
        a.addProperty("building", "3");
        a.addProperty("flat_number", "");
        a.addProperty("delivery_instructions", "");
        a.addProperty("lat", lat);
        a.addProperty("lang", lng);
        a.addProperty("language", "en");
        // Returns the new address id, used as pickup or destination.
        return clientApi().add_address(a).execute().body().getAddress().getId();
    }

    /**
     * Driver 101's statistics, fetched the way the screens fetch them.
     */
    private Statics_Response statics() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("mandoob_id", "101");
        body.addProperty("lang", "en");
        return driverApi().get_statics(body).execute().body();
    }

    /** Logs the driver in, opens the app and its More tab, and waits for the wallet. */
    private void openMore() throws Exception {
        TestSupport.login(context, "36001100", "drive1", true);
        // setup() carries the activity through create, start and resume, so its views can be
        // clicked at once.
        controller = Robolectric.buildActivity(DriverMainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.icon4).performClick();
        // Waiting for the BHD suffix ensures the wallet reply has filled the balance.
        TestSupport.waitFor(() -> current() instanceof DriverMore && text(R.id.balance).endsWith(" BHD"));
    }

    /**
     * Waits for More first, since after a back press the tile may not be on screen yet.
     */
    private <T extends Fragment> T openStatistic(int tile, Class<T> screen) {
        TestSupport.waitFor(() -> current() instanceof DriverMore);
        activity.findViewById(tile).performClick();
        TestSupport.waitFor(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** Picks the start and end days as a driver would, the end among the days offered from the start on. */
    private void filter(LocalDate start, LocalDate end, int endDays) {
        AutoCompleteTextView from = activity.findViewById(R.id.from);
        TestSupport.waitFor(() -> from.getAdapter() != null);
        activity.findViewById(R.id.h).performClick();
        choose(from, start.toString());
        AutoCompleteTextView to = activity.findViewById(R.id.to);
        // Waiting for exactly endDays entries ensures the end list reflects the chosen start
        // before the end is picked.
        TestSupport.waitFor(() -> to.getAdapter() != null && to.getAdapter().getCount() == endDays);
        activity.findViewById(R.id.j).performClick();
        choose(to, end.toString());
    }

    /** Picks a day in the drop-down list as a tap on it would. */
    private static void choose(AutoCompleteTextView field, String day) {
        // Waits until the picker's tap has opened the drop-down. Selecting an entry and completing
        // it then acts like tapping it; a day not offered fails the test with an AssertionError.
        TestSupport.waitFor(field::isPopupShowing);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals(day)) {
                field.setListSelection(i);
                field.performCompletion();
                return;
            }
        }
        throw new AssertionError(day + " is not offered");
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        // requireView throws if the current fragment has no view yet.
        return ((TextView) current().requireView().findViewById(id)).getText().toString();
    }

    private Api_Service clientApi() {
        // The client and driver interfaces share the Retrofit client from Config.
        return Config.getClient().create(Api_Service.class);
    }

    private com.velleren.user.mandobak.mandoober.Api_Service driverApi() {
        return Config.getClient().create(com.velleren.user.mandobak.mandoober.Api_Service.class);
    }
}
