/*
 * The map arrives asynchronously, so everything that needs it (the card adapter, the first station
 * load, location updates) starts inside onMapReady, in that order. loadMarkers sends the stored
 * position to the server and returns it at once; the answer later clears and refills the markers
 * list and the map pins, then notifies the adapter. Location fixes write the position to
 * preferences, and only the first fix triggers a second load around it. A single progress dialog
 * is reused for every load and turned into an error dialog when a request fails.
 */
package com.qualerex.paas.Activity.Map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qualerex.paas.Activity.About.AboutActivity;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.IncreaseCredit.IncreaseCreditActivity;
import com.qualerex.paas.Activity.Map.marker.MarkerAdapter;
import com.qualerex.paas.Activity.Map.marker.MarkerInfo;
import com.qualerex.paas.Activity.Map.marker.ServiceEntry;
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
import com.qualerex.paas.R;
import com.qualerex.paas.Services.LendPowerBankWorker;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.config.ApiEndpoints;
import com.qualerex.paas.network.request.JobSubmitter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. It shows the stations near the user on the map and as cards (a tap on a card moves
 * the camera to its station), keeps the user's position in preferences as location fixes come in,
 * opens every other screen from the toolbar menu, and schedules the lend checker.
 */
public class MapActivity extends BaseActivity {

    /**
     * Request code for the location permission prompt; onRequestPermissionsResult acts only on
     * results carrying this code.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Each menu item opens the screen at the same index of SCREENS.
     */
    private static final int[] MENU_ITEMS = {R.id.menu_lend, R.id.menu_wallet, R.id.menu_profile,
            R.id.menu_messages, R.id.menu_turnover, R.id.menu_transactions, R.id.menu_tariffs,
            R.id.menu_settings, R.id.menu_about, R.id.menu_support, R.id.menu_refund, R.id.menu_assurance};
    /**
     * Must keep the same length and order as MENU_ITEMS: onOptionsItemSelected takes the index of
     * the matched item and opens SCREENS at that index, e.g. index 6 is menu_tariffs and
     * TariffsActivity.
     */
    private static final Class<?>[] SCREENS = {QRActivity.class, IncreaseCreditActivity.class,
            RegisterActivity.class, MessageActivity.class, TurnoverActivity.class,
            TransactionActivity.class, TariffsActivity.class, SettingActivity.class,
            AboutActivity.class, SupportActivity.class, RefundActivity.class, OtherAssuranceActivity.class};

    private String requestTag = "markerListRequest";
    private GoogleMap googleMap;
    private RecyclerView markerList;
    /**
     * The list handed to MarkerAdapter in onMapReady; onSuccess clears and refills this same
     * object in place rather than assigning a new list, then calls notifyDataSetChanged.
     */
    private ArrayList<MarkerInfo> markers = new ArrayList<>();
    private MarkerAdapter adapter;
    private SweetAlertDialog progressDialog;
    private FusedLocationProviderClient locationClient;

    /**
     * False until the first location fix; later fixes see true and only update the stored
     * position.
     */
    private boolean located;

