/*
 * Robolectric tests for renting a power bank by scanned or typed station code, and for the
 * refusals that lead to the deposit or credit screens. They also cover the wallet's balance, debt
 * and gift-code handling, the deposit screen, and the rating screen shown after a return. Tests
 * set up accounts through the backend helper, open screens, and read outcomes from
 * SweetAlertDialog dialogs, started intents and G.preferences. Private fields of QRCodeReaderView
 * are reached by reflection to feed scans and to check whether decoding is on.
 */
package com.qualerex.paas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.qualerex.paas.Activity.IncreaseCredit.IncreaseCreditActivity;
import com.qualerex.paas.Activity.Loading.LoadingActivity;
import com.qualerex.paas.Activity.Map.MapActivity;
import com.qualerex.paas.Activity.PayDeposit.PayDepositActivity;
import com.qualerex.paas.Activity.QR.QRActivity;
import com.qualerex.paas.Activity.Rate.RatingActivity;
import com.qualerex.paas.Utils.G;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class LendWalletTest extends AppTest {

    private static final String PHONE = "09121234567";

    /** The device has a back camera, which QRCodeReaderView needs. */
    @Before
    public void backCamera() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Finds the TextView by id anywhere in the activity's window, through the decor view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Dialog variant: the title, content and button views are looked up by id inside the
     * SweetAlertDialog.
     */
    private static String text(SweetAlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** QRActivity once its scanner is up, 1.1 s after it opens. */
    private QRActivity openScanner() {
        QRActivity qr = start(QRActivity.class);
        // 1200 is just past the start-up delay, so the scanner view is already shown when the
        // caller continues.
        idle(1200);
        return qr;
    }

    private static void typeCode(QRActivity qr, String code) {
        // Switches to the typed-code tab first, because the code field is hidden in scan mode,
        // then types the code and submits it.
        qr.findViewById(R.id.qr_code_validator_tab).performClick();
        type(qr, R.id.qr_valid_code, code);
        qr.findViewById(R.id.qr_valdiator).performClick();
    }

    /** The camera's decoder hands what it read to the listener that the app set. */
    private static QRCodeReaderView.OnQRCodeReadListener scanner(QRActivity qr) throws Exception {
        // Relies on the library's private field names: if QRCodeReaderView renames a field, this
        // fails with NoSuchFieldException rather than in the assertions.
        Field listener = QRCodeReaderView.class.getDeclaredField("mOnQRCodeReadListener");
        listener.setAccessible(true);
        return (QRCodeReaderView.OnQRCodeReadListener) listener.get(qr.findViewById(R.id.scanner_view));
    }

    private static boolean decoding(QRActivity qr) throws Exception {
        // The tests read this flag to see when the screen stops decoding frames while it handles a
        // read, and when it starts again once the user can scan.
        Field enabled = QRCodeReaderView.class.getDeclaredField("mQrDecodingEnabled");
        enabled.setAccessible(true);
        return enabled.getBoolean(qr.findViewById(R.id.scanner_view));
    }

    @Test
    public void aTypedStationCodeLendsAPowerBank() {
        signIn(PHONE, "Sara");
        // Paying 300000 in covers what the lend needs, so the typed code succeeds.
        backend.payIn(PHONE, 300000);
        QRActivity qr = openScanner();
        typeCode(qr, "12345678");
        SweetAlertDialog done = awaitDialog(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("پاوربانک را از ایستگاه بردارید.", text(done, R.id.content_text));
        assertFalse(G.preferences.getBoolean("ReturnedPowerBank", true));
        assertTrue(G.preferences.getString("LendLocation", "").startsWith("ایستگاه مرکزی"));
        // The QR path stores the lend time as a four-digit year, then slash-separated month and
        // day, and a 24-hour time.
        assertTrue(G.preferences.getString("LendDateTime", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lending also posts checker notification 25.
        assertNotNull(shadowOf(nm).getNotification(25));
        // Confirming the success dialog closes the scanner.
        done.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void aScannedStoreUrlLendsAndOtherTextsAskForAnotherScan() throws Exception {
        signIn(PHONE, "Sara");
        backend.payIn(PHONE, 300000);
        QRActivity qr = openScanner();
        // A URL from another host brings up the mismatch warning and pauses decoding until the
        // warning is confirmed.
        scanner(qr).onQRCodeRead("https://elsewhere.example/12345678", new PointF[0]);
        SweetAlertDialog mismatch = dialog();
        assertEquals(SweetAlertDialog.WARNING_TYPE, mismatch.getAlertType());
        assertEquals("عدم تطابق بارکد", text(mismatch, R.id.title_text));
        assertFalse(decoding(qr));
        mismatch.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(decoding(qr));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline, a valid store URL is dropped and the scanner keeps decoding, so the same code
        // can be read again once the network is back.
        shadowOf(cm).setActiveNetworkInfo(null);
        scanner(qr).onQRCodeRead("https://app.example/st/12345678", new PointF[0]);
        assertTrue(decoding(qr));                       // no network: the scanner reads on
        shadowOf(cm).setActiveNetworkInfo(network);
        scanner(qr).onQRCodeRead("https://app.example/st/12345678", new PointF[0]);
        awaitDialog(SweetAlertDialog.SUCCESS_TYPE);
        assertFalse(G.preferences.getBoolean("ReturnedPowerBank", true));
    }

    @Test
    public void aLendAnsweredAfterTheScreenStoppedShowsItsOutcome() {
        signIn(PHONE, "Sara");
        backend.payIn(PHONE, 300000);
        ActivityController<QRActivity> screen = Robolectric.buildActivity(QRActivity.class).setup();
        idle(1200);
        typeCode(screen.get(), "12345678");
        // Stopping the screen before the lend answer arrives must not lose the result dialog.
        screen.pause().stop();                          // the user leaves while the lend runs
        assertTrue(awaitDialog(SweetAlertDialog.SUCCESS_TYPE).isShowing());
    }

    @Test
    public void theCameraRunsAgainWhenTheScannerResumes() throws Exception {
        ActivityController<QRActivity> screen = Robolectric.buildActivity(QRActivity.class).setup();
        idle(1200);
        QRCodeReaderView view = screen.get().findViewById(R.id.scanner_view);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(view).getFakeSurfaceHolder();
        // Fires surfaceCreated and then a 640x480 surfaceChanged on the fake holder, the signals
        // the view waits for before its camera preview runs.
        for (SurfaceHolder.Callback callback : surface.getCallbacks())
            callback.surfaceCreated(surface);
        surface.emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);
        Field manager = QRCodeReaderView.class.getDeclaredField("mCameraManager");
        manager.setAccessible(true);
        // previewing is read from the camera manager object, found through the declared type of
        // mCameraManager.
        Field previewing = manager.getType().getDeclaredField("previewing");
        previewing.setAccessible(true);
        assertTrue(previewing.getBoolean(manager.get(view)));
        // Pausing stops the preview, and resuming must start it again.
        screen.pause();
        assertFalse(previewing.getBoolean(manager.get(view)));
        screen.resume();                                // a system dialog came and went
        assertTrue(previewing.getBoolean(manager.get(view)));
    }

    @Test
    public void lendRefusalsLeadToDepositToCreditOrBackToTheScanner() throws Exception {
        signIn(PHONE, "Sara");
        QRActivity qr = openScanner();
        typeCode(qr, "12345678");
        // With nothing paid in, the lend is refused for the deposit. The confirm button leads to
        // PayDepositActivity and closes the scanner.
        SweetAlertDialog refused = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals("برای اجاره سپرده خود را پرداخت کنید.", text(refused, R.id.content_text));
        assertEquals("پرداخت سپرده", text(refused, R.id.confirm_button));
        refused.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(PayDepositActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(qr.isFinishing());

        // At 200000 paid in, the refusal changes, and its confirm now leads to
        // IncreaseCreditActivity.
        backend.payIn(PHONE, 200000);
        QRActivity noCredit = openScanner();
        typeCode(noCredit, "12345678");
        awaitDialog(SweetAlertDialog.ERROR_TYPE).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(IncreaseCreditActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Another 50000, 250000 in all, moves on to the station lookup. Unknown code 99999999 gets
        // a not-found error whose confirm only dismisses the dialog: the scanner stays open and
        // decoding, and nothing starts.
        backend.payIn(PHONE, 50000);
        QRActivity unknown = openScanner();
        typeCode(unknown, "99999999");
        SweetAlertDialog error = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals("ایستگاهی با این کد یافت نشد.", text(error, R.id.content_text));
        error.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertFalse(unknown.isFinishing());
        assertFalse(error.isShowing());
        assertTrue(decoding(unknown));
        assertNull(nextStarted());
    }

    @Test
    public void anEmptyCodeSendsNothingAndTheTabsSwitchModes() {
        signIn(PHONE, "Sara");
        QRActivity qr = start(QRActivity.class);
        // Before the start-up delay ends, the screen shows its waiting text.
        assertTrue(shows(qr, "منتظر بمانید"));
        idle(1200);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.scanner_view).getVisibility());

        qr.findViewById(R.id.qr_code_validator_tab).performClick();
        assertEquals(View.VISIBLE, qr.findViewById(R.id.qr_valid_code).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.framLayout).getVisibility());
        // Submitting an empty code sends nothing, so no dialog appears even after idling.
        qr.findViewById(R.id.qr_valdiator).performClick();
        idle(500);
        assertNull(dialog());

        // Back in barcode mode the scanner frame returns at once, and the scanner view is visible
        // again after a short idle.
        qr.findViewById(R.id.qr_barcode).performClick();
        assertEquals(View.GONE, qr.findViewById(R.id.qr_valid_code).getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.framLayout).getVisibility());
        idle(400);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.scanner_view).getVisibility());
    }

    @Test
    public void walletShowsTheDebtAsFloorAndPaysThroughTheLink() {
        signIn(PHONE, "Sara");
        backend.payIn(PHONE, 240000);
        backend.lend(PHONE, "12345678");
        backend.advanceClock(180);
        backend.returnPowerBank(PHONE, "12345678");          // 100 000 from a credit of 40 000
        backend.addGiftCode("GIFT2024", 30000, 7);
        IncreaseCreditActivity wallet = start(IncreaseCreditActivity.class);
        idleUntil(() -> text(wallet, R.id.creditPlusGift).contains("ریال"));
        CharSequence balance = ((TextView) wallet.findViewById(R.id.creditPlusGift)).getText();
        // A negative balance prints the digits with separators and the minus after them, inside a
        // single red span: 40000 - 100000 = -60000.
        assertEquals("60,000- ریال", balance.toString());
        ForegroundColorSpan[] red = ((Spanned) balance).getSpans(0, balance.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
        // The amount to pay starts at the debt, 60000.
        assertEquals("60,000 ریال", text(wallet, R.id.debt));

        // The minus button cannot go below the debt, and each press moves the amount by 10000:
        // 60000 + 10000 + 10000 - 10000 = 70000.
        wallet.findViewById(R.id.rem_btn).performClick();
        assertEquals("60,000 ریال", text(wallet, R.id.debt));
        wallet.findViewById(R.id.add_btn).performClick();
        wallet.findViewById(R.id.add_btn).performClick();
        wallet.findViewById(R.id.rem_btn).performClick();
        assertEquals("70,000 ریال", text(wallet, R.id.debt));

        // Pay opens a view intent to the backend's pay link, and marking that link paid credits
        // the 70000.
        wallet.findViewById(R.id.pay_on).performClick();
        Intent link = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith(backend.url() + "pay/"));
        backend.markPaid(link.getDataString());

        IncreaseCreditActivity reloaded = start(IncreaseCreditActivity.class);
        idleUntil(() -> text(reloaded, R.id.creditPlusGift).contains("ریال"));
        // After reloading, the balance shows -60000 + 70000 = 10000, without a minus.
        assertEquals("10,000 ریال", text(reloaded, R.id.creditPlusGift));
    }

    @Test
    public void giftCodesAddGiftCreditOnceAndShortCodesAreRefused() {
        signIn(PHONE, "Sara");
        backend.addGiftCode("GIFT2024", 30000, 7);
        IncreaseCreditActivity wallet = start(IncreaseCreditActivity.class);
        idleUntil(() -> text(wallet, R.id.creditPlusGift).contains("ریال"));
        // The merchant toggle switches to gift-code mode: the code field appears and the pay
        // button becomes the apply-code button.
        wallet.findViewById(R.id.merchant).performClick();
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.gift_code_lay).getVisibility());
        assertEquals("اعمال کد", ((Button) wallet.findViewById(R.id.pay_on)).getText().toString());

        // A three-letter code is refused at once, without waiting on the backend.
        type(wallet, R.id.edt_code, "GIF");
        wallet.findViewById(R.id.pay_on).performClick();
        assertTrue(shows(wallet, "آوند کد شما معتبر نمی\u200cباشد."));

        // A valid code adds 30000 gift credit. The balance line then shows zero credit plus the
        // gift and its 7-day limit.
        type(wallet, R.id.edt_code, "GIFT2024");
        wallet.findViewById(R.id.pay_on).performClick();
        idleUntil(() -> shows(wallet, "30000 ریال اعتبار هدیه به حساب شما افزوده شد."));
        idleUntil(() -> text(wallet, R.id.creditPlusGift).equals("0 ریال + 30,000 ریال هدیه تا 7 روز دیگر"));

        // Applying the same code again is refused by the backend as invalid or already used.
        wallet.findViewById(R.id.pay_on).performClick();
        idleUntil(() -> shows(wallet, "آوند کد معتبر نیست یا استفاده شده است."));
    }

    @Test
    public void depositScreenShowsTheBaseCreditAndPays() {
        signIn(PHONE, "Sara");
        PayDepositActivity empty = start(PayDepositActivity.class);
        // With no baseCredit stored, the deposit reads zero with a trailing space, and paying it
        // is refused as an invalid amount.
        assertEquals("0 ریال ", text(empty, R.id.deposit));
        empty.findViewById(R.id.pay_online).performClick();
        assertEquals("مبلغ معتبر نیست.", text(awaitDialog(SweetAlertDialog.ERROR_TYPE), R.id.content_text));

        // The screen shows baseCredit from G.preferences, here 200000 with separators, and pays it
        // through an external link.
        G.preferences.edit().putLong("baseCredit", 200000).commit();
        PayDepositActivity deposit = start(PayDepositActivity.class);
        assertEquals("200,000 ریال ", text(deposit, R.id.deposit));
        deposit.findViewById(R.id.pay_online).performClick();
        Intent link = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        backend.markPaid(link.getDataString());
    }

    /**
     * Builds the RatingActivity intent for a rental from 10:00 to 11:30 at the given charge,
     * adding a ready-made lendDuration only when asked.
     */
    private static Intent rental(boolean withDuration, String price) {
        Intent intent = new Intent(app(), RatingActivity.class)
                .putExtra("lendAddress", "ایستگاه مرکزی").putExtra("returnAddress", "ایستگاه پارک")
                .putExtra("lendDateTime", "2026/12/16 10:00").putExtra("returnDateTime", "2026/12/16 11:30")
                .putExtra("chargedPrice", price);
        return withDuration ? intent.putExtra("lendDuration", "1 ساعت و 30 دقیقه") : intent;
    }

    @Test
    public void ratingShowsTheRentalAndTellsTheServerItWasSeen() {
        signIn(PHONE, "Sara");
        // Records a finished rental on the backend so that the rating screen's seen notice has a
        // rental to close.
        backend.lend(PHONE, "12345678");
        backend.returnPowerBank(PHONE, "23456789");
        RatingActivity rating = start(rental(false, "40000"), RatingActivity.class);
        assertEquals("ایستگاه مرکزی", text(rating, R.id.receive_location));
        assertEquals("ایستگاه پارک", text(rating, R.id.deliver_location));
        // Without lendDuration the counter comes from the two times: 11:30 - 10:00 is 1 hour and
        // 30 minutes, printed around a spaced colon.
        assertEquals("1   :   30", text(rating, R.id.minCounter));
        // 40000 is printed with a separator and a trailing space, and the state label says it was
        // taken from credit.
        assertEquals("40,000 ریال ", text(rating, R.id.amountBtn));
        assertEquals("کسر شده از اعتبار", text(rating, R.id.price_state));
        assertTrue(shows(rating, "\u2639\nافتضاح"));
        assertTrue(shows(rating, "\u263A\nعالی"));

        Button clean = rating.findViewById(R.id.cleanBtn);
        // The clean button toggles: the first press turns its text white, and the second returns
        // it to black_melon.
        clean.performClick();
        assertEquals(0xFFFFFFFF, clean.getCurrentTextColor());
        clean.performClick();
        assertEquals(app().getResources().getColor(R.color.black_melon), clean.getCurrentTextColor());

        // Pay leaves for MapActivity and closes the rating screen.
        rating.findViewById(R.id.payBtn).performClick();
        assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(rating.isFinishing());

        // auth/notifyUserRent went out from onCreate: sync no longer offers the rental
        idle(500);
        // A fresh loading screen now goes straight to MapActivity.
        start(LoadingActivity.class);
        assertEquals(MapActivity.class.getName(), awaitStarted());
    }

    @Test
    public void ratingShowsAGivenDurationAndAFreeRental() {
        RatingActivity rating = start(rental(true, "0"), RatingActivity.class);
        // A given lendDuration is shown as is and textView15 is hidden. A charge of 0 reads as
        // free, without the trailing space that the paid amount has.
        assertEquals("1 ساعت و 30 دقیقه", text(rating, R.id.minCounter));
        assertEquals(View.GONE, rating.findViewById(R.id.textView15).getVisibility());
        assertEquals("0 ریال", text(rating, R.id.amountBtn));
        assertEquals("رایگان", text(rating, R.id.price_state));
        // The toolbar back button also leads to MapActivity.
        rating.findViewById(R.id.toolbar_back).performClick();
        assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
