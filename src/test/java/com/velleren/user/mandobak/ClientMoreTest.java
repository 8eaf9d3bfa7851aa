/*
 * Robolectric tests that open the client's More tab in MainActivity and drive its wallet,
 * settings, language and logout rows against the backend that TestSupport.backend() prepares
 * before each test. Every test begins signed in as a client and builds activities itself from the
 * intents Robolectric records. Screens are reached through the helper chain openMore, then
 * openSettings or openWallet. Server answers arrive asynchronously, so checks that depend on them
 * go through TestSupport.waitFor, while shown() idles briefly before reading the fragment in
 * R.id.container. Payments are completed by fetching the checkout page over HTTP and handing its
 * Pay link to the payment WebView's client.
 */
package com.velleren.user.mandobak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velleren.user.mandobak.activities.Login_Activity;
import com.velleren.user.mandobak.activities.MainActivity;
import com.velleren.user.mandobak.activities.Payment;
import com.velleren.user.mandobak.activities.Payment2;
import com.velleren.user.mandobak.fragments.About;
import com.velleren.user.mandobak.fragments.Contact_Us;
import com.velleren.user.mandobak.fragments.MoreFragment;
import com.velleren.user.mandobak.fragments.Profile;
import com.velleren.user.mandobak.fragments.SettingsFragment;
import com.velleren.user.mandobak.fragments.Terms;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.velleren.user.mandobak.mandoober.fragments.DriverMore;
import com.velleren.user.mandobak.mandoober.fragments.Edit_Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** The client's More tab: wallet, settings, language, profile, contact, about, terms and log out. */
@RunWith(RobolectricTestRunner.class)
public class ClientMoreTest {

    private Context context;