    /**
     * Each fix is stored as strings, where DeviceInfo reads the position; on the first fix only the
     * camera moves there and the stations are asked for again around it.
     */
    final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A result can batch several fixes; only the latest one is kept.
            Location location = locationResult.getLastLocation();
            // Written before loadMarkers runs below, so the request for the first fix is built
            // from this position, e.g. a fix at 35.7701, 51.4201 is stored as the strings
            // "35.7701" and "51.4201".
            G.preferences.edit()
                    .putString("latitude", String.valueOf(location.getLatitude()))
                    .putString("longitude", String.valueOf(location.getLongitude()))
                    .commit();
            // googleMap is set here because location updates start only from onMapReady or from a
            // permission result that follows it.
            if (!located)
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loadMarkers(), 14.0F));
            located = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar_map_activity);
        ((ImageView) toolbar.findViewById(R.id.toolbar_icon)).setImageResource(R.drawable.app_icon);
        toolbar.findViewById(R.id.toolbar_back).setVisibility(View.GONE);
        TextView nameToolbar = toolbar.findViewById(R.id.toolbar_name);
        nameToolbar.setText(R.string.app_name);
        nameToolbar.setTypeface(G.fanumFontCopy);
        setSupportActionBar(toolbar);

        // Created once and reused by every loadMarkers call, which sets its type and texts each
        // time.
        progressDialog = AppHelper.createSweetAlert(this, SweetAlertDialog.PROGRESS_TYPE);

        markerList = findViewById(R.id.rv_map_markers);
        // Cards scroll sideways under the map.
        markerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        MapView mapView = findViewById(R.id.map_view);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // The adapter needs the map, so it is built here; it must exist before the first
                // load's answer reaches notifyDataSetChanged, which the next line sets off.
                adapter = new MarkerAdapter(MapActivity.this, markers, googleMap);
                markerList.setAdapter(adapter);
                // The first load centres the camera on the stored position, or DeviceInfo's
                // defaults, at zoom 14 before any fix arrives.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loadMarkers(), 14.0F));
                // Started only after googleMap is assigned, since the callback moves the camera.
                startLocationUpdates();
            }
        });

        // One periodic checker for the whole app; KEEP leaves an already scheduled one alone.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("LendPowerBankWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(LendPowerBankWorker.class, 15, TimeUnit.MINUTES).build());
    }

    /**
     * Asks for the stations around the user's stored position (DeviceInfo's defaults when none is
     * stored) and returns that position. The answer replaces the markers and the cards.
     */
    private LatLng loadMarkers() {
        // The dialog is reset to a progress spinner with no content text because an earlier failed
        // load may have left it as an error dialog with a message and a confirm button.
        progressDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.red));
        progressDialog.setTitleText(R.string.dialog_txt_loading);
        progressDialog.showContentText(false);
        progressDialog.show();

        // The position and device statistics come back as one JSON object; its lat and lng strings
        // are copied to the top of the body and the whole object travels as statistics.
        JSONObject statistics = DeviceInfo.buildInfoJson(G.getCellInfo(this), G.getConnectionType(this),
                G.getChargingStatus(), G.getScreenBrightness(this), G.getAppVersionName(this));
        JSONObject body = new JSONObject();
        // Left null if reading lat or lng throws a JSONException; the request is still sent with
        // whatever fields were put before the failure.
        LatLng userPosition = null;
        try {
            body.put("lat", statistics.getString("lat"));
            body.put("lng", statistics.getString("lng"));
            body.put("statistics", statistics);
            // Parsed back from the stored strings, e.g. "35.7701" becomes 35.7701.
            userPosition = new LatLng(Double.parseDouble(statistics.getString("lat")),
                    Double.parseDouble(statistics.getString("lng")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The POST carries the session token; the callbacks run later on the main thread, after
        // loadMarkers has already returned.
        new JobSubmitter(this, G.jwtToken, Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.getMarkerListByUserLocation, body, requestTag, new JobCallback() {
            @Override
            public void onError(@NonNull VolleyError error) {
                // The same dialog turns into an error dialog showing the message, with one confirm
                // button that dismisses it.
                String message = AppHelper.getErrorMessage(MapActivity.this, error);
                progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                progressDialog.setTitleText("");
                progressDialog.showContentText(true);
                progressDialog.setContentText(message);
                progressDialog.showCancelButton(false);
                progressDialog.setConfirmText("تایید");
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray result = response.getJSONArray("result");
                    // Both the list and the map pins are cleared first so each answer replaces the
                    // previous stations instead of adding to them.
                    markers.clear();
                    googleMap.clear();
                    // Stations keep the server's order. A station missing any field throws, ending
                    // the loop: the stations added before it stay, notifyDataSetChanged is
                    // skipped, and the dialog is still dismissed below.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject station = result.getJSONObject(i);
                        LatLng position = new LatLng(station.getDouble("lat"), station.getDouble("lng"));
                        ArrayList<ServiceEntry> services = new ArrayList<>();
                        JSONArray serviceArray = station.getJSONArray("services");
                        for (int j = 0; j < serviceArray.length(); j++) {
                            services.add(new ServiceEntry(serviceArray.getJSONObject(j).getString("key"),
                                    serviceArray.getJSONObject(j).getString("value")));
                        }
                        MarkerInfo marker = new MarkerInfo();
                        marker.setName(station.getString("name"));
                        marker.setPhone(station.getString("phone"));
                        marker.setAddress(station.getString("address"));
                        marker.setType(station.getString("type"));
                        marker.setWorkingHours(station.getString("workingHours"));
                        marker.setServices(services);
                        marker.setPosition(position);
                        // The station's LatLng is stored both as position and as location.
                        marker.setLocation(position);
                        marker.setImageUrl(station.getString("imageUrl"));
                        marker.setActive(station.getBoolean("active"));
                        markers.add(marker);
                        googleMap.addMarker(new MarkerOptions().position(position).title(marker.getName()));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try so the dialog closes whether or not the answer parses.
                progressDialog.dismiss();
            }
        }).submit();
        // The position the request was built from, not any station's, used by callers to centre
        // the camera.
        return userPosition;
    }

    private void startLocationUpdates() {
        // Without the permission the user is asked and nothing is registered;
        // onRequestPermissionsResult calls back in here once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            return;
        }
        // The client is created only once permission is held, so it stays null when permission is
        // refused, which onDestroy checks.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Fixes are delivered on the main looper, so the callback can move the camera and start a
        // load directly.
        locationClient.requestLocationUpdates(AppHelper.createLocationRequest(), locationCallback, Looper.getMainLooper());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the prompt is cancelled, counts as refused, and no
        // updates start.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Linear search over the twelve items; the first match opens its screen and consumes the
        // click.
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            if (item.getItemId() == MENU_ITEMS[i]) {
                startActivity(new Intent(this, SCREENS[i]));
                return true;
            }
        }
        // Items outside MENU_ITEMS fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fused client from holding the callback, and through it this activity, after
        // destruction.
        if (locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);
    }
}
