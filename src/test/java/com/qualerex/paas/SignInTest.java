/*
 * Covers sign-in and the start-up sync: asking for a texted code, entering it, the code's expiry,
 * the loading screen's routing, registration and logout. The backend's outbox keeps each SMS sent,
 * and a code is read back as the last four characters of the newest one. Once a code is accepted
 * the token is stored. The loading screen then syncs the wallet, the rentals and the minimum app
 * version, and routes to register, map, rating or an update prompt.
 */
package com.qualerex.paas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualerex.paas.Activity.Loading.LoadingActivity;
import com.qualerex.paas.Activity.Login.LoginActivity;
import com.qualerex.paas.Activity.Map.MapActivity;
import com.qualerex.paas.Activity.Rate.RatingActivity;
import com.qualerex.paas.Activity.Register.RegisterActivity;
import com.qualerex.paas.Activity.Splash.SplashActivity;
import com.qualerex.paas.Utils.G;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

import java.security.Permission;

import cn.pedant.SweetAlert.SweetAlertDialog;
import co.ronash.pushe.Pushe;

public class SignInTest extends AppTest {

    /**
     * Types the number, ticks the terms and asks for a code, then waits until the code panel
     * shows.
     */
    private LoginActivity requestCode(String phone) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_login_phone_number, phone);
        ((CheckBox) login.findViewById(R.id.acceptLaws)).setChecked(true);
        login.findViewById(R.id.btn_login_signIn).performClick();
        idleUntil(() -> login.findViewById(R.id.ln_login_send_verify_code).getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * Relies on the code being the last four characters of the newest SMS.
     */
    private String lastCode() {
        String sms = backend.outbox.get(backend.outbox.size() - 1);
        return sms.substring(sms.length() - 4);
    }

    @Test
    public void loginWithTheTextedCodeStoresTheTokenAndReloads() {
        LoginActivity login = requestCode("09121234567");
        // The phone panel is hidden, and the number is shown without its leading 0.
        assertEquals(View.GONE, login.findViewById(R.id.ln_login_send_phone_number).getVisibility());
        assertEquals("9121234567", ((TextView) login.findViewById(R.id.phone_txtView)).getText().toString());
        assertTrue(backend.outbox.get(0).startsWith("SMS to 09121234567"));

        // Typing the full code is enough to sign in; no submit click is needed.
        type(login, R.id.code_word, lastCode());
        assertEquals(LoadingActivity.class.getName(), awaitStarted());
        // The token is stored under JWT and matches the in-memory one, and the number is stored as
        // typed.
        assertFalse(G.preferences.getString("JWT", "").isEmpty());
        assertEquals(G.jwtToken, G.preferences.getString("JWT", ""));
        assertEquals("09121234567", G.preferences.getString("phone_number", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesUntickedTermsAndMalformedNumbers() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_login_phone_number, "09121234567");
        // With the terms unticked, the request is refused with a message.
        login.findViewById(R.id.btn_login_signIn).performClick();
        assertTrue(shows(login, "جهت ثبت نام شما باید قوانین و مقررات را مطالعه و قبول کنید."));

        ((CheckBox) login.findViewById(R.id.acceptLaws)).setChecked(true);
        // A number starting 08 is refused, and after a wait no SMS has gone out.
        type(login, R.id.edt_login_phone_number, "08121234567");
        login.findViewById(R.id.btn_login_signIn).performClick();
        assertTrue(shows(login, "شماره وارد شده معتبر نمی‌باشد."));
        idle(1000);
        assertTrue(backend.outbox.isEmpty());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        LoginActivity login = requestCode("0912 123 4567");
        // Picks a wrong code that can never equal the real one.
        String wrong = lastCode().equals("0000") ? "1111" : "0000";
        type(login, R.id.code_word, wrong);
        SweetAlertDialog error = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        // The dialog body carries the server's message, no token is stored and nothing starts.
        assertEquals("کد وارد شده صحیح نیست.", ((TextView) error.findViewById(R.id.content_text)).getText().toString());
        assertNull(nextStarted());
        assertEquals("", G.preferences.getString("JWT", ""));

        // After dismissing, the right code still works, and the number is stored with its spaces
        // as typed.
        error.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        type(login, R.id.code_word, lastCode());
        assertEquals(LoadingActivity.class.getName(), awaitStarted());
        assertEquals("0912 123 4567", G.preferences.getString("phone_number", ""));
    }

    @Test
    public void codeExpiresAfterSixtySecondsAndTheNumberCanBeEdited() {
        LoginActivity login = requestCode("09121234567");
        // 61 seconds pass, beyond the code's 60-second life.
        idle(61000);
        type(login, R.id.code_word, lastCode());
        // Once the code has expired, even the right code is refused, and nothing starts.
        login.findViewById(R.id.btn_login_submit_code_sms).performClick();
        assertTrue(shows(login, "زمان ورود کد به پایان رسیده است "));
        idle(1000);
        assertNull(nextStarted());

        // Editing the number brings back the phone panel with its field enabled.
        login.findViewById(R.id.txt_login_edit_phone_number).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ln_login_send_phone_number).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ln_login_send_verify_code).getVisibility());
        assertTrue(login.findViewById(R.id.edt_login_phone_number).isEnabled());
    }

    @Test
    public void syncStoresTheWalletAndRoutesToRegisterWhenNoNameIsKnown() {
        // No name is known, so the sync must route to register.
        signIn("09121234567", null);
        // Of the 250,000 paid, 200,000 is stored as deposit and baseCredit, which leaves 250,000 -
        // 200,000 = 50,000 as Credit and no gift.
        backend.payIn("09121234567", 250000);
        LoadingActivity loading = start(LoadingActivity.class);
        assertEquals(RegisterActivity.class.getName(), awaitStarted());
        assertEquals(50000, G.preferences.getLong("Credit", -1));
        assertEquals(200000, G.preferences.getLong("deposit", -1));
        assertEquals(200000, G.preferences.getLong("baseCredit", -1));
        assertEquals(0, G.preferences.getLong("giftCredit", -1));
        assertTrue(G.preferences.getBoolean("ReturnedPowerBank", false));
        // With 50,000 of credit the user is subscribed to LowCredit on both push services, and not
        // to NoCredit.
        assertTrue(Pushe.topics.contains("LowCredit"));
        assertFalse(Pushe.topics.contains("NoCredit"));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("LowCredit"));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void syncRoutesANamedUserToTheMap() {
        // A named user goes to the map and the name is stored; with no payment, the topic is
        // NoCredit.
        signIn("09121234567", "Sara");
        start(LoadingActivity.class);
        assertEquals(MapActivity.class.getName(), awaitStarted());
        assertEquals("Sara", G.preferences.getString("name", ""));
        assertTrue(Pushe.topics.contains("NoCredit"));
    }

    @Test
    public void syncOffersAFinishedUnratedRentalForRating() {
        signIn("09121234567", "Sara");
        // A 90-minute rental returned where the addresses differ is finished and unrated, so the
        // sync opens rating with both addresses, the charge 40000 and 1 hour 30 minutes.
        backend.lend("09121234567", "12345678");
        backend.advanceClock(90);
        backend.returnPowerBank("09121234567", "23456789");
        start(LoadingActivity.class);
        Intent rating = awaitIntent();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertTrue(rating.getStringExtra("lendAddress").startsWith("ایستگاه مرکزی"));
        assertTrue(rating.getStringExtra("returnAddress").startsWith("ایستگاه پارک"));
        assertEquals("40000", rating.getStringExtra("chargedPrice"));
        assertEquals("1 ساعت و 30 دقیقه", rating.getStringExtra("lendDuration"));
    }

    @Test
    public void syncAboveTheMinimumVersionAsksForAnUpdateAndStays() {
        signIn("09121234567", "Sara");
        // 1.3.2 is above the app's 1.3.1, so the sync stops at an update prompt, stores the
        // minimum version and starts nothing.
        backend.minAppVersion = "1.3.2";
        LoadingActivity loading = start(LoadingActivity.class);
        SweetAlertDialog prompt = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals("بروز رسانی", ((TextView) prompt.findViewById(R.id.confirm_button)).getText().toString());
        assertNull(nextStarted());
        assertEquals("1.3.2", G.preferences.getString("minAppVersion", ""));
        // Confirming opens a view intent and closes the loading screen.
        prompt.findViewById(R.id.confirm_button).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void syncComparesVersionsPartByPart() {
        signIn("09121234567", "Sara");
        // Part by part, 2 is below 3, so 1.2.10 passes. Joining the digits would compare 1210 with
        // 131 and wrongly ask for an update.
        backend.minAppVersion = "1.2.10";
        start(LoadingActivity.class);
        assertEquals(MapActivity.class.getName(), awaitStarted());

        // 2.0 has fewer parts, but 2 > 1 decides it; joined, 20 would fall below 131 and pass.
        backend.minAppVersion = "2.0";
        start(LoadingActivity.class);
        awaitDialog(SweetAlertDialog.ERROR_TYPE);
        // A short wait confirms that nothing starts behind the prompt.
        idle(500);
        assertNull(nextStarted());
    }

    @Test
    public void syncWithAnOpenRentalPostsTheLendChecker() {
        signIn("09121234567", "Sara");
        // An open rental makes the sync post notification 25, clear ReturnedPowerBank and store
        // where the power bank was lent.
        backend.lend("09121234567", "12345678");
        start(LoadingActivity.class);
        awaitStarted();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(25));
        assertFalse(G.preferences.getBoolean("ReturnedPowerBank", true));
        assertTrue(G.preferences.getString("LendLocation", "").startsWith("ایستگاه مرکزی"));
    }

    @Test
    public void syncErrorShowsRetry() {
        // A failed sync shows the retry layout and hides the loading text while keeping its space;
        // no screen starts.
        G.jwtToken = "unknown";
        LoadingActivity loading = start(LoadingActivity.class);
        idleUntil(() -> loading.findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, loading.findViewById(R.id.txt_Loading).getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void registerSendsNameAndEmailThenOpensTheMap() {
        signIn("09121234567", null);
        RegisterActivity register = start(RegisterActivity.class);
        assertEquals("09121234567", ((TextView) register.findViewById(R.id.phone_edit_text)).getText().toString());
        ((EditText) register.findViewById(R.id.name_edit_text)).setText("S");
        register.findViewById(R.id.register_changes).performClick();
        assertTrue(shows(register, "حداقل طول این بخش ۲ حرف می\u200cباشد."));

        ((EditText) register.findViewById(R.id.name_edit_text)).setText(" Sara ");
        ((EditText) register.findViewById(R.id.email_edit_text)).setText("sara@mail.example");
        // The spaced name must be stored trimmed. The token is swapped out so that the first save
        // fails.
        String token = G.jwtToken;
        G.jwtToken = "unknown";                                  // the first try fails
        register.findViewById(R.id.register_changes).performClick();
        // Dismissing the error keeps the register screen open for another try.
        awaitDialog(SweetAlertDialog.ERROR_TYPE).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertFalse(register.isFinishing());
        G.jwtToken = token;
        // With the token restored, saving succeeds and opens the map.
        register.findViewById(R.id.register_changes).performClick();
        assertEquals(MapActivity.class.getName(), awaitStarted());
        assertEquals("Sara", G.preferences.getString("name", ""));
        assertTrue(register.isFinishing());
    }

    @Test
    public void logoutClearsTheTokenAndRestartsAtTheLauncher() {
        signIn("09121234567", "Sara");
        RegisterActivity register = start(RegisterActivity.class);
        // Tapping the toolbar entry asks for confirmation with a warning dialog.
        register.findViewById(R.id.toolbar_name).performClick();
        SweetAlertDialog confirm = dialog();
        assertEquals(SweetAlertDialog.WARNING_TYPE, confirm.getAlertType());
        // Confirming ends the process, so a security manager turns the exit into a
        // SecurityException that the test catches. checkPermission is overridden to allow
        // everything else, and the previous manager is put back in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            confirm.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        } catch (SecurityException exited) {
            // the process would end here
        } finally {
            System.setSecurityManager(before);
        }
        // Logout empties the stored JWT and restarts at the splash screen with the old task
        // cleared.
        assertEquals("", G.preferences.getString("JWT", "x"));
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
