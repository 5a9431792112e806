/*
 * Static helpers that activities call for UI and utility work. The dialog builders style the
 * window and fonts and then return without showing. Each flashbar helper builds its bar and shows
 * it at once. The remaining helpers format numbers and time spans, build a location request, check
 * connectivity and turn Volley errors into user-facing text. getErrorMessage relies on
 * isNetworkError to decide whether the response body is worth parsing. No fields are held, so the
 * calls need no particular order.
 */
package com.qualerex.paas.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andrognito.flashbar.Flashbar;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.google.android.gms.location.LocationRequest;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers for dialogs, flashbars, location requests, formatting and network
 * checks. Every text styled here uses G.fanumFontCopy.
 */
public class AppHelper {

    /**
     * Builds an untitled dialog with a transparent window background, so only the inflated
     * layout's own drawing shows. The title feature is requested before setContentView because
     * Android rejects window features requested after content is set. The caller shows it.
     */
    public static Dialog createDialog (Context context, int layoutResource, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(cancelable);
        dialog.setContentView(layoutResource);
        return dialog;
    }

    /**
     * Reads the font from the asset path on every call; nothing is cached here.
     */
    public static Typeface loadTypeface (AssetManager am, String font) {
        return Typeface.createFromAsset(am, font);
    }

    /**
     * Returns an alert of the given SweetAlertDialog type, not yet shown, with a transparent
     * window background. The caller sets texts and buttons and calls show, which triggers the font
     * styling below.
     */
    public static SweetAlertDialog createSweetAlert(Context context, int type){
        SweetAlertDialog kAlert = new SweetAlertDialog(context, type);
        kAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // apply the app font to all texts once the dialog views exist
        kAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The listener receives the dialog itself. Each lookup expects its id in the
                // dialog's layout, and the setTypeface calls assume that none of the five lookups
                // returns null.
                SweetAlertDialog alertDialog = (SweetAlertDialog) dialog;
                TextView title = (TextView) alertDialog.findViewById(R.id.title_text);
                title.setTypeface(G.fanumFontCopy);
                TextView content = (TextView) alertDialog.findViewById(R.id.content_text);
                content.setTypeface(G.fanumFontCopy);
                Button cancelBtn = (Button) alertDialog.findViewById(R.id.cancel_button);
                cancelBtn.setTypeface(G.fanumFontCopy);
                Button neutralBtn = (Button) alertDialog.findViewById(R.id.neutral_button);
                neutralBtn.setTypeface(G.fanumFontCopy);
                Button confirmBtn = (Button) alertDialog.findViewById(R.id.confirm_button);
                confirmBtn.setTypeface(G.fanumFontCopy);
            }
        });
        return kAlert;
    }

    /**
     * Builds and shows a red bar whose title and message use the app font. Its one action button
     * has a fixed label and dismisses the bar when tapped. The returned bar is already shown, so
     * the caller can dismiss it early.
     */
    public static Flashbar showFlashbarWithButton (Flashbar.Gravity position, String title, String content, BaseActivity activity) {
        Flashbar bar = new Flashbar.Builder(activity)
                .gravity(position)
                .title(title)
                .titleTypeface(G.fanumFontCopy)
                .messageTypeface(G.fanumFontCopy)
                .message(content)
                .backgroundColorRes(R.color.red)
                .ar()
                .ap()
                .primaryActionText("بستن")
                .primaryActionTextColorRes(R.color.orange1)
                .primaryActionTextTypeface(G.fanumFontCopy)
                .aq()
                .primaryActionTapListener(new Flashbar.OnActionTapListener() {
                    @Override
                    public void onActionTapped(Flashbar bar) {
                        bar.dismiss();
                    }
                }).build();
        bar.show();
        return bar;
    }

    /**
     * Shows an amber top bar with a message, no title, and a white-tinted icon at 80% scale. It
     * hides itself after 2000 ms and has no action listener.
     */
    public static Flashbar showTopFlashbar(String content, int iconRes, BaseActivity activity) {
        Flashbar bar = new Flashbar.Builder(activity)
                .gravity(Flashbar.Gravity.TOP)
                .messageTypeface(G.fanumFontCopy)
                .message(content)
                .backgroundColorRes(R.color.amber)
                .icon(iconRes)
                .showIcon(0.8F, ImageView.ScaleType.CENTER_INSIDE)
                .iconColorFilterRes(R.color.white)
                .ap()
                .primaryActionTextTypeface(G.fanumFontCopy)
                .duration(2000L)
                .aq()
                .build();
        bar.show();
        return bar;
    }

    /**
     * Asks for updates about every 10 s, but never more often than every 5 s, at high accuracy.
     */
    public static LocationRequest createLocationRequest () {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * Rounds to a whole number with DecimalFormat's default HALF_EVEN mode and groups by thousands
     * using the default locale's separator. It then appends a fixed unit suffix surrounded by
     * spaces. For example, 1234567.5 gives 1,234,568 plus the suffix in a US-style locale.
     */
    public static String formatCurrency (double price) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(price) + " ریال ";
    }

    /**
     * Network-type failures (see isNetworkError) and responses without a body get the generic
     * error string. Otherwise the body is decoded with the platform default charset and read as
     * JSON.
     */
    public static String getErrorMessage(Context context, VolleyError error) {
        if (isNetworkError(error)) {
            return context.getString(R.string.dialog_txt_error);
        }

        // the server sends its error text in the "msg" field of the body
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            String json = new String(response.data);
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Throws JSONException if the body is not a JSON object or has no msg key, which
                // falls through to the generic string.
                return jsonObj.getString("msg");
            } catch (JSONException ignored) {
                return context.getString(R.string.dialog_txt_error);
            }
        } else {
            return context.getString(R.string.dialog_txt_error);
        }
    }

    /**
     * Splits the span into days, hours 0–23 and minutes 0–59, seconds dropped. For example,
     * 93,785,000 ms gives 1 day, 2 h, 3 min. A span under a minute, or one where end is before
     * start, reads as less than a minute.
     */
    public static String formatDuration(Date startDate, Date endDate) {
        // Negative when end precedes start; each unit below then comes out zero or negative, so no
        // part is appended.
        long diff = endDate.getTime() - startDate.getTime();

        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        String result = "";
        if (diffDays > 0) {
            // The day part carries a joining word only when an hour or minute part will follow, so
            // exactly one day gives the day part alone.
            result += (diffHours <= 0 && diffMinutes <= 0) ? diffDays + " روز " : diffDays + " روز و";
        }
        if (diffHours > 0) {
            // Likewise, the hour part is joined to a following minute part only when minutes are
            // non-zero.
            result += diffMinutes > 0 ? diffHours + " ساعت و " : diffHours + " ساعت ";
        }
        if (diffMinutes > 0) {
            result +=  diffMinutes + " دقیقه ";
        }
        // Checked last so it replaces whatever was built above, for every span under 60,000 ms
        // including any negative one.
        if (diff < 60 * 1000) result =  "کمتر از یک دقیقه";

        return result;
    }

    /**
     * Recombining the three parts equals the whole minutes in the span, diff / 60000 truncated
     * toward zero. The 93,785,000 ms example gives 3 + 2·60 + 1·1440 = 1563. A negative span gives
     * a negative count; for example, -90,000 ms gives -1.
     */
    public static long getDurationInMinutes(Date startDate, Date endDate) {
        long diff = endDate.getTime() - startDate.getTime();

        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return diffMinutes + (diffHours * 60) + (diffDays * 24 * 60);
    }


    /**
     * Posts a fixed-title notification with no content and the battery icon under the caller's id.
     * The three trailing flags go to NotificationHelper unchanged.
     */
    public static void showPowerBankChecker(final Context context, String channelId, final int NOTIFICATION_ID) {
        NotificationHelper notificationHelper = new NotificationHelper(context, channelId);
        notificationHelper.showNotification("Lend Power Bank Checker", null, NOTIFICATION_ID, R.drawable.ic_battery, false, true, true);
    }

    /**
     * True only when there is an active network whose type is Wi-Fi or mobile. Any other type,
     * such as Ethernet, or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)  {
                return true;
            } else return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    /**
     * Unlike the other bar helpers, it takes no activity and attaches to
     * BaseActivity.getCurrentActivity(), so a current activity must exist at call time. Duration
     * is in milliseconds. The bar is not returned, so the caller cannot dismiss it early.
     */
    public static void showTimedFlashbar(Flashbar.Gravity position, String message, int iconRes, int duration) {
        Flashbar bar = new Flashbar.Builder(BaseActivity.getCurrentActivity())
                .gravity(position)
                .messageTypeface(G.fanumFontCopy)
                .messageSizeInSp(12.0F)
                .message(message)
                .icon(iconRes)
                .showIcon(0.8F, ImageView.ScaleType.CENTER_INSIDE)
                .iconColorFilterRes(R.color.white)
                .backgroundColorRes(R.color.colorPrimary1)
                .ap()
                .ao()
                .duration(duration)
                .build();
        bar.show();
    }

    /**
     * Wraps showFlashbarWithButton with a fixed title and message at the top of the screen.
     */
    public static void showNoInternetFlashbar(BaseActivity activity) {
        showFlashbarWithButton(Flashbar.Gravity.TOP, "عدم اتصال به اینترنت", "لطفا اینترنت همراه یا wifi خود را روشن نمایید.", activity);
    }

    /**
     * True for timeout, no-connection, generic network, auth-failure and parse errors, so
     * getErrorMessage shows the generic text for all of them. Server errors and other VolleyError
     * types give false, and so does null, because instanceof fails on null.
     */
    public static boolean isNetworkError (VolleyError volleyError) {
        boolean isNetworkError = false;
        if (volleyError instanceof TimeoutError) {
            isNetworkError = true;
        } else if (volleyError instanceof NoConnectionError) {
            isNetworkError = true;
        } else if (volleyError instanceof NetworkError) {
            isNetworkError = true;
        } else if (volleyError instanceof AuthFailureError) {
            isNetworkError = true;
        } else if (volleyError instanceof ParseError) {
            isNetworkError = true;
        }
        return isNetworkError;
    }

    /**
     * Matches when the fixed store address occurs anywhere in input, not only at its start; the
     * match is case-sensitive.
     */
    public static boolean isStoreUrl (String input) {
        return input.contains("https://app.example/st/");
    }

    /**
     * Like showTopFlashbar but white with black text and no duration set. It adds an action button
     * with a fixed label that dismisses the bar on tap.
     */
    public static Flashbar showWarningFlashbar(String content, int iconRes, BaseActivity activity) {
        Flashbar bar = new Flashbar.Builder(activity)
                .gravity(Flashbar.Gravity.TOP)
                .messageTypeface(G.fanumFontCopy)
                .message(content)
                .backgroundColorRes(R.color.white)
                .icon(iconRes)
                .showIcon(0.8F, ImageView.ScaleType.CENTER_INSIDE)
                .iconColorFilterRes(R.color.black_melon)
                .messageColorRes(R.color.black)
                .ap()
                .primaryActionTextTypeface(G.fanumFontCopy)
                .aq()
                .primaryActionText("متوجه شدم")
                .primaryActionTextColorRes(R.color.black_melon)
                .primaryActionTapListener(new Flashbar.OnActionTapListener() {
                    @Override
                    public void onActionTapped(Flashbar bar) {
                        bar.dismiss();
                    }
                })
                .build();
        bar.show();
        return bar;
    }

    /**
     * Gives the same output as formatCurrency without the suffix, because the pattern's last group
     * size of three sets grouping for all digits; for example, 1234567.89 gives 1,234,568. Any
     * formatting exception yields an empty string.
     */
    public static String formatAmount(double amount) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###");
            return decimalFormat.format(amount);
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

}
