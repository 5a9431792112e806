package com.qualerex.paas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.config.VolleyQueue;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Base of the app's tests: a fresh backend replacement for each test, the app pointed at it, and
 * the waits that Volley's answers (delivered on the main looper) need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // frames (and so animations) run only as a test moves the clock on: the app's endless
        // animations would otherwise run the clock on by themselves
        ShadowChoreographer.setPaused(true);
        backend = new Backend().start();
        ApiEndpoints.baseUrl = backend.url();
        // on a device the manifest's start-up provider does this; Robolectric starts no providers
        WorkManager.initialize(app(), new Configuration.Builder().build());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // process-wide singletons outlive Robolectric's per-test application: drop them
        Field queue = VolleyQueue.class.getDeclaredField("instance");
        queue.setAccessible(true);
        queue.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field workManager = WorkManagerImpl.class.getDeclaredField(name);
            workManager.setAccessible(true);
            workManager.set(null, null);
        }
    }

    protected static G app() {
        return (G) RuntimeEnvironment.getApplication();
    }

    /** Signs a user in on the backend and stores the token as LoginActivity would. */
    protected String signIn(String phone, String name) {
        String token = backend.signIn(phone, name);
        G.jwtToken = token;
        G.preferences.edit().putString("JWT", token).putString("phone_number", phone).commit();
        return token;
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> activity) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Moves the clock on a frame at a time, so that animations run as they would. */
    protected static void idle(long millis) {
        for (long step; millis > 0; millis -= step) {
            step = Math.min(16, millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /**
     * Runs the main looper, a frame at a time, until cond holds, as answers arrive from the
     * backend's thread.
     */
    protected static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle(16);
            if (cond.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Taps a field, which focuses it, and types into it. */
    protected static void type(Activity activity, int field, String text) {
        View view = activity.findViewById(field);
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
        ((TextView) view).setText(text);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity started. */
    protected static Intent awaitIntent() {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Waits for the next activity started and gives its class name. */
    protected static String awaitStarted() {
        return awaitIntent().getComponent().getClassName();
    }

    protected static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest SweetAlert dialog has turned into the given type. */
    protected static SweetAlertDialog awaitDialog(int alertType) {
        idleUntil(() -> dialog() != null && dialog().getAlertType() == alertType);
        return dialog();
    }

    /** Row of a list, bound as the list binds it. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One row's view bound to each position in turn, as a list reuses it while scrolling. */
    protected static View recycled(RecyclerView list, int... positions) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(positions[0]));
        for (int position : positions)
            list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether a view showing exactly this text is on the activity's screen (a flashbar, say). */
    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (find(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
