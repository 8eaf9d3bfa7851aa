package com.velleren.user.mandobak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velleren.user.mandobak.mandoober.activity.DriverMainActivity;
import com.velleren.user.mandobak.mandoober.fragments.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverStartTest {

    @Test
    public void storedDriverOpensOnTheHomeScreen() throws Exception {
        TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.login(context, "36001100", "drive1", true);

        DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        TestSupport.idleFor(300);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home);
        assertEquals(context.getString(R.string.app_name),
                ((android.widget.TextView) activity.findViewById(R.id.toolbar_title1)).getText().toString());
        assertTrue(activity.findViewById(R.id.new_order).isShown());
    }
}
