/*
 * Drives the app through one sign-in journey inside a single Robolectric test and saves a picture
 * of each screen reached. run() hands each intent to open(), which builds the named activity
 * through resume and passes it to shoot(). shoot() draws the window's decor view into a bitmap and
 * writes it as a numbered PNG. The shots counter is shared by every call to shoot(), so file
 * numbers follow the order the screens were taken. The steps must keep their written order, since
 * each later screen opens from an intent fetched after the previous screen's click or typing.
 */
package com.qualerex.paas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import com.qualerex.paas.Activity.Introduction.IntroActivity;
import com.qualerex.paas.Activity.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the backend replacement, launches the app as the system does, lets
 * its own timers run (splash, loading, intro), signs in with the code the backend texts, and writes
 * a PNG of each screen reached to target/screens/.
 * Run: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    /**
     * Pre-incremented in shoot(), so the first file is 01-…; two-digit padding keeps the names
     * sorting in screen order up to 99.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        System.out.println("Backend replacement listening at " + backend.url());
        // The package manager resolves the launcher entry for this app's own package; open() reads
        // that intent's component to choose the first activity.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(launch, "splash");
        idle(1000);
        open(nextStarted(), "loading");
        idle(5000);
        IntroActivity intro = (IntroActivity) open(nextStarted(), "intro");
        intro.findViewById(R.id.arrow_next).performClick();
        idle(500);
        shoot(intro, "intro-page-2");
        intro.findViewById(R.id.jump_from_hint).performClick();

        LoginActivity login = (LoginActivity) open(nextStarted(), "login");
        type(login, R.id.edt_login_phone_number, "09121234567");
        ((CheckBox) login.findViewById(R.id.acceptLaws)).setChecked(true);
        login.findViewById(R.id.btn_login_signIn).performClick();
        // Waits for the verify-code panel to become visible rather than for a fixed time, so the
        // next shot shows that panel.
        idleUntil(() -> login.findViewById(R.id.ln_login_send_verify_code).getVisibility() == View.VISIBLE);
        shoot(login, "login-code");
        // The newest SMS is the last outbox entry, and its final four characters are typed as the
        // code: a text ending in 4821 types 4821.
        String sms = backend.outbox.get(backend.outbox.size() - 1);
        type(login, R.id.code_word, sms.substring(sms.length() - 4));

        open(awaitIntent(), "loading-signed-in");
        Activity register = open(awaitIntent(), "register");
        type(register, R.id.name_edit_text, "Sara");
        register.findViewById(R.id.register_changes).performClick();
        Activity map = open(awaitIntent(), "map");
        idle(2000);
        shoot(map, "map-stations");
    }

    /** Starts the activity that the intent names, as the system would, and shoots it. */
    private Activity open(Intent intent, String name) throws Exception {
        // An intent without a component gives a NullPointerException here, and asSubclass throws
        // ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the views exist and are
        // attached before the shot.
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        idle(300);
        shoot(started, name);
        return started;
    }

    private void shoot(Activity activity, String name) throws Exception {
        idle(100);
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("buildDir", "target"), "screens");
        dir.mkdirs();
        // For example, the third shot named intro is written as 03-intro.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " -> " + png);
    }
}
