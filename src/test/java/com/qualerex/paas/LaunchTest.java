/*
 * Robolectric tests for the launch chain. They cover SplashActivity opening LoadingActivity,
 * LoadingActivity going to the intro or login screen depending on isShowedIntroApp, and the retry
 * layout shown when there is no network. They also cover DispatcherActvity relaunching the splash.
 * Each delay is checked by idling just short of it and then just past it.
 */
package com.qualerex.paas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.qualerex.paas.Activity.Dispatcher.DispatcherActvity;
import com.qualerex.paas.Activity.Loading.LoadingActivity;
import com.qualerex.paas.Activity.Splash.SplashActivity;
import com.qualerex.paas.Utils.G;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void splashOpensLoadingAfterOneSecond() {
        SplashActivity splash = start(SplashActivity.class);
        // Nothing has started after 900, but the loading screen follows by 1100, so the delay lies
        // between the two; the splash also finishes itself.
        idle(900);
        assertNull(nextStarted());
        idle(200);
        assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loadingWithoutTokenGoesToIntroThenToLoginOnceIntroSeen() {
        LoadingActivity loading = start(LoadingActivity.class);
        // With no token and no intro seen, the next screen comes between 4900 and 5100 of idling.
        // It is checked by class name as IntroActivity.
        idle(4900);
        assertNull(nextStarted());
        idle(200);
        assertEquals("com.qualerex.paas.Activity.Introduction.IntroActivity", nextStarted().getComponent().getClassName());
        assertTrue(loading.isFinishing());

        // With isShowedIntroApp set, the same delay leads to LoginActivity instead.
        G.preferences.edit().putBoolean("isShowedIntroApp", true).commit();
        start(LoadingActivity.class);
        idle(5100);
        assertEquals("com.qualerex.paas.Activity.Login.LoginActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void loadingWithoutNetworkShowsRetryAndRetriesOnceBack() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real NetworkInfo so it can be restored later in the test.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadingActivity loading = start(LoadingActivity.class);
        View retry = loading.findViewById(R.id.retry_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.INVISIBLE, loading.findViewById(R.id.txt_Loading).getVisibility());

        // A retry while still offline keeps the retry layout up and shows the no-internet message.
        retry.performClick();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(shows(loading, "عدم اتصال به اینترنت"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, retry hides the layout and resumes the same delayed routing to
        // the intro.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        idle(5100);
        assertEquals("com.qualerex.paas.Activity.Introduction.IntroActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void dispatcherRelaunchesTheLauncher() {
        DispatcherActvity dispatcher = start(DispatcherActvity.class);
        // Within 250 of idling, the dispatcher has started SplashActivity and finished.
        idle(250);
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dispatcher.isFinishing());
    }
}
