/*
 * Robolectric tests that walk a signed-in client through placing an order, from choosing pickup
 * and destination on the map or among saved addresses to payment and confirmation, plus the
 * address list and the refusal and error branches. setUp prepares the backend, signs in and builds
 * one MainActivity that every test drives. Each screen is reached with top(), which waits until
 * R.id.container holds a fragment of the wanted type with its view created. Outcomes are checked
 * on screen and on the server, through an Api_Service whose calls run synchronously with
 * execute(). Photos come from a gallery result carrying file URIs or from a camera result written
 * into the file the app chose, after permission answers the test plays itself.
 */
package com.velleren.user.mandobak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.activities.Payment;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.beans.DistanceResponse;
import com.velleren.user.mandobak.beans.Fees_Response;
import com.velleren.user.mandobak.beans.Order_pref;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.velleren.user.mandobak.fragments.AddOrderDetails;
import com.velleren.user.mandobak.fragments.AddPickUpAddress;
import com.velleren.user.mandobak.fragments.Add_Address;
import com.velleren.user.mandobak.fragments.Complete_Order;
import com.velleren.user.mandobak.fragments.ConfirmOrderFragment;
import com.velleren.user.mandobak.fragments.My_address;
import com.velleren.user.mandobak.fragments.PaymentFragment;
import com.velleren.user.mandobak.fragments.Pick_location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** A client places an order – addresses on the map or saved, distance and charge, photos, payment. */
@RunWith(RobolectricTestRunner.class)
public class ClientOrderTest {

