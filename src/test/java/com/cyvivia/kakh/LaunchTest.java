/*
 * Starts SplashActivity with nothing stored and checks that it hands straight off to
 * AuthorizeActivity and finishes itself. It then checks that the sign-in screen shows its phone
 * field.
 */
package com.cyvivia.kakh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvivia.kakh.view.activities.AuthorizeActivity;
import com.cyvivia.kakh.view.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app as its launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void settle() {
        Server.settle();
    }

    @Test
    public void aFreshInstallLandsOnTheSignInScreen() {
        Server.backend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Read right after setup with no looper idling, so this hand-off happens without waiting
        // for any server reply.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AuthorizeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity signIn = Robolectric.buildActivity(AuthorizeActivity.class, next).setup().get();
        assertTrue(signIn.findViewById(R.id.inputTel).isShown());
    }
}
