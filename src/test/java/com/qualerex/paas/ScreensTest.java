/*
 * Drives the app's screens under Robolectric. Each test starts an activity, acts on its views, and
 * checks what it shows, which activity it starts next and what it stores. Screens that load from
 * the server are fed through the test backend (signIn, payIn, lend, returnPowerBank,
 * advanceClock). Setting the token to "unknown" makes a load fail, so the error dialog and its
 * retry can be checked. Lists fill in later, so tests wait before reading rows, and recycled
 * checks that a row view bound for one item shows another item correctly.
 */
package com.qualerex.paas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualerex.paas.Activity.About.AboutActivity;
import com.qualerex.paas.Activity.Introduction.IntroActivity;
import com.qualerex.paas.Activity.Login.LoginActivity;
import com.qualerex.paas.Activity.Message.MessageActivity;
import com.qualerex.paas.Activity.OtherAssurance.OtherAssuranceActivity;
import com.qualerex.paas.Activity.Refund.RefundActivity;
import com.qualerex.paas.Activity.ResponsibleAssurance.ResponsibleAssurance;
import com.qualerex.paas.Activity.Setting.SettingActivity;
import com.qualerex.paas.Activity.Support.SupportActivity;
import com.qualerex.paas.Activity.Tariffs.TariffsActivity;
import com.qualerex.paas.Activity.Transaction.TransactionActivity;
import com.qualerex.paas.Activity.Turnover.TurnoverActivity;
import com.qualerex.paas.Utils.G;
import com.suke.widget.SwitchButton;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ScreensTest extends AppTest {

    /**
     * The one user's number, which links signIn to the backend's payments, rentals and SMS in each
     * test.
     */
    private static final String PHONE = "09121234567";

    /**
     * Returns the list only once its adapter is set, so that rows are not read before the loaded
     * data is bound.
     */
    private static RecyclerView loadedList(Activity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        idleUntil(() -> view.getAdapter() != null);
        return view;
    }

    @Test
    public void introPagesOnAndFinishesToLogin() {
        IntroActivity intro = start(IntroActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Four pages. Back on the first page stays on page 0 instead of wrapping around.
        assertEquals(4, pager.getAdapter().getCount());
        intro.findViewById(R.id.arrow_back).performClick();
        assertEquals(0, pager.getCurrentItem());
        for (int page = 1; page < 4; page++) {
            intro.findViewById(R.id.arrow_next).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // From the last page, back goes to 2 and next returns to 3 without leaving the screen;
        // only a further next on page 3 ends the intro.
        intro.findViewById(R.id.arrow_back).performClick();
        assertEquals(2, pager.getCurrentItem());
        intro.findViewById(R.id.arrow_next).performClick();
        assertNull(nextStarted());
        intro.findViewById(R.id.arrow_next).performClick();
        // Ending the intro stores the shown-intro flag, finishes the activity and records the
        // tutorial_complete analytics event.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(G.preferences.getBoolean("isShowedIntroApp", false));
        assertTrue(intro.isFinishing());
        assertTrue(FirebaseAnalytics.getInstance(intro).events.contains("tutorial_complete"));
    }

    @Test
    public void skipFinishesTheIntroAtOnce() {
        IntroActivity intro = start(IntroActivity.class);
        // Skip takes the same exit at once and sets the same flag.
        intro.findViewById(R.id.jump_from_hint).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(G.preferences.getBoolean("isShowedIntroApp", false));
    }

    @Test
    public void messagesListTheUsersMessagesOrTheEmptyText() {
        signIn(PHONE, "Sara");
        MessageActivity none = start(MessageActivity.class);
        // A user with no messages sees the empty text, and the list is hidden.
        idleUntil(() -> none.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rv_message_activity).getVisibility());

        backend.payIn(PHONE, 100000);
        backend.lend(PHONE, "12345678");
        // A payment and then a rental give two messages, with the later rental's message first.
        RecyclerView list = loadedList(start(MessageActivity.class), R.id.rv_message_activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0), R.id.txt_message_text).startsWith("پاوربانک از ایستگاه مرکزی"));
        assertTrue(text(row(list, 1), R.id.txt_message_text).startsWith("پرداخت 100000 ریال"));
        // Times use year/month/day hour:minute with zero-padded fields.
        assertTrue(text(row(list, 1), R.id.txt_message_time).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void messagesErrorOffersARetryThatLoadsAgain() {
        String token = signIn(PHONE, "Sara");
        // An unknown token makes the load fail and brings up the error dialog.
        G.jwtToken = "unknown";
        MessageActivity messages = start(MessageActivity.class);
        SweetAlertDialog error = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals("تلاش مجدد", ((TextView) error.findViewById(R.id.confirm_button)).getText().toString());
        // The real token is restored before the retry, so the reload succeeds and shows the empty
        // text, and the retry closes the dialog.
        G.jwtToken = token;
        error.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        idleUntil(() -> messages.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
        assertFalse(error.isShowing());
    }

    @Test
    public void turnoverShowsAnOpenRentalInUseAndAFreeOneFree() {
        signIn(PHONE, "Sara");
        TurnoverActivity none = start(TurnoverActivity.class);
        idleUntil(() -> none.findViewById(R.id.txt_turnover_empty_title).getVisibility() == View.VISIBLE);

        // Three rentals follow: one of 90 minutes, one of 15 minutes and one still open. The list
        // is expected to show the open one first and the 15-minute one second.
        backend.lend(PHONE, "12345678");
        backend.advanceClock(90);
        backend.returnPowerBank(PHONE, "12345678");
        backend.lend(PHONE, "12345678");
        backend.advanceClock(15);
        backend.returnPowerBank(PHONE, "23456789");
        backend.lend(PHONE, "23456789");
        RecyclerView list = loadedList(start(TurnoverActivity.class), R.id.rv_turnover_activity);
        View open = row(list, 0), free = row(list, 1);
        // An open rental shows the in-use status and the not-yet-returned text, and hides its pay
        // bar.
        assertEquals("در حال استفاده", ((Button) open.findViewById(R.id.rentStatus)).getText().toString());
        assertEquals("هنوز به ایستگاهی تحویل داده نشده است.", text(open, R.id.txt_turnover_delivery_location));
        assertEquals(View.GONE, open.findViewById(R.id.pay_bar).getVisibility());
        // A 15-minute rental is shown as free, with 0 hours and 15 minutes.
        assertEquals("رایگان", text(free, R.id.txt_turnover_cost));
        assertTrue(text(free, R.id.txt_turnover_delivery_location).startsWith("ایستگاه پارک"));
        assertEquals("0 ساعت و 15 دقیقه", text(free, R.id.txt_turnover_duration));

        View reused = recycled(list, 0, 1);             // the open rental's row shows a finished one
        // The pay bar that was hidden for the open rental must be shown again on rebinding, or a
        // reused row would keep it hidden.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.pay_bar).getVisibility());
        assertEquals("تحویل داده شده", text(reused, R.id.rentStatus));
        assertEquals("کسر از اعتبار", text(recycled(list, 1, 2), R.id.money_type));   // a free one's, a paid one
    }

    @Test
    public void turnoverErrorShowsTheDialog() {
        // With no signIn and an unknown token the load fails, and confirming the dialog only
        // closes it; the screen stays open.
        G.jwtToken = "unknown";
        TurnoverActivity turnover = start(TurnoverActivity.class);
        SweetAlertDialog error = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        error.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertFalse(error.isShowing());
        assertFalse(turnover.isFinishing());
    }

    @Test
    public void transactionsListPaidPaymentsNewestFirst() {
        String token = signIn(PHONE, "Sara");
        // The first load fails. Confirming the error retries with the restored token and finds no
        // payments.
        G.jwtToken = "unknown";
        TransactionActivity failed = start(TransactionActivity.class);
        SweetAlertDialog error = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        G.jwtToken = token;
        error.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        idleUntil(() -> failed.findViewById(R.id.txt_transaction_empty_title).getVisibility() == View.VISIBLE);

        // Two payments are made, the 50,000 one later. It is listed first, with track number
        // 100001.
        backend.payIn(PHONE, 100000);
        backend.payIn(PHONE, 50000);
        RecyclerView list = loadedList(start(TransactionActivity.class), R.id.rv_transaction_activity);
        assertEquals("50,000 ریال ", text(row(list, 0), R.id.txt_transaction_price));
        assertEquals("100,000 ریال ", text(row(list, 1), R.id.txt_transaction_price));
        assertEquals("100001", text(row(list, 0), R.id.txt_transaction_track_number));
    }

    @Test
    public void tariffsShowTheFourCardsInTheCarousel() {
        TariffsActivity tariffs = start(TariffsActivity.class);
        // The cards are laid out by a carousel manager, and each card's time badge takes its own
        // colour in the order below.
        RecyclerView carousel = tariffs.findViewById(R.id.tariff_recycler);
        assertTrue(carousel.getLayoutManager() instanceof CarouselLayoutManager);
        assertEquals(4, carousel.getAdapter().getItemCount());
        int[] colours = {R.color.green, R.color.orange, R.color.red, R.color.purple};
        String[] types = {"شارژ نجات", "شارژ کامل", "روزانه", "یک شبانه روز"};
        for (int i = 0; i < 4; i++) {
            View card = row(carousel, i);
            assertEquals(types[i], text(card, R.id.txt_tariff_type));
            assertEquals(tariffs.getResources().getColor(colours[i]),
                    ((TextView) card.findViewById(R.id.txt_in_round_tariff_time)).getCurrentTextColor());
        }
        // The free first card hides the hour label with GONE but the rial label with INVISIBLE,
        // which keeps that label's space.
        View free = row(carousel, 0);
        assertEquals("رایگان", text(free, R.id.txt_tariff_cost));
        assertEquals(View.GONE, free.findViewById(R.id.txt_txt_hour).getVisibility());
        assertEquals(View.INVISIBLE, free.findViewById(R.id.rial).getVisibility());
        View paid = recycled(carousel, 0, 1);           // the free card's view shows a paid one
        // Binding a paid card into the free card's view must make both labels visible again.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.txt_txt_hour).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.rial).getVisibility());
    }

    /**
     * Toggles the notify switch with a short wait before and a longer one after, so the change and
     * its effects have run before the caller checks them.
     */
    private static SwitchButton tapSwitch(SettingActivity settings) {
        SwitchButton notify = settings.findViewById(R.id.switch_button);
        idle(100);
        notify.toggle();
        idle(1000);
        return notify;
    }

    @Test
    public void settingsStoreTheSwitchAndTheThreshold() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 26 is posted first so that turning the switch off can be seen to cancel it.
        nm.notify(26, new Notification());
        SettingActivity settings = start(SettingActivity.class);
        // The switch starts on while nothing stored turns it off.
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_button)).isChecked());
        // Turning it off stores false, removes notification 26 and stops the battery receiver.
        assertFalse(tapSwitch(settings).isChecked());
        assertFalse(G.preferences.getBoolean("batteryCheck_info_notify", true));
        assertNull(shadowOf(nm).getNotification(26));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertFalse(shadowOf(app()).hasReceiverForIntent(battery));   // switched off, it stops listening

        ((BubbleSeekBar) settings.findViewById(R.id.b_percent_slider)).setProgress(40);
        // The slider stores 40 at once; 25 is only the fallback used when nothing is stored.
        assertEquals(40, G.preferences.getInt("batteryCheck_percent", 25));

        // A stored low-battery flag lets the test see that switching on clears it.
        G.preferences.edit().putBoolean("low_battery_notified", true).commit();
        SettingActivity again = start(SettingActivity.class);
        // A new screen reads the stored off state back.
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_button)).isChecked());
        // Turning it on again stores true, clears the flag and registers the battery receiver
        // again.
        assertTrue(tapSwitch(again).isChecked());
        assertTrue(G.preferences.getBoolean("batteryCheck_info_notify", false));
        assertFalse(G.preferences.getBoolean("low_battery_notified", true));
        assertTrue(shadowOf(app()).hasReceiverForIntent(battery));
    }

    @Test
    public void aboutShowsTheVersionAndOpensMailAndWeb() {
        AboutActivity about = start(AboutActivity.class);
        // The version label is built from the app version 1.3.1.
        assertEquals("نسخه 1.3.1", text(about.getWindow().getDecorView(), R.id.app_version));
        assertTrue(text(about.getWindow().getDecorView(), R.id.about_txt).startsWith(
                about.getString(R.string.about_activity_description_one)));
        // Mail goes through a chooser that wraps an ACTION_SEND intent addressed to the support
        // mailbox; the web button opens the site by its data URI.
        about.findViewById(R.id.email_btn).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.web_btn).performClick();
        assertEquals("https://app.example", nextStarted().getDataString());

        SupportActivity support = start(SupportActivity.class);
        // The FAQ button opens the site's FAQ page.
        support.findViewById(R.id.more_faq).performClick();
        assertEquals("https://app.example/faq", nextStarted().getDataString());
    }

    @Test
    public void refundNeedsTheTermsAndAWellFormedSheba() {
        signIn(PHONE, "Sara");
        RefundActivity refund = start(RefundActivity.class);
        Button submit = refund.findViewById(R.id.sabt_darkhast);
        CheckBox terms = refund.findViewById(R.id.acceptLaws_refund);
        // Submit is clickable only while the terms are ticked, and its text is white while
        // clickable.
        assertFalse(submit.isClickable());
        terms.setChecked(true);
        assertTrue(submit.isClickable());
        assertEquals(0xFFFFFFFF, submit.getCurrentTextColor());
        terms.setChecked(false);
        assertFalse(submit.isClickable());
        terms.setChecked(true);

        type(refund, R.id.edt_user_fname, "Sara Ahmadi");
        // This number and the next one differ only in the last digit, so the check covers the
        // whole number and not just its length or prefix. This one is rejected with an error
        // dialog, and the next one is sent.
        type(refund, R.id.edt_user_shaba, "IR062960000000100324200002");
        submit.performClick();
        SweetAlertDialog error = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals("شماره شبا معتبر نیست.", ((TextView) error.findViewById(R.id.title_text)).getText().toString());
        error.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();

        type(refund, R.id.edt_user_shaba, "IR062960000000100324200001");
        submit.performClick();
        SweetAlertDialog done = awaitDialog(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("درخواست استرداد شما ثبت شد.", ((TextView) done.findViewById(R.id.title_text)).getText().toString());
        // Confirming the success dialog closes the refund screen.
        done.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(refund.isFinishing());
    }

    @Test
    public void assuranceCardsAndTheResponsiblesNumber() {
        signIn(PHONE, "Sara");
        OtherAssuranceActivity assurance = start(OtherAssuranceActivity.class);
        // This card only shows a not-yet-available message.
        assurance.findViewById(R.id.familyRasha).performClick();
        assertTrue(shows(assurance, app().getString(R.string.notYetTxt)));
        assurance.findViewById(R.id.Responsible).performClick();
        assertEquals(ResponsibleAssurance.class.getName(), nextStarted().getComponent().getClassName());

        ResponsibleAssurance responsible = start(ResponsibleAssurance.class);
        // An empty number opens no dialog.
        responsible.findViewById(R.id.send_merchant).performClick();
        assertNull(dialog());
        // Ten digits are rejected with a message, still without a dialog.
        type(responsible, R.id.user_phone, "0912123456");
        responsible.findViewById(R.id.send_merchant).performClick();
        assertTrue(shows(responsible, "شماره وارد شده صحیح نمی\u200cباشد."));
        assertNull(dialog());

        // Spaces are removed, so the SMS goes to 09351112233 and begins with the requesting user's
        // number.
        type(responsible, R.id.user_phone, "0935 111 2233");
        responsible.findViewById(R.id.send_merchant).performClick();
        SweetAlertDialog sent = awaitDialog(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("پیامک تایید به 09351112233 ارسال شد.", ((TextView) sent.findViewById(R.id.title_text)).getText().toString());
        assertTrue(backend.outbox.get(0).startsWith("SMS to 09351112233: " + PHONE));
    }
}