    /**
     * Prepares the backend through TestSupport and signs the client in; the last login argument is
     * false here and true where the driver signs in further down.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
        TestSupport.login(context, "33001100", "secret1", false);
    }

    @Test
    public void moreTabShowsTheClientAndTheWalletBalance() {
        AppCompatActivity activity = openMore();
        // The balance is filled in by a server reply, so the test waits for the currency suffix
        // before reading any field.
        TestSupport.waitFor(() -> text(activity, R.id.amount).endsWith(" BHD"));

        assertEquals("Sara Ali", text(activity, R.id.name));
        assertEquals("33001100", text(activity, R.id.email));
        // A zero balance is printed with three decimals: 0 becomes 0.000 followed by BHD.
        assertEquals("0.000 BHD", text(activity, R.id.amount));
        assertEquals("0 orders", text(activity, R.id.order_no));
    }

    @Test
    public void walletTopUpOnTheGatewayIsToldThatThePaymentFailed() throws Exception {
        Dialog wallet = openWallet(openMore());
        ((EditText) wallet.findViewById(R.id.amount)).setText(" 5 ");
        // The amount was typed with spaces around it, and the URL asserted below carries amount=5,
        // so the typed value is trimmed before it reaches the link.
        wallet.findViewById(R.id.debit).performClick();

        // Robolectric records the started activity instead of running it, so Payment is built here
        // from the recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Payment.class.getName(), intent.getComponent().getClassName());
        Payment payment = Robolectric.buildActivity(Payment.class, intent).setup().get();
        String checkout = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl();
        // The link is the server base from the mandobak.server property plus the query; order_id
        // is empty because a wallet top-up belongs to no order.
        assertEquals(System.getProperty("mandobak.server") + "checkout.php?amount=5&type=2&client_id=1&order_id=", checkout);

        // This test leaves Backend.paymentsSucceed untouched, and following the Pay link is
        // expected to end in the payment_failed toast once Payment finishes.
        payOnGateway(payment, checkout);
        TestSupport.waitFor(payment::isFinishing);
        assertEquals(context.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidCreditTopUpIsConfirmedAndRaisesTheBalance() throws Exception {
        // Test code alone tells the gateway stand-in to answer paid.
        Backend.paymentsSucceed = true;
        Dialog wallet = openWallet(openMore());
        ((EditText) wallet.findViewById(R.id.amount)).setText("7.5");
        // Credit opens Payment2, not Payment, as the next assertion checks.
        wallet.findViewById(R.id.credit).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Payment2.class.getName(), intent.getComponent().getClassName());
        Payment2 payment = Robolectric.buildActivity(Payment2.class, intent).setup().get();
        payOnGateway(payment, shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl());
        TestSupport.waitFor(payment::isFinishing);
        assertEquals(context.getString(R.string.payment_done), ShadowToast.getTextOfLatestToast());

        // A second MainActivity loads the balance again; 7.5 must come back as 7.500 BHD, showing
        // the credit was stored.
        AppCompatActivity again = openMore();
        TestSupport.waitFor(() -> text(again, R.id.amount).equals("7.500 BHD"));
    }

    @Test
    public void emptyTopUpAmountIsRefused() {
        Dialog wallet = openWallet(openMore());
        ((EditText) wallet.findViewById(R.id.amount)).setText("   ");
        // Spaces alone count as no amount, so neither button may start a payment; the dialog stays
        // open and shows add_wallet_amount.
        wallet.findViewById(R.id.debit).performClick();
        wallet.findViewById(R.id.credit).performClick();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(context.getString(R.string.add_wallet_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(wallet.isShowing());
    }

    @Test
    public void languageSwitchesToArabicAndBack() {
        AppCompatActivity activity = openSettings(openMore());
        // Choosing Arabic saves ar and restarts MainActivity, which must then show the Arabic
        // label of the More tab and lay out right to left.
        chooseLanguage(activity, R.id.arabic);
        assertEquals("ar", SharedPrefManager.getInstance(context).getLang());
        MainActivity arabic = restarted();
        assertTrue(TestSupport.visibleTexts(arabic.getWindow().getDecorView()).contains("المزيد"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        // The server names the payment methods in Arabic as the app does.
        openWallet(openMore(arabic)).dismiss();

        chooseLanguage(openSettings(arabic), R.id.english);
        assertEquals("en", SharedPrefManager.getInstance(context).getLang());
        MainActivity english = restarted();
        assertTrue(TestSupport.visibleTexts(english.getWindow().getDecorView()).contains("More"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void settingsShowProfileContactAboutAndTerms() {
        AppCompatActivity activity = openSettings(openMore());
        activity.findViewById(R.id.edit_profile).performClick();
        assertTrue(shown(activity) instanceof Profile);
        String profile = TestSupport.visibleTexts(shown(activity).getView());
        // Each value is matched with a trailing newline, so it must end a line of the collected
        // text; the whole text is the failure message.
        assertTrue(profile, profile.contains("Sara Ali\n") && profile.contains("33001100\n") && profile.contains("sara@example.com\n"));

        // Popping the back stack returns to the settings list so the next row can be clicked.
        back(activity);
        activity.findViewById(R.id.contact).performClick();
        assertTrue(shown(activity) instanceof Contact_Us);
        // Contact details come from the server, so the phone is waited for and the email is then
        // read at once.
        TestSupport.waitFor(() -> text(activity, R.id.phone).equals("17000000"));
        assertEquals("support@example.com", text(activity, R.id.email));

        back(activity);
        activity.findViewById(R.id.about).performClick();
        assertTrue(shown(activity) instanceof About);
        TestSupport.waitFor(() -> text(activity, R.id.content).startsWith("We pick up and deliver"));

        back(activity);
        activity.findViewById(R.id.terms_rel).performClick();
        assertTrue(shown(activity) instanceof Terms);
        TestSupport.waitFor(() -> text(activity, R.id.content).startsWith("Orders are delivered by independent drivers"));
    }

    @Test
    public void logoutFromMoreEndsTheSessionOnTheServer() {
        AppCompatActivity activity = openMore();
        // The More tab's logout asks for confirmation first, and the positive button of that
        // AlertDialog confirms it.
        activity.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The session ends only after the server call returns, so the saved login is polled until
        // it is gone.
        TestSupport.waitFor(() -> !SharedPrefManager.getInstance(context).isLoggedIn());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK starts the login screen in a fresh task, so back cannot return
        // to the signed-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void logoutFromSettingsOpensTheLoginScreen() {
        AppCompatActivity activity = openSettings(openMore());
        activity.findViewById(R.id.logout_rel).performClick();

        // Checked right after the click with no wait, so this logout path clears the saved session
        // at once.
        assertFalse(SharedPrefManager.getInstance(context).isLoggedIn());
        assertEquals(Login_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void driverSettingsShowTheDriversRowsOnly() throws Exception {
        SharedPrefManager.getInstance(context).logout();
        TestSupport.login(context, "36001100", "drive1", true);
        DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        // Gives DriverMainActivity time to attach its first fragment before its tab is clicked.
        TestSupport.idleFor(300);
        activity.findViewById(R.id.icon4).performClick();
        assertTrue(shown(activity) instanceof DriverMore);
        activity.findViewById(R.id.settings_rel).performClick();
        assertTrue(shown(activity) instanceof SettingsFragment);
        // Drivers do not see the saved-addresses row, and edit_profile leads to Edit_Profile
        // rather than the client's Profile.
        assertEquals(View.GONE, activity.findViewById(R.id.my_address_rel).getVisibility());
        activity.findViewById(R.id.edit_profile).performClick();
        assertTrue(shown(activity) instanceof Edit_Profile);
    }

    private AppCompatActivity openMore() {
        return openMore(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Idles before and after the tab click so the first fragment, and then the More fragment, are
     * attached.
     */
    private AppCompatActivity openMore(AppCompatActivity activity) {
        TestSupport.idleFor(100);
        activity.findViewById(R.id.icon4).performClick();
        TestSupport.idleFor(100);
        assertTrue(shown(activity) instanceof MoreFragment);
        return activity;
    }

