package com.velleren.user.mandobak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.beans.DistanceResponse;
import com.velleren.user.mandobak.beans.Messages_Response;
import com.velleren.user.mandobak.beans.Notifications_Response;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.velleren.user.mandobak.beans.PaymentMethod;
import com.velleren.user.mandobak.beans.SettingsResponse;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.mandoober.pojos.Statics_Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** The backend stand-in (stubs/server) through the app's own Api_Service interfaces, beans and multipart posts. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Api_Service client;
    com.velleren.user.mandobak.mandoober.Api_Service driver;

    @Before
    public void setUp() {
        TestSupport.backend();
        client = Config.getClient().create(Api_Service.class);
        driver = Config.getClient().create(com.velleren.user.mandobak.mandoober.Api_Service.class);
    }

    @Test
    public void accounts() throws Exception {
        assertEquals(4, client.verifyPhone("33009900", "en", "nour@example.com").execute().body().getCode().length());
        User_response signup = client.signup(body("name", "Nour", "phone", "33009900", "email", "nour@example.com", "password", "pw1")).execute().body();
        String id = signup.getUser().getId();
        assertEquals(id, client.login(body("phone", "33009900", "password", "pw1")).execute().body().getUser().getId());

        assertEquals(1, client.check_exist(body("phone", "33009900")).execute().body().getSuccess());
        assertEquals(1, client.update_password(body("phone", "33009900", "password", "pw2")).execute().body().getSuccess());
        assertEquals(0, client.login(body("phone", "33009900", "password", "pw1")).execute().body().getSuccess());
        assertEquals("Nour", client.login(body("phone", "33009900", "password", "pw2")).execute().body().getUser().getName());
        assertEquals(1, client.send_Token(body("client_id", id, "type", "android", "device_token", "t1")).execute().body().getSuccess());
        assertEquals(1, client.logout(id, "en").execute().body().getSuccess());

        User_response.User d = driver.login(body("phone", "36001100", "password", "drive1")).execute().body().getUser();
        assertEquals(1, d.getOnline());
        assertEquals(1, driver.send_Token(body("mandoob_id", d.getId(), "type", "android", "device_token", "t2")).execute().body().getSuccess());
        byte[] picture = {1, 2, 3, 4};
        JSONObject updated = upload("update_mandoob_info.php", "mandoob_id", d.getId(), "name", "Yousef A", "phone", "36001100",
                "email", "y@example.com", "password", "drive9", "type", "android", "device_token", "t2", "lang", "en",
                "image", file("me.jpg", picture));
        assertEquals(1, (int) updated.get("success"));
        JSONObject mandoob = updated.getJSONObject("mandoob");
        assertArrayEquals(picture, fetch(mandoob.getString("image")));
        assertEquals("1", mandoob.getString("online"));
        User_response.User again = driver.login(body("phone", "36001100", "password", "drive9")).execute().body().getUser();
        assertEquals("Yousef A", again.getName());
        assertEquals(mandoob.getString("image"), again.getImage());
        assertEquals(1, driver.logout(d.getId(), "en").execute().body().getSuccess());
        assertEquals(0, driver.login(body("phone", "36001100", "password", "drive9")).execute().body().getUser().getOnline());
    }

    @Test
    public void accountRefusals() throws Exception {
        User_response wrong = client.login(body("phone", "33001100", "password", "nope")).execute().body();
        assertEquals(0, wrong.getSuccess());
        assertEquals("Wrong phone number or password", wrong.getMessage());
        assertEquals(0, driver.login(body("phone", "33001100", "password", "secret1")).execute().body().getSuccess());
        assertEquals(0, client.verifyPhone("33001100", "en", "").execute().body().getSuccess());
        assertEquals(0, client.signup(body("name", "X", "phone", "33001100", "password", "p")).execute().body().getSuccess());
        assertEquals(0, client.check_exist(body("phone", "39999999")).execute().body().getSuccess());
        assertEquals(0, client.update_password(body("phone", "39999999", "password", "p")).execute().body().getSuccess());
        assertEquals(0, client.send_Token(body("client_id", "77", "device_token", "t")).execute().body().getSuccess());
    }

    @Test
    public void addresses() throws Exception {
        assertEquals("Muharraq", client.get_regions("en").execute().body().getRegions().get(1).getName());
        String a = place("1", "26.0", "50.5"), b = place("1", "26.1", "50.5");
        List<Address_Response.Address_Model> places = client.get_Address("1", "en").execute().body().getPlaces();
        assertEquals(2, places.size());
        assertEquals("Manama", places.get(0).getRegion_name());

        Address_Response.Address_Model edit = places.get(1);
        edit.setRoad("12");
        edit.setRegion_name("Riffa");
        Address_Response.Address_Model saved = client.edit_Address(edit).execute().body().getAddress();
        assertEquals("12", saved.getRoad());
        assertEquals("Riffa", saved.getRegion_name());
        assertEquals("50.5", saved.getLang());

        DistanceResponse distance = client.calculateDistance("1", "en", a, b).execute().body();
        assertEquals("11.1", distance.getDistance());
        assertEquals("3.224", distance.getCharge_cost());
        assertEquals("2.579", distance.getDriver_fee());
        assertEquals("0", distance.getCheck_wallet());
        assertEquals("8.224", client.get_fees(a, b, "5", "en").execute().body().getTotal_money());

        assertEquals(0, client.deleteAddress("2", a, "en").execute().body().getSuccess());
        assertEquals(b, client.deleteAddress("1", a, "en").execute().body().getPlaces().get(0).getId());
        assertEquals(0, client.add_address(body("client_id", "1", "region_id", "9", "lat", "26", "lang", "50")).execute().body().getSuccess());
    }

    @Test
    public void orderGoesFromPendingToDelivered() throws Exception {
        String id = order("1", "1", "0", "8.224");
        byte[] one = {9, 8, 7}, two = {6, 5};
        assertEquals(1, (int) upload("photoes-order.php", "order_id", id, "itr", "2", "lang", "en",
                "image_1", file("a.jpg", one), "image_2", file("b.jpg", two)).get("success"));
        Orders_Response.Order_Model details = client.get_Order_Details(id, "en").execute().body().getOrder().get(0);
        assertEquals("0", details.getStatus());
        assertEquals("8.224", details.getTotal());
        assertEquals("3.224", details.getDelivery_fees());
        assertArrayEquals(one, fetch(details.getOrder_images().get(0).getImage()));
        assertArrayEquals(two, fetch(details.getOrder_images().get(1).getImage()));

        assertEquals(0, driver.checkOrder("101", "en").execute().body().getHase_orders());
        assertEquals(id, driver.getOrders("101", "en").execute().body().getOrder().get(0).getId());
        assertEquals(id, driver.get_Current_Orders("101", "en").execute().body().getOrders().get(0).getId());
        assertEquals(0, driver.picked_up(action(id, "101")).execute().body().getSuccess());
        assertEquals(1, driver.accept_order(action(id, "101")).execute().body().getSuccess());
        assertEquals(0, driver.accept_order(action(id, "102")).execute().body().getSuccess());
        assertEquals(1, driver.checkOrder("101", "en").execute().body().getHase_orders());
        assertEquals(0, driver.get_Current_Orders("102", "en").execute().body().getOrders().size());
        Orders_Response.Order_Model current = client.get_Current_Orders("1", "en").execute().body().getOrders().get(0);
        assertEquals("1", current.getStatus());
        assertEquals("Yousef Driver", current.getMandoob_info().getName());
        assertEquals(1, client.check_order(body("client_id", "1")).execute().body().getSuccess());

        assertEquals(0, driver.drived_order(action(id, "101")).execute().body().getSuccess());
        assertEquals(1, driver.picked_up(action(id, "101")).execute().body().getSuccess());
        assertEquals("2", client.get_Order_Details(id, "en").execute().body().getOrder().get(0).getStatus());
        assertEquals(1, driver.drived_order(action(id, "101")).execute().body().getSuccess());
        assertEquals(0, client.get_Current_Orders("1", "en").execute().body().getOrders().size());
        assertEquals("3", client.get_Past_Orders("1", "en").execute().body().getOrders().get(0).getStatus());
        assertEquals(id, driver.get_Past_Orders("101", "en").execute().body().getOrders().get(0).getId());
        assertEquals(0, client.check_order(body("client_id", "1")).execute().body().getSuccess());
    }

    @Test
    public void cancelsFromBothSides() throws Exception {
        String refused = order("1", "1", "1", "0");
        assertEquals(1, driver.cancel_order("1", "101", refused, "en").execute().body().getSuccess());
        assertEquals("4", client.get_Past_Orders("1", "en").execute().body().getOrders().get(0).getStatus());

        String taken = order("1", "1", "1", "0");
        driver.accept_order(action(taken, "101")).execute();
        assertEquals(0, driver.cancel_order("1", "102", taken, "en").execute().body().getSuccess());
        assertEquals(0, client.cancelOrder("2", "101", taken, "en").execute().body().getSuccess());
        assertEquals(1, client.cancelOrder("1", "101", taken, "en").execute().body().getSuccess());
        assertEquals("4", client.get_Order_Details(taken, "en").execute().body().getOrder().get(0).getStatus());
        assertEquals(0, client.cancelOrder("1", "101", taken, "en").execute().body().getSuccess());

        String done = delivered("1", "1", "101");
        assertEquals(0, client.cancelOrder("1", "101", done, "en").execute().body().getSuccess());
        assertEquals(0, driver.cancel_order("1", "101", done, "en").execute().body().getSuccess());
    }

    @Test
    public void chatAndAudio() throws Exception {
        String id = order("1", "1", "1", "0");
        driver.accept_order(action(id, "101")).execute();
        client.send_message(body("client_id", "1", "order_id", id, "from_type", "1", "message", "Hello")).execute();
        driver.send_message(body("client_id", "1", "order_id", id, "from_type", "2", "message", "On my way")).execute();
        byte[] voice = {0, 1, 2, 3, 4, 5};
        JSONObject audio = upload("add-chat-audio.php", "from_type", "2", "client_id", "1", "lang", "en", "order_id", id,
                "audio", file("myrecording.MPEG_5", voice));
        assertEquals(1, (int) audio.get("success"));
        assertArrayEquals(voice, fetch(audio.getString("file_path")));

        List<Messages_Response.Messages_Model> chats = client.get_messages("1", id, "en").execute().body().getChats();
        assertEquals(3, chats.size());
        assertEquals("Hello", chats.get(0).getMessage());
        assertEquals("Sara Ali", chats.get(0).getClient_name());
        assertEquals("2", chats.get(1).getFrom_type());
        assertEquals("Yousef Driver", chats.get(2).getMandoob_name());
        assertEquals("2", chats.get(2).getMessage_type());
        assertEquals(audio.getString("file_path"), chats.get(2).getMessage());
        assertEquals(3, driver.get_messages("1", id, "en").execute().body().getChats().size());
    }

    @Test
    public void notificationsGoToTheOtherParty() throws Exception {
        String id = order("1", "1", "1", "0");
        assertEquals("New order", driver.get_Notifcations("102", "en").execute().body().getNotifications().get(0).getTitle());
        driver.accept_order(action(id, "101")).execute();
        client.send_message(body("client_id", "1", "order_id", id, "from_type", "1", "message", "Hi")).execute();
        driver.send_message(body("client_id", "1", "order_id", id, "from_type", "2", "message", "Coming")).execute();
        client.cancelOrder("1", "101", id, "en").execute();

        List<Notifications_Response.Notification_Model> forDriver = driver.get_Notifcations("101", "en").execute().body().getNotifications();
        assertEquals(List.of("The client cancelled the order", "New message", "New order"), titles(forDriver));
        assertTrue(forDriver.get(0).getDate_added().startsWith(LocalDate.now().toString()));
        List<Notifications_Response.Notification_Model> forClient = client.get_Notifcations("1", "ar").execute().body().getNotifications();
        assertEquals(2, forClient.size());
        assertEquals("رسالة جديدة: Coming", forClient.get(0).getText());
        assertEquals("تم قبول طلبك", forClient.get(1).getTitle());
        assertEquals(0, client.get_Notifcations("2", "en").execute().body().getNotifications().size());
    }

    @Test
    public void ratesAndQuestions() throws Exception {
        assertEquals("Was the parcel in good condition?", client.get_Questions("en").execute().body().getQuestions().get(0).getName());
        assertEquals(3, driver.get_Questions("en").execute().body().getQuestions().size());
        String id = delivered("1", "1", "101");
        assertEquals(1, client.add_rate(body("client_id", "1", "mandoob_id", "101", "order_id", id, "rate", "4", "type", "2",
                "is_good_condition", "1", "is_on_time", "1", "is_wearing_vest", "0", "comment", "", "reason", "")).execute().body().getSuccess());
        assertEquals(1, driver.add_rate(body("client_id", "1", "mandoob_id", "101", "order_id", id, "rate", "5", "type", "1",
                "didCustomerPay", "1", "comment", "")).execute().body().getSuccess());
        assertEquals("4.0", driver.get_statics(body("mandoob_id", "101")).execute().body().getRate());
        assertEquals(0, client.add_rate(body("order_id", id, "rate", "0", "type", "2")).execute().body().getSuccess());
        assertEquals(0, client.add_rate(body("order_id", "99", "rate", "3", "type", "2")).execute().body().getSuccess());
    }

    @Test
    public void driverStatusBalancesAndStatistics() throws Exception {
        assertEquals(1, driver.change_status(body("mandoob_id", "102", "status", "1")).execute().body().getSuccess());
        assertEquals(1, driver.login(body("phone", "36002200", "password", "drive2")).execute().body().getUser().getOnline());

        delivered("1", "1", "101");
        String card = order("1", "3", "0", "8.224");
        driver.accept_order(action(card, "101")).execute();
        driver.picked_up(action(card, "101")).execute();
        driver.drived_order(action(card, "101")).execute();
        driver.cancel_order("1", "101", order("1", "1", "1", "0"), "en").execute();

        SettingsResponse wallet = driver.getSettings("101", "en").execute().body();
        assertEquals("2", wallet.getNumber_orders());
        assertEquals("3.224", wallet.getCollection());
        assertEquals("1.290", wallet.getCommission());
        // The cash order's commission is owed; the card order's fee and the goods paid are due to the driver.
        assertEquals("6.934", wallet.getBalance());
        assertEquals("3", client.getSettings("1", "en").execute().body().getOrders_count());

        Statics_Response all = driver.get_statics(body("mandoob_id", "101")).execute().body();
        assertEquals("2", all.getOrders());
        assertEquals("3.224", all.getCollectedCash());
        assertEquals("66", all.getAcceptanceRate());
        assertEquals(7, all.getWeeklyEraning().size());
        Statics_Response.Days_earning today = all.getWeeklyEraning().get(6);
        assertEquals(LocalDate.now().toString(), today.getDate_time());
        assertEquals("5", today.getTotal_pay());
        assertEquals("0", all.getWeeklyEraning().get(0).getStatus());

        String day = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        assertEquals(List.of(day), driver.get_From("101", "en").execute().body().getDays());
        assertEquals(List.of(day), driver.get_To("101", day, "en").execute().body().getDays());
        assertEquals(0, driver.get_To("101", LocalDate.now().plusDays(1).toString(), "en").execute().body().getDays().size());
        assertEquals("2", driver.get_from_to(body("mandoob_id", "101", "from_date", day, "to_date", day)).execute().body().getOrders());
        assertEquals("0", driver.get_from_to(body("mandoob_id", "101", "from_date", yesterday, "to_date", yesterday)).execute().body().getOrders());
        assertEquals(0, driver.get_from_to(body("mandoob_id", "101", "from_date", day, "to_date", yesterday)).execute().body().getSuccess());
    }

    @Test
    public void paymentsStayUnpaidUnlessTheGatewaySaysPaid() throws Exception {
        String session = checkout("10", "2", "1");
        assertEquals(0, client.check_payment_result("1", session, "", "2", "10").execute().body().getSuccess());
        assertEquals("0.000", client.getSettings("1", "en").execute().body().getBalance());
        Orders_Response refused = confirm("1", "4", "1", "0");
        assertEquals(0, refused.getSuccess());
        assertEquals("Your wallet balance is not enough", refused.getMessage());

        Backend.paymentsSucceed = true;
        try {
            assertEquals(0, client.check_payment_result("1", "cs_none", "", "2", "10").execute().body().getSuccess());
            assertEquals(1, client.check_payment_result("1", session, "", "2", "10").execute().body().getSuccess());
            assertEquals("10.000", client.getSettings("1", "en").execute().body().getBalance());
            assertEquals(1, confirm("1", "4", "1", "0").getSuccess());
            assertEquals("6.776", client.getSettings("1", "en").execute().body().getBalance());
        } finally {
            Backend.paymentsSucceed = false;
        }
    }

    @Test
    public void seedTexts() throws Exception {
        assertEquals("17000000", client.get_contacts("en").execute().body().getInfo().getPhone());
        assertEquals("support@example.com", driver.get_contacts("en").execute().body().getInfo().getEmail());
        assertTrue(client.get_About("en").execute().body().getAbout().get(0).getContent().startsWith("We pick up"));
        assertTrue(driver.get_Terms("ar").execute().body().getTerms().getTerms().startsWith("يوصل"));
        assertEquals("How do I place an order?", client.getQuestions("1", "en").execute().body().getQuestions().get(0).getTitle());
        assertEquals(List.of("Wallet", "Credit card", "Debit card", "Cash"), names(client.getPaymentMethods("1", "en", "1").execute().body().getProduct()));
        assertEquals(List.of("Debit card", "Credit card"), names(client.getPaymentMethods("1", "en", "2").execute().body().getProduct()));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject body(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject action(String orderId, String driverId) {
        return body("client_id", "1", "mandoob_id", driverId, "order_id", orderId, "lang", "en");
    }

    /** An address of the client in Manama, as Add_Address sends it ("lang" is the longitude). */
    private String place(String clientId, String lat, String lng) throws Exception {
        return client.add_address(body("client_id", clientId, "region_id", "1", "block", "1", "road", "2", "building", "3",
                "flat_number", "4", "delivery_instructions", "", "lat", lat, "lang", lng, "language", "en")).execute().body().getAddress().getId();
    }

    /** An order between two new addresses 11.1 km apart (fees 3.224), as ConfirmOrderFragment sends it. */
    private Orders_Response confirm(String clientId, String method, String payForOrder, String amount) throws Exception {
        JsonObject o = body("client_id", clientId, "pickup_id", place(clientId, "26.0", "50.5"), "destination_id", place(clientId, "26.1", "50.5"),
                "payment_method", method, "amout_pay_for_order", amount, "order_name", "Parcel", "instructions", "", "is_now", "1",
                "mandoob_type", "1", "type", "android", "lang", "en");
        o.addProperty("pay_for_order", Integer.parseInt(payForOrder));
        return client.confirm_order(o).execute().body();
    }

    private String order(String clientId, String method, String payForOrder, String amount) throws Exception {
        Orders_Response r = confirm(clientId, method, payForOrder, amount);
        assertEquals(r.getMessage(), 1, r.getSuccess());
        return r.getOrder_id();
    }

    private String delivered(String clientId, String method, String driverId) throws Exception {
        String id = order(clientId, method, "1", "0");
        assertEquals(1, driver.accept_order(action(id, driverId)).execute().body().getSuccess());
        assertEquals(1, driver.picked_up(action(id, driverId)).execute().body().getSuccess());
        assertEquals(1, driver.drived_order(action(id, driverId)).execute().body().getSuccess());
        return id;
    }

    /** Opens the gateway's checkout page as the Payment screen does and answers the session its Pay link returns with. */
    private static String checkout(String amount, String type, String clientId) throws Exception {
        String page = new String(fetch(Config.getBaseUrl() + "checkout.php?amount=" + amount + "&type=" + type + "&client_id=" + clientId + "&order_id="),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("session_id=([^\"&]+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** A multipart post as the app's upload tasks make it: name/value pairs, a File value goes as a file part. */
    private static JSONObject upload(String php, Object... parts) throws Exception {
        MultipartEntityBuilder entity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (int i = 0; i < parts.length; i += 2) {
            entity.addPart((String) parts[i], parts[i + 1] instanceof File ? new FileBody((File) parts[i + 1])
                    : new StringBody((String) parts[i + 1], StandardCharsets.UTF_8));
        }
        HttpPost post = new HttpPost(Config.getBaseUrl() + php);
        post.setEntity(entity.build());
        HttpResponse response = new DefaultHttpClient().execute(post);
        return new JSONObject(EntityUtils.toString(response.getEntity()));
    }

    private File file(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static List<String> titles(List<Notifications_Response.Notification_Model> list) {
        List<String> out = new ArrayList<>();
        for (Notifications_Response.Notification_Model n : list) out.add(n.getTitle());
        return out;
    }

    private static List<String> names(List<PaymentMethod> list) {
        List<String> out = new ArrayList<>();
        for (PaymentMethod p : list) out.add(p.getName());
        return out;
    }
}
