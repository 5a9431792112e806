/*
 * Application class that sets up process-wide static state in onCreate and offers static helpers
 * that read device conditions. onCreate opens the shared preferences, resets them on first launch,
 * registers a battery receiver, loads typefaces and reads the stored JWT. It then registers
 * EventSubscriber on the default EventBus and saves the Firebase instance token asynchronously.
 * Last, it gathers cell, connection, charging, brightness and version readings for
 * DeviceInfo.buildInfoJson. Other code reads the static fields, so they hold values only after
 * onCreate has run.
 */
package com.qualerex.paas.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.qualerex.paas.Broadcasts.BatteryBroadcastReceiver;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.greenrobot.eventbus.EventBus;

public class G extends Application {

	/**
	 * Set at the start of onCreate; null before that.
	 */
	public static G instance;
	public static Typeface iranSansFont,ultraLightFont, lightFont, normalFont, boldFont, fanumFont, fanumFontCopy, mediumFont;
	public static SharedPreferences preferences;
	public static String prefsName = "PWB-Sharedpref";
	public static String tariffsFileName = "Tariffs.txt";
	public static String jwtToken;
	/**
	 * The sticky battery intent returned by registerReceiver; null when the battery notification
	 * preference is off.
	 */
	public static Intent batteryStatus;
	public static BatteryBroadcastReceiver batteryReceiver;
	/**
	 * Written only by getChargingStatus, from the battery intent's level extra; -1 when that extra
	 * is missing.
	 */
	public static int batteryLevel;

	/**
	 * Returns the system brightness setting, normally 0–255, or 0 when the setting is missing.
	 */
	public static int getScreenBrightness(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		int screenBrightnessInt = 0;
		try {
			screenBrightnessInt = android.provider.Settings.System.getInt(contentResolver,
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return screenBrightnessInt;
	}

	/**
	 * Derives the charging type from the stored battery intent, checking USB before AC. With no
	 * intent both flags are set, so the result is "usb". As a side effect it refreshes
	 * batteryLevel.
	 */
	public static String getChargingStatus() {
		boolean isUsbCharge = false;
		boolean isAcCharge = false;

		if (batteryStatus != null){
			batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			isUsbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
			isAcCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
		}else {
			isUsbCharge = true;
			isAcCharge = true;
		}

		if (isUsbCharge){
			return "usb";
		}else if (isAcCharge){
			return "ac";
		}else {
			return "notCharging";
		}
	}

	/**
	 * Returns the installed version name, or an empty string when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo pInfo = null;
		try {
			pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = "";
		if (pInfo != null){
			version = pInfo.versionName;
		}
		return version;
	}

	/**
	 * Returns null unless fine or coarse location permission is granted, and null when no GSM cell
	 * location is available (a CDMA cell, say).
	 */
	public static CellInfo getCellInfo(Context context){
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		CellLocation cellLocation = tManager.getCellLocation();
		GsmCellLocation gsmCellLocation = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
		String networkOperator = tManager.getNetworkOperator();
		int mcc = 0, mnc = 0;
		if (!TextUtils.isEmpty(networkOperator)) {
			// The operator string is the three-digit country code followed by the network code.
			// Parsing drops leading zeros, so "123045" gives mcc 123 and mnc 45. With no operator
			// both stay 0.
			mcc = Integer.parseInt(networkOperator.substring(0, 3));
			mnc = Integer.parseInt(networkOperator.substring(3));
		}
		if (gsmCellLocation != null){
			return new CellInfo(String.valueOf(mnc),String.valueOf(mcc),String.valueOf(gsmCellLocation.getLac()),String.valueOf(gsmCellLocation.getCid()));
		}
		return null;
	}

	/**
	 * Returns "mobileNet" when mobile data is connected or connecting, even if wifi is too. Every
	 * other case returns "wifi", including no connection at all.
	 */
	public static String getConnectionType(Context context) {
		boolean isMobileNet = false;
		boolean isWifiNet = false;

		ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo dataNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Devices without mobile data (or wifi) report no network info for that type
		if (dataNetworkInfo != null && dataNetworkInfo.isConnectedOrConnecting()) {
			isMobileNet = true;
		}
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) {
			isWifiNet = true;
		}

		if (isMobileNet){
			return "mobileNet";
		}else {
			return "wifi";
		}
	}

	/**
	 * Cell identity held as strings; the constructor takes mnc before mcc.
	 */
	public static class CellInfo{
		public String mcc, mnc, lac, cid;

		public CellInfo(String mnc, String mcc, String lac, String cid) {
			this.mcc = mcc;
			this.mnc = mnc;
			this.lac = lac;
			this.cid = cid;
		}

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can load.
		MultiDex.install(this);
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		batteryReceiver = new BatteryBroadcastReceiver();

		MapsInitializer.initialize(this);

		preferences = getSharedPreferences(prefsName, MODE_PRIVATE);

		// On the first launch all stored preferences are wiped once, then the flag is written so
		// later launches skip this. commit is synchronous, so both writes finish before anything
		// reads preferences.
		if (preferences.getBoolean("FirstLaunch", true)) {
			preferences.edit().clear().commit();
			preferences.edit().putBoolean("FirstLaunch", false).commit();
		}
		if (preferences.getBoolean("batteryCheck_info_notify",true)){
			// ACTION_BATTERY_CHANGED is sticky, so registering returns its current intent at once
			// and getChargingStatus has data before any broadcast arrives.
			batteryStatus = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}

		iranSansFont = AppHelper.loadTypeface(getAssets(), "fonts/iransans.ttf");
		fanumFont = AppHelper.loadTypeface(getAssets(), "fonts/iran_sans_fanum.ttf");
		fanumFontCopy = AppHelper.loadTypeface(getAssets(), "fonts/iran_sans_fanum.ttf");
		normalFont = AppHelper.loadTypeface(getAssets(), "fonts/iran_sans_normal.ttf");
		mediumFont = AppHelper.loadTypeface(getAssets(), "fonts/iran_sans_medium.ttf");
		lightFont = AppHelper.loadTypeface(getAssets(), "fonts/iran_sans_light.ttf");
		ultraLightFont = AppHelper.loadTypeface(getAssets(), "fonts/iran_sans_ultra_light.ttf");
		boldFont = AppHelper.loadTypeface(getAssets(), "fonts/iran_sans_bold.ttf");

		jwtToken = preferences.getString("JWT", "");

		// Registering here lets EventBus posts from any screen reach the handlers for the life of
		// the process.
		EventBus.getDefault().register(new EventSubscriber());

		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(@NonNull Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					Log.w("Fabric", "getInstanceId failed", task.getException());
					return;
				}

				// Get new Instance ID token
				String token = task.getResult().getToken();

				// On success the token is stored under FCMToken; a failed task only logs a warning
				// and leaves any earlier token in place.
				preferences.edit().putString("FCMToken", token).commit();
			}
		});

		// getChargingStatus runs before buildInfoJson so that batteryLevel is filled from the
		// battery intent first.
		G.CellInfo cellInfo = getCellInfo(this);
		String connectionType = getConnectionType(this);
		String chargingStatus = getChargingStatus();
		int screenBrightness = getScreenBrightness(this);
		String appVersionName = getAppVersionName(this);

		DeviceInfo.buildInfoJson(cellInfo,connectionType,chargingStatus,screenBrightness,appVersionName);
	}
}