    private Application app;
    /**
     * Server id of the signed-in client, needed by every address and order call below.
     */
    private String client;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        client = TestSupport.login(app, "33001100", "secret1", false).getId();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity attach its first fragment before any click.
        TestSupport.idleFor(100);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void newClientSavesPickupOnMapPicksSavedDestinationAndPlacesOrderWithTwoPhotos() throws Exception {
        // The destination is saved straight through the API, so only the pickup goes through the
        // map form; the des_address assertion shows it lands at row 0 of the saved list.
        String dest = savePlace("2", "26.2500", "50.6100");
        click(activity.findViewById(R.id.new_order));
        AddPickUpAddress pickupStep = top(AddPickUpAddress.class);

        click(pickupStep.getView().findViewById(R.id.new_order));
        Pick_location pick = top(Pick_location.class);
        // The address form stays hidden until a point is tapped on the map.
        assertEquals(View.GONE, pick.getView().findViewById(R.id.form).getVisibility());
        tapMap(pick, new LatLng(26.2200, 50.5800));
        assertEquals(View.VISIBLE, pick.getView().findViewById(R.id.form).getVisibility());
        fillForm(pick.getView(), "Manama", "12");
        click(pick.getView().findViewById(R.id.save));
        AddPickUpAddress destStep = top(AddPickUpAddress.class);
        // Saving the pickup brings the same step back, now asking for the destination in txt4.
        assertEquals(app.getString(R.string.enter_des), text(destStep.getView(), R.id.txt4));

        click(destStep.getView().findViewById(R.id.saved));
        My_address saved = top(My_address.class);
        clickRow(saved.getView().findViewById(R.id.recycler), 0);
        AddOrderDetails details = top(AddOrderDetails.class);
        assertEquals(dest, details.getArguments().getString("des_address"));
        // Distance and cost are asked from the server with the same two ids, so the test holds no
        // fixed numbers.
        DistanceResponse expected = api().calculateDistance(client, "en", details.getArguments().getString("pick_up_address"), dest).execute().body();
        // The charge text comes from an asynchronous reply, so any text is waited for first.
        TestSupport.waitFor(() -> text(details.getView(), R.id.charge).length() > 0);
        assertEquals("The Total distance for your order is " + expected.getDistance() + " KM and the total cost is "
                + expected.getCharge_cost() + " BHD", text(details.getView(), R.id.charge));

        click(details.getView().findViewById(R.id.new_order));
        Complete_Order complete = top(Complete_Order.class);
        // An 800 by 400 PNG is drawn with ImageIO so the zoom check later can compare the decoded
        // size; image() writes the second file.
        File wide = new File(app.getCacheDir(), "wide.png");
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", wide);
        pickFromGallery(complete, wide, image("two.jpg"));
        assertEquals(2, ((RecyclerView) complete.getView().findViewById(R.id.recycler)).getAdapter().getItemCount());
        ((EditText) complete.getView().findViewById(R.id.name)).setText("Flowers");
        TestSupport.idleFor(300);
        click(complete.getView().findViewById(R.id.continu));

        PaymentFragment payment = top(PaymentFragment.class);
        // Payment methods load from the server; the first row reading Cash means they have
        // arrived.
        TestSupport.waitFor(() -> text(payment.getView(), R.id.txt1).equals("Cash"));
        click(payment.getView().findViewById(R.id.cash));
        ConfirmOrderFragment confirm = top(ConfirmOrderFragment.class);
        assertEquals("Flowers", text(confirm.getView(), R.id.order_name));
        GoogleMap pickupMap = map(confirm.getView().findViewById(R.id.mapView));
        TestSupport.waitFor(() -> pickupMap.getMarkers().size() == 1);
        // The tapped LatLng(26.2200, 50.5800) holds the same doubles as 26.22, 50.58, so the
        // pickup marker must sit exactly at the tapped point.
        assertEquals(new LatLng(26.22, 50.58), pickupMap.getMarkers().get(0).getPosition());
        GoogleMap destinationMap = map(confirm.getView().findViewById(R.id.mapView1));
        TestSupport.waitFor(() -> destinationMap.getMarkers().size() == 1);
        // The destination marker sits at the coordinates savePlace sent as strings.
        assertEquals(new LatLng(26.25, 50.61), destinationMap.getMarkers().get(0).getPosition());
        Fees_Response fees = api().get_fees(details.getArguments().getString("pick_up_address"), dest, "0", "en").execute().body();
        // Both amounts are parsed and printed with three decimals in an English locale, so a fee
        // of 2.5 must show as 2.500 BHD.
        assertEquals(String.format(Locale.ENGLISH, "%.3f BHD", Float.parseFloat(fees.getTotal_money())), text(confirm.getView(), R.id.total));
        assertEquals(String.format(Locale.ENGLISH, "%.3f BHD", Float.parseFloat(fees.getFees())), text(confirm.getView(), R.id.delivery_fees));
        // The wide photo's zoom shows all of it, at its own size.
        RecyclerView photos = confirm.getView().findViewById(R.id.recycler);
        // Forces measure and layout so the first photo row exists as a child.
        layout(photos);
        click(photos.getChildAt(0).findViewById(R.id.image));
        PhotoView zoom = popup().getContentView().findViewById(R.id.zoom);
        TestSupport.waitFor(() -> zoom.getDrawable() != null);
        // An intrinsic size of 800 by 400 shows the image was decoded whole, at its own size.
        assertEquals(800, zoom.getDrawable().getIntrinsicWidth());
        assertEquals(400, zoom.getDrawable().getIntrinsicHeight());
        popup().dismiss();

        click(confirm.getView().findViewById(R.id.continu));
        // A successful cash order shows a dialog, and exactly one dialog may be shown.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The order is listed before both photos are attached, so the test waits until the server
        // reports two images.
        TestSupport.waitFor(() -> currentOrders().get(0).getOrder_images().size() == 2);
        Orders_Response.Order_Model held = currentOrders().get(0);
        // Cash is stored as payment method 1; the debit test below expects 2.
        assertEquals("1", held.getPayment_method());
        assertEquals("Flowers", held.getInstructions());

        // my_orders starts MainActivity with type=order, whose list must show the new order's id.
        click(popup.findViewById(R.id.my_orders));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("order", next.getStringExtra("type"));
        MainActivity orders = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitFor(() -> TestSupport.visibleTexts(orders.findViewById(R.id.container)).contains(held.getId()));
    }

