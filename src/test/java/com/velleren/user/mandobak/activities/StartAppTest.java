package com.velleren.user.mandobak.activities;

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
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velleren.user.mandobak.R;
import com.velleren.user.mandobak.SharedPrefManager;
import com.velleren.user.mandobak.TestSupport;
import com.velleren.user.mandobak.fragments.HomeFragment;
import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.velleren.user.mandobak.mandoober.fragments.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starting the app, the login screen and the host screens' back. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    Context context;

    @Before
    public void setUp() {
        // The reset also drops accounts created by earlier tests, such as the 33009900 sign-up, so
        // each test starts from the seed.
        TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newUserOpensOnTheHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(200);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.new_order).isShown());
        assertTrue(TestSupport.visibleTexts(activity.getWindow().getDecorView()).contains(context.getString(R.string.app_name)));
    }

    @Test
    public void newOrderAsGuestOpensTheLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No one logs in during this test, so the click is made as a guest.
        activity.findViewById(R.id.new_order).performClick();

        // getNextStartedActivity consumes the intent, so it can be read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.login).isShown());
    }

    @Test
    public void clientSignsUpAndLogsIn() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        activity.findViewById(R.id.to_signup).performClick();
        type(activity, R.id.name, "Mona Saleh");
        type(activity, R.id.email, "mona@example.com");
        type(activity, R.id.phone, "33009900");
        type(activity, R.id.password, "mona123");
        activity.findViewById(R.id.send).performClick();
        // The first send asks for a code; the code field becoming visible marks that the reply
        // arrived.
        TestSupport.waitFor(() -> activity.findViewById(R.id.code).isShown());
        // The code the SMS would carry.
        type(activity, R.id.code, activity.verify_code);
        activity.findViewById(R.id.send).performClick();
        Intent main = waitForStarted(activity);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK replaces the task, so the login screen is not left
        // underneath MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("33009900", SharedPrefManager.getInstance(context).getUser().getPhone());
        assertFalse(SharedPrefManager.getInstance(context).isDriver());

        // The new account is on the server: log out and in again.
        SharedPrefManager.getInstance(context).logout();
        Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(again, R.id.phone, "33009900");
        type(again, R.id.password, "mona123");
        again.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
        assertEquals("Mona Saleh", SharedPrefManager.getInstance(context).getUser().getName());
    }

    @Test
    public void seededDriverLogsInAndLandsOnTheDriverHome() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(activity, R.id.phone, "36001100");
        type(activity, R.id.password, "drive1");
        // The driver toggle switches login to the driver API, which decides both the stored flag
        // and the screen that opens.
        activity.findViewById(R.id.driver).performClick();
        activity.findViewById(R.id.login).performClick();
        Intent next = waitForStarted(activity);

        assertEquals(DriverMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPrefManager.getInstance(context).isDriver());
        assertEquals("101", SharedPrefManager.getInstance(context).getUser().getId());
        DriverMainActivity driver = Robolectric.buildActivity(DriverMainActivity.class, next).setup().get();
        TestSupport.idleFor(300);
        assertTrue(driver.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home);
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(activity, R.id.phone, "33001100");
        type(activity, R.id.password, "secret2");
        activity.findViewById(R.id.login).performClick();
        // Waits for any toast to appear, then checks below that its text is the refusal.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SharedPrefManager.getInstance(context).isLoggedIn());
    }

    @Test
    public void aWrongVerificationCodeSignsNobodyUp() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        activity.findViewById(R.id.to_signup).performClick();
        type(activity, R.id.name, "Mona Saleh");
        type(activity, R.id.phone, "33009900");
        type(activity, R.id.password, "mona123");
        activity.findViewById(R.id.send).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.code).isShown());
        // Codes are four digits from 1000.
        type(activity, R.id.code, "0999");
        // Since codes start at 1000, the code 0999 can never match, so this send must fail.
        activity.findViewById(R.id.send).performClick();
        // A plain idle is used here because the test has no view change to wait on.
        TestSupport.idleFor(300);

        assertEquals(context.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SharedPrefManager.getInstance(context).isLoggedIn());
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() {
        Login_Activity activity = Robolectric.buildActivity(Login_Activity.class).setup().get();
        // Reset mode takes two sends: the phone first, then the new password once its field
        // appears. The login button coming back marks that the change is done.
        activity.findViewById(R.id.to_reset).performClick();
        type(activity, R.id.phone, "33001100");
        activity.findViewById(R.id.send).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.password).isShown());
        type(activity, R.id.password, "fresh99");
        activity.findViewById(R.id.send).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.login).isShown());
        assertEquals(context.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());

        // The fields still hold 33001100 and fresh99, so this login uses the new password and
        // signs in seeded client 1.
        activity.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        assertEquals("1", SharedPrefManager.getInstance(context).getUser().getId());
    }

    @Test
    public void aStoredDriverIsSentOnToTheDriverSide() {
        // Only the driver flag is stored; no login takes place before MainActivity starts.
        SharedPrefManager.getInstance(context).setDriver(true);
        Intent push = new Intent(context, MainActivity.class).putExtra("type", "New Order");
        // Only create() runs, so the hand-off is checked as onCreate leaves it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverMainActivity.class.getName(), next.getComponent().getClassName());
        // The type extra survives the hop, so push routing still works on the driver side.
        assertEquals("New Order", next.getStringExtra("type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheClientHomeAsksBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the client home, back shows a dialog instead of leaving, and the home fragment stays
        // put.
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Confirming with the positive button is what finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driverToolbarBackOnTheFirstScreenAsksAsTheSystemBackDoes() throws Exception {
        // The logged-in driver gives DriverMainActivity a stored user to load its Home from.
        TestSupport.login(context, "36001100", "drive1", true);
        DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        TestSupport.idleFor(300);
        activity.findViewById(R.id.back).performClick();
        TestSupport.idleFor(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home);
        // The toolbar back only asks, the same as the system back; the activity keeps running
        // until the user confirms.
        assertFalse(activity.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * peekNextStartedActivity leaves the intent in place while waitFor polls (for up to 10 s);
     * getNextStartedActivity then takes it.
     */
    private static Intent waitForStarted(Activity activity) {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