    private AppCompatActivity openSettings(AppCompatActivity activity) {
        activity.findViewById(R.id.settings_rel).performClick();
        TestSupport.idleFor(100);
        assertTrue(shown(activity) instanceof SettingsFragment);
        return activity;
    }

    /**
     * Waits until the payment method names reach the dialog; comparing with the activity's own
     * string keeps the wait valid in Arabic as in English.
     */
    private Dialog openWallet(AppCompatActivity activity) {
        activity.findViewById(R.id.add_amount).performClick();
        Dialog wallet = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> activity.getString(R.string.benefit).equals(((TextView) wallet.findViewById(R.id.txt2)).getText().toString()));
        return wallet;
    }

    /**
     * The language row opens a PopupWindow, and choosing a language must close it.
     */
    private void chooseLanguage(AppCompatActivity activity, int button) {
        activity.findViewById(R.id.lang_rel).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * A language change starts MainActivity again; building it from that intent lets the new
     * locale take effect.
     */
    private MainActivity restarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleFor(100);
        return activity;
    }

    /** What a browser does on the checkout page: follow its Pay link, which the WebView reports. */
    private static void payOnGateway(Activity payment, String checkout) throws Exception {
        String page;
        try (InputStream in = new URL(checkout).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the href of the element whose id is pay, with id written first: for <a id="pay"
        // href="X"> the group is X.
        Matcher pay = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, pay.find());
        WebView webView = payment.findViewById(R.id.webView);
        // The link reaches the activity's WebViewClient as a page start, the way a browser
        // following it would report it; callers then wait for the activity to finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, pay.group(1), null);
    }

    private static Fragment shown(AppCompatActivity activity) {
        // Idles first so a just-committed fragment transaction has been applied.
        TestSupport.idleFor(50);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void back(AppCompatActivity activity) {
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
