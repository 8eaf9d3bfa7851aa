package com.velleren.user.mandobak;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velleren.user.mandobak.beans.User_response;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The backend stand-in for the tests, and the waits and look-ups that running the app as a user would takes. */
public final class TestSupport {

    private static Backend backend;

    private TestSupport() {
    }

    /** The running backend stand-in, back at its seed, with Config pointed at it. */
    public static Backend backend() {
        if (backend == null) {
            backend = Backend.start();
        }
        System.setProperty("mandobak.server", backend.baseUrl());
        backend.reset();
        Backend.paymentsSucceed = false;
        return backend;
    }

    /** Runs the main looper until the condition holds: Retrofit's replies land there from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Runs the main looper for a while, for replies that change nothing a test can wait on. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** What the backend stand-in holds in one of its tables. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> table(String name) {
        try {
            Field db = Backend.class.getDeclaredField("db");
            db.setAccessible(true);
            synchronized (backend) {
                return ((Map<String, List<JsonObject>>) db.get(backend)).get(name);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row of a stand-in's table with that id, as the stand-in keeps it. */
    public static JsonObject stored(String table, String id) {
        for (JsonObject row : table(table)) {
            if (id.equals(row.get("id").getAsString())) {
                return row;
            }
        }
        return null;
    }

    /** Logs in through the backend as the login screen does, and stores the user. */
    public static User_response.User login(Context context, String phone, String password, boolean driver) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("password", password);
        body.addProperty("lang", "en");
        User_response response = driver
                ? Config.getClient().create(com.velleren.user.mandobak.mandoober.Api_Service.class).login(body).execute().body()
                : Config.getClient().create(Api_Service.class).login(body).execute().body();
        SharedPrefManager.getInstance(context).userLogin(response.getUser());
        SharedPrefManager.getInstance(context).setDriver(driver);
        return response.getUser();
    }

    /** The texts of the shown views under root, one a line. */
    public static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
