/*
 * Drives MapActivity against the test backend that AppTest starts, checking the station cards,
 * camera moves, location fixes, the menu and the error dialog. Each test signs in (or sets an
 * unusable token), starts the screen and runs the main looper until the backend's answer shows
 * before asserting anything.
 */
package com.qualerex.paas.Activity.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.qualerex.paas.Activity.About.AboutActivity;
import com.qualerex.paas.Activity.IncreaseCredit.IncreaseCreditActivity;
import com.qualerex.paas.Activity.Message.MessageActivity;
import com.qualerex.paas.Activity.OtherAssurance.OtherAssuranceActivity;
import com.qualerex.paas.Activity.QR.QRActivity;
import com.qualerex.paas.Activity.Refund.RefundActivity;
import com.qualerex.paas.Activity.Register.RegisterActivity;
import com.qualerex.paas.Activity.Setting.SettingActivity;
import com.qualerex.paas.Activity.Support.SupportActivity;
import com.qualerex.paas.Activity.Tariffs.TariffsActivity;
import com.qualerex.paas.Activity.Transaction.TransactionActivity;
import com.qualerex.paas.Activity.Turnover.TurnoverActivity;
import com.qualerex.paas.AppTest;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MapTest extends AppTest {

    private RecyclerView cards;

    private MapActivity openMap() {
        MapActivity map = start(MapActivity.class);
        cards = map.findViewById(R.id.rv_map_markers);
        // Waits for the map to be ready (the adapter exists only then), for four stations to load
        // and for at least one card to be laid out.
        idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 4 && cards.getChildCount() > 0);
        return map;
    }

    /**
     * Binds a fresh row for the index rather than reading an on-screen child, so cards out of view
     * can be checked too.
     */
    private String card(int index, int field) {
        return text(row(cards, index), field);
    }

    @Test
    public void stationsShowAsCardsAndATapMovesTheCamera() throws Exception {
        signIn("09121234567", "Sara");
        MapActivity map = openMap();
        assertEquals("ایستگاه مرکزی", card(0, R.id.marker_item_txt));
        assertEquals("آماده", card(0, R.id.marker_item_distance));
        assertEquals("تحویل محدود", card(1, R.id.marker_item_distance));
        assertEquals("اجاره محدود", card(2, R.id.marker_item_distance));
        assertEquals("خارج از سرویس", card(3, R.id.marker_item_distance));
        // A holder made apart from the list acts as a recycled card: it gets a bitmap as if it had
        // shown a station's image, then is rebound.
        RecyclerView.ViewHolder reused = cards.getAdapter().createViewHolder(cards, 0);
        ImageView avatar = reused.itemView.findViewById(R.id.circularImageView);
        avatar.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));   // a station's image
        Drawable image = avatar.getDrawable();
        cards.getAdapter().bindViewHolder(reused, 1);   // the card shows a station without one
        // Checks only that the old drawable was replaced, not what replaced it.
        assertNotSame(image, avatar.getDrawable());

        // Tapping the second card should move the camera to that station at zoom 16.
        row(cards, 1).findViewById(R.id.rasha_branch_card).performClick();
        // googleMap is private, so the camera is read through a second getMapAsync callback.
        CameraPosition[] camera = new CameraPosition[1];
        ((MapView) map.findViewById(R.id.map_view)).getMapAsync(googleMap -> camera[0] = googleMap.getCameraPosition());
        idleUntil(() -> camera[0] != null);
        assertEquals(35.7900, camera[0].target.latitude, 1e-9);
        assertEquals(51.4700, camera[0].target.longitude, 1e-9);
        assertEquals(16.0f, camera[0].zoom, 0);

        // onCreate enqueued the checker as unique work; exactly one entry, not yet finished, shows
        // KEEP did not add a second.
        List<WorkInfo> checker = WorkManager.getInstance(map).getWorkInfosForUniqueWork("LendPowerBankWorker").get();
        assertEquals(1, checker.size());
        assertFalse(checker.get(0).getState().isFinished());
    }

    @Test
    public void theFirstLocationFixMovesTheMapAndLaterFixesAreOnlyStored() {
        signIn("09121234567", "Sara");
        // Granted before the activity starts, so startLocationUpdates registers updates instead of
        // prompting.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = openMap();
        // The callback field is package-visible and this test shares its package, so a fix is fed
        // to it directly.
        map.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(35.7701, 51.4201))));
        assertEquals("35.7701", G.preferences.getString("latitude", ""));
        assertEquals("51.4201", G.preferences.getString("longitude", ""));
        // The first fix triggers a reload around it: the nearest station moves to the first card
        // and the progress dialog closes.
        idleUntil(() -> card(0, R.id.marker_item_txt).equals("ایستگاه دانشگاه") && !dialog().isShowing());
        CameraPosition[] camera = new CameraPosition[1];
        ((MapView) map.findViewById(R.id.map_view)).getMapAsync(googleMap -> camera[0] = googleMap.getCameraPosition());
        idleUntil(() -> camera[0] != null);
        assertEquals(35.7701, camera[0].target.latitude, 1e-9);
        assertEquals(51.4201, camera[0].target.longitude, 1e-9);

        map.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(35.8030, 51.4580))));
        // The stored string is String.valueOf(35.8030), which drops the trailing zero.
        assertEquals("35.803", G.preferences.getString("latitude", ""));
        // A later fix starts no load, so the dialog stays closed and, two seconds on, the first
        // card is unchanged.
        assertFalse(dialog().isShowing());
        idle(2000);
        assertEquals("ایستگاه دانشگاه", card(0, R.id.marker_item_txt));
    }

    private static Location fix(double latitude, double longitude) {
        // Only latitude and longitude are set; the callback reads nothing else.
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    @Test
    public void everyMenuItemOpensItsScreen() {
        signIn("09121234567", "Sara");
        MapActivity map = openMap();
        // Repeats the activity's pairs in order, so reordering either of its arrays fails this
        // test.
        int[] items = {R.id.menu_lend, R.id.menu_wallet, R.id.menu_profile, R.id.menu_messages, R.id.menu_turnover,
                R.id.menu_transactions, R.id.menu_tariffs, R.id.menu_settings, R.id.menu_about, R.id.menu_support,
                R.id.menu_refund, R.id.menu_assurance};
        Class<?>[] screens = {QRActivity.class, IncreaseCreditActivity.class, RegisterActivity.class,
                MessageActivity.class, TurnoverActivity.class, TransactionActivity.class, TariffsActivity.class,
                SettingActivity.class, AboutActivity.class, SupportActivity.class, RefundActivity.class,
                OtherAssuranceActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns what onOptionsItemSelected returned, true only for a matched
            // item.
            assertTrue(shadowOf(map).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void anErrorShowsItsMessage() {
        // A token that signIn never issued, so the marker request fails and the dialog should show
        // the app's generic error text.
        G.jwtToken = "unknown";
        start(MapActivity.class);
        SweetAlertDialog error = awaitDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals(app().getString(R.string.dialog_txt_error),
                ((TextView) error.findViewById(R.id.content_text)).getText().toString());
    }
}