    @Test
    public void savedAddressesArePickedAsPickupAndThenDestination() throws Exception {
        // The list keeps addresses in saving order, so row 1 below is the second one, taken as
        // pickup, and row 0 later becomes the destination.
        String first = savePlace("1", "26.22", "50.58");
        String second = savePlace("3", "26.13", "50.55");
        click(activity.findViewById(R.id.new_order));
        click(top(AddPickUpAddress.class).getView().findViewById(R.id.saved));
        clickRow(top(My_address.class).getView().findViewById(R.id.recycler), 1);

        AddPickUpAddress destStep = top(AddPickUpAddress.class);
        assertEquals(second, destStep.getArguments().getString("pick_up_address"));
        click(destStep.getView().findViewById(R.id.saved));
        clickRow(top(My_address.class).getView().findViewById(R.id.recycler), 0);

        AddOrderDetails details = top(AddOrderDetails.class);
        assertEquals(second, details.getArguments().getString("pick_up_address"));
        assertEquals(first, details.getArguments().getString("des_address"));
    }

    @Test
    public void myAddressAddsEditsAndDeletesAnAddress() throws Exception {
        // icon4 opens the More tab, whose address_rel row leads to My_address; with nothing saved
        // it shows its empty message.
        click(activity.findViewById(R.id.icon4));
        TestSupport.idleFor(100);
        click(activity.findViewById(R.id.address_rel));
        My_address list = top(My_address.class);
        TestSupport.waitFor(() -> list.getView().findViewById(R.id.message).getVisibility() == View.VISIBLE);

        click(list.getView().findViewById(R.id.add));
        Pick_location pick = top(Pick_location.class);
        tapMap(pick, new LatLng(26.2, 50.6));
        fillForm(pick.getView(), "Muharraq", "3");
        click(pick.getView().findViewById(R.id.save));
        My_address back = top(My_address.class);
        RecyclerView rows = back.getView().findViewById(R.id.recycler);
        // After saving, My_address is shown again and fetches afresh; exactly one row must arrive.
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals(1, places().size());

        // Passing R.id.edit clicks that button inside row 0 rather than the row itself.
        clickRow(rows, 0, R.id.edit);
        Add_Address edit = top(Add_Address.class);
        EditText block = edit.getView().findViewById(R.id.block);
        assertEquals("3", block.getText().toString());
        block.setText("30");
        click(edit.getView().findViewById(R.id.save));
        My_address afterEdit = top(My_address.class);
        RecyclerView editedRows = afterEdit.getView().findViewById(R.id.recycler);
        TestSupport.waitFor(() -> editedRows.getAdapter() != null && editedRows.getAdapter().getItemCount() == 1);
        // Only the block changed, from 3 to 30; the region name is kept.
        assertEquals("30", places().get(0).getBlock());
        assertEquals("Muharraq", places().get(0).getRegion_name());

        // Deleting the only row empties the list, brings back the message and removes the address
        // on the server.
        clickRow(editedRows, 0, R.id.delete);
        TestSupport.waitFor(() -> editedRows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, afterEdit.getView().findViewById(R.id.message).getVisibility());
        assertTrue(places().isEmpty());
    }

    // ---------------------------------------------------------------- rules and branches

    @Test
    public void orderWithoutNameIsRefused() throws Exception {
        // Starts directly at AddOrderDetails with two fresh addresses, skipping the map.
        AddOrderDetails details = openOrderDetails(savePlace("1", "26.22", "50.58"), savePlace("2", "26.25", "50.61"));
        click(details.getView().findViewById(R.id.new_order));
        Complete_Order complete = top(Complete_Order.class);

        click(complete.getView().findViewById(R.id.continu));
        assertEquals("Please complete required data", ShadowToast.getTextOfLatestToast());
        // top(Fragment.class) accepts any fragment; the refusal must leave Complete_Order in
        // place.
        assertTrue(top(Fragment.class) instanceof Complete_Order);
    }

    @Test
    public void addressFormWithoutRegionIsNotSaved() throws Exception {
        click(activity.findViewById(R.id.new_order));
        click(top(AddPickUpAddress.class).getView().findViewById(R.id.new_order));
        Pick_location pick = top(Pick_location.class);
        tapMap(pick, new LatLng(26.1, 50.5));

        click(pick.getView().findViewById(R.id.save));
        TestSupport.idleFor(200);
        // A tapped point with no region gives the complete_data toast, and nothing reaches the
        // server.
        assertEquals(app.getString(R.string.complete_data), ShadowToast.getTextOfLatestToast());
        assertTrue(places().isEmpty());
    }

    @Test
    public void debitOrderGoesToPaymentWithItsIdAndTotal() throws Exception {
        ConfirmOrderFragment confirm = toConfirm(R.id.debit, "Books");
        click(confirm.getView().findViewById(R.id.continu));
        // The order is created on the server first; the extra idle lets the Payment start be
        // recorded.
        TestSupport.waitFor(() -> !currentOrders().isEmpty());
        TestSupport.idleFor(100);

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Payment.class.getName(), pay.getComponent().getClassName());
        Orders_Response.Order_Model held = currentOrders().get(0);
        assertEquals("2", held.getPayment_method());
        // The intent carries the new order's id, its total as get_fees returns it for the order's
        // own pickup and destination ids, and type 1.
        assertEquals(held.getId(), pay.getStringExtra("order_id"));
        assertEquals(api().get_fees(held.getPickup_info().get(0).getId(), held.getDestinati_info().get(0).getId(), "0", "en")
                .execute().body().getTotal_money(), pay.getStringExtra("total"));
        assertEquals("1", pay.getStringExtra("type"));
    }

    @Test
    public void refusedOrderShowsTheServerMessageAndNoPopup() throws Exception {
        // The fresh client's wallet cannot cover the order, so the server refuses it with its own
        // message.
        ConfirmOrderFragment confirm = toConfirm(R.id.wallet, "Keys");
        click(confirm.getView().findViewById(R.id.continu));
        TestSupport.waitFor(() -> "Your wallet balance is not enough".equals(ShadowToast.getTextOfLatestToast()));

        // A refusal shows no dialog, creates no order and leaves continue enabled for another try.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(currentOrders().isEmpty());
        assertTrue(confirm.getView().findViewById(R.id.continu).isEnabled());
    }

    @Test
    public void confirmThatFailsLeavesContinueUsableAndSaysSo() throws Exception {
        ConfirmOrderFragment confirm = toConfirm(R.id.cash, "Lamp", image("one.jpg"));
        View continu = confirm.getView().findViewById(R.id.continu);
        View spinner = confirm.getView().findViewById(R.id.progressBar);
        // The current network is kept so it can be put back afterwards.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means no connection: the toast comes at once and continue stays
        // enabled.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(continu);
        assertEquals(app.getString(R.string.networkerror), ShadowToast.getTextOfLatestToast());
        assertTrue(continu.isEnabled());
        shadowOf(cm).setActiveNetworkInfo(online);

        // An error status: no body.
        String server = System.getProperty("mandobak.server");
        // Swapping /system/api/ for /nope/ sends requests to a path the server answers with an
        // error; the test relies on the base URL being read again for this click.
        System.setProperty("mandobak.server", server.replace("/system/api/", "/nope/"));
        click(continu);
        // Continue comes back enabled once the failed call ends, with the spinner hidden and
        // errortryagain shown.
        TestSupport.waitFor(continu::isEnabled);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(app.getString(R.string.errortryagain), ShadowToast.getTextOfLatestToast());

        // The order goes through, its photo upload meets the error status.
        System.setProperty("mandobak.server", server);
        // Clears the earlier errortryagain toast so the wait below can only match a new one.
        ShadowToast.reset();
        // The click goes out with the working server so the order is created, and the URL is
        // broken straight after so the photo upload that follows meets the error.
        assertTrue(continu.performClick());
        System.setProperty("mandobak.server", server.replace("/system/api/", "/nope/"));
        TestSupport.waitFor(() -> app.getString(R.string.errortryagain).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, spinner.getVisibility());
        System.setProperty("mandobak.server", server);
        // With the server restored, exactly one order exists: the failed upload does not undo it.
        assertEquals(1, currentOrders().size());
    }

    @Test
    public void cameraOpensOnlyOnceAllowedAndItsPhotoJoinsTheOrder() throws Exception {
        AddOrderDetails details = openOrderDetails(savePlace("1", "26.22", "50.58"), savePlace("2", "26.25", "50.61"));
        click(details.getView().findViewById(R.id.new_order));
        Complete_Order complete = top(Complete_Order.class);
        // Storage write access is granted in advance, so only the camera permission is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(complete.getView().findViewById(R.id.add_image));
        click(popup().getContentView().findViewById(R.id.camera));
        answerPermission(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        // A denied camera permission starts no camera activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        click(complete.getView().findViewById(R.id.add_image));
        click(popup().getContentView().findViewById(R.id.camera));
        answerPermission(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        // The camera opened from that answer writes into the file of the MediaStore row it is given.
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // EXTRA_OUTPUT is a MediaStore row; its DATA column gives the file path the camera would
        // write.
        Uri row = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo;
        try (Cursor data = app.getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(data.moveToFirst());
            photo = new File(data.getString(0));
        }
        // The folder may not exist yet, so it is created before writing.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        TestSupport.idleFor(100);

        ((EditText) complete.getView().findViewById(R.id.name)).setText("Vase");
        click(complete.getView().findViewById(R.id.continu));
        // The order handed to PaymentFragment under the key order holds the camera file's path as
        // its first image.
        Order_pref order = (Order_pref) top(PaymentFragment.class).getArguments().getSerializable("order");
        assertEquals(photo.getPath(), order.getImages().get(0));
    }

    @Test
    public void cameraPhotoIsAddedToTheOrder() throws Exception {
        AddOrderDetails details = openOrderDetails(savePlace("1", "26.22", "50.58"), savePlace("2", "26.25", "50.61"));
        click(details.getView().findViewById(R.id.new_order));
        Complete_Order complete = top(Complete_Order.class);
        // Both permissions are granted beforehand, so the camera intent starts without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(complete.getView().findViewById(R.id.add_image));
        click(popup().getContentView().findViewById(R.id.camera));
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // The camera writes the photo into the file behind EXTRA_OUTPUT.
        File[] shots = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        try (FileOutputStream out = new FileOutputStream(shots[0])) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        TestSupport.idleFor(100);

        // The photo becomes one row, and add_image is hidden afterwards.
        assertEquals(1, ((RecyclerView) complete.getView().findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, complete.getView().findViewById(R.id.add_image).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private Api_Service api() {
        // A new Retrofit service on each call, built from Config.getClient().
        return Config.getClient().create(Api_Service.class);
    }

    /**
     * Saves an address for the signed-in client with block 1 and returns its server id; the
     * longitude goes under the key lang.
     */
    private String savePlace(String region, String lat, String lng) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("client_id", client);
        body.addProperty("region_id", region);
        body.addProperty("block", "1");
        body.addProperty("lat", lat);
        body.addProperty("lang", lng);
        return api().add_address(body).execute().body().getAddress().getId();
    }

    private List<Address_Response.Address_Model> places() throws Exception {
        return api().get_Address(client, "en").execute().body().getPlaces();
    }

    /**
     * Checked exceptions become AssertionError so this can run inside waitFor lambdas.
     */
    private List<Orders_Response.Order_Model> currentOrders() {
        try {
            return api().get_Current_Orders(client, "en").execute().body().getOrders();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** AddOrderDetails with both ids, committed as My_address commits it. */
    private AddOrderDetails openOrderDetails(String pickup, String dest) {
        AddOrderDetails details = new AddOrderDetails();
        Bundle bundle = new Bundle();
        bundle.putString("pick_up_address", pickup);
        bundle.putString("des_address", dest);
        details.setArguments(bundle);
        // The commit is asynchronous; top() waits for the fragment and its view.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, details).addToBackStack("xyz").commit();
        return top(AddOrderDetails.class);
    }

    /** From the order step through a named order, with these photos, to the chosen payment row's confirm screen. */
    private ConfirmOrderFragment toConfirm(int paymentRow, String name, File... photos) throws Exception {
        // Each call saves two new addresses, so their ids differ between calls.
        AddOrderDetails details = openOrderDetails(savePlace("1", "26.22", "50.58"), savePlace("2", "26.25", "50.61"));
        click(details.getView().findViewById(R.id.new_order));
        Complete_Order complete = top(Complete_Order.class);
        if (photos.length > 0) {
            pickFromGallery(complete, photos);
        }
        ((EditText) complete.getView().findViewById(R.id.name)).setText(name);
        TestSupport.idleFor(300);
        click(complete.getView().findViewById(R.id.continu));
        PaymentFragment payment = top(PaymentFragment.class);
        TestSupport.waitFor(() -> text(payment.getView(), R.id.txt1).equals("Cash"));
        // paymentRow is one of the payment rows, such as R.id.cash, R.id.debit or R.id.wallet.
        click(payment.getView().findViewById(paymentRow));
        return top(ConfirmOrderFragment.class);
    }

    /**
     * Waits for a fragment of this type in R.id.container, then for its view, since getView() is
     * null until onCreateView has run.
     */
    private <T extends Fragment> T top(Class<T> type) {
        TestSupport.waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        T fragment = type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        TestSupport.waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    /**
     * performClick returns true only when a click listener ran, so a view without one fails here;
     * idling the main looper then runs what the click posted.
     */
    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getMapAsync hands the map to a callback; the one-element array lets the lambda store it, and
     * the wait covers a later delivery.
     */
    private static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Waits until the fragment sets its map click listener, calls it as a tap would, then checks a
     * marker stands at the tapped point.
     */
    private static void tapMap(Pick_location pick, LatLng point) {
        GoogleMap map = map(pick.getView().findViewById(R.id.mapView));
        TestSupport.waitFor(() -> map.getOnMapClickListener() != null);
        map.getOnMapClickListener().onMapClick(point);
        assertEquals(point, map.getMarkers().get(0).getPosition());
    }

    /** Picks the region by its name among the rows of get-regions.php, and types the block. */
    private static void fillForm(View form, String region, String block) {
        RecyclerView regions = form.findViewById(R.id.recycler);
        // The region list must hold exactly three rows from the server before it is laid out.
        TestSupport.waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getItemCount() == 3);
        layout(regions);
        // Only laid-out children are searched, which is why layout runs first.
        for (int i = 0; i < regions.getChildCount(); i++) {
            if (((TextView) regions.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(region)) {
                click(regions.getChildAt(i));
            }
        }
        assertEquals(region, text(form, R.id.region));
        ((EditText) form.findViewById(R.id.block)).setText(block);
    }

    private static void clickRow(RecyclerView list, int position) {
        clickRow(list, position, 0);
    }

    /** Clicks a row of the list once its rows have landed, or a view of that row. */
    private static void clickRow(RecyclerView list, int position, int id) {
        // Waits until the adapter holds the position, then lays the list out so a view holder
        // exists for it.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        layout(list);
        // A position outside the laid-out 1920 pixels has no view holder, so this lookup would
        // fail for it.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        click(id == 0 ? row : row.findViewById(id));
    }

    /**
     * Measures and lays out the list at exactly 1080 by 1920 pixels, since no window does it in
     * these tests.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private File image(String name) throws Exception {
        // Writes a small fixed-content file in the cache directory; the same name is overwritten
        // on each call.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    /** Answers the app's request for one permission as the system's dialog does. */
    private void answerPermission(String permission, int answer) {
        // The permission request shows up as an activity started for result, and it must ask for
        // exactly this permission.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{permission}, ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // The permission is granted only on a granted answer, so a denial leaves it unheld.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(permission);
        }
        // The reply carries the names and results arrays under the system's extra keys, as the
        // permission dialog returns them.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        TestSupport.idleFor(50);
    }

    /** Answers the gallery pick with file:// images, as a multi-select would. */
    private void pickFromGallery(Complete_Order complete, File... files) {
        click(complete.getView().findViewById(R.id.add_image));
        click(popup().getContentView().findViewById(R.id.gallery));
        // The tap asks for the storage permission, and the answer to the activity opens the gallery.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ask.requestedPermissions);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // The grant is delivered straight to the activity, which then starts the gallery chooser.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The chooser wraps an intent aimed at the images content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // The first file starts the ClipData and each further file is another item, so two files
        // give two URIs.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivered as an OK result with ClipData and no single data URI, the way a multi-select
        // returns.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        TestSupport.idleFor(50);
    }
}
