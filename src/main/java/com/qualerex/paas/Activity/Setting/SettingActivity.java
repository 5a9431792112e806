/*
 * Shows the battery-alert settings screen: a switch that turns low-battery notifications on or
 * off, and a slider that sets the battery percent at which they apply. Both controls load their
 * state from G.preferences in initViews, and onCreate then attaches listeners that write every
 * change back at once with commit(). Turning the switch on registers G.batteryReceiver on the
 * application context. Turning it off unregisters that receiver and cancels the shown
 * notification.
 */
package com.qualerex.paas.Activity.Setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;
import com.suke.widget.SwitchButton;
import com.xw.repo.BubbleSeekBar;

public class SettingActivity extends BaseActivity {

    /**
     * The stored threshold is read and written under "batteryCheck_percent", with 25 used when the
     * key is absent.
     */
    private BubbleSeekBar percentSlider;
    private SwitchButton batteryNotifySwitch;

    /**
     * Must run after setContentView, and before onCreate attaches the listeners, because it
     * assigns both fields that those listeners use.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar_setting_activity);
        ((ImageView) toolbar.findViewById(R.id.toolbar_icon)).setImageResource(R.drawable.app_icon);
        ImageView backImageToolbar = toolbar.findViewById(R.id.toolbar_back);
        TextView nameToolbar = toolbar.findViewById(R.id.toolbar_name);
        nameToolbar.setText("تنظیمات");
        nameToolbar.setTypeface(G.fanumFontCopy);
        setSupportActionBar(toolbar);
        backImageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        batteryNotifySwitch = findViewById(R.id.switch_button);
        percentSlider = findViewById(R.id.b_percent_slider);

        // Restoring the stored state here happens before any listener exists, so it never
        // registers or unregisters the receiver.
        batteryNotifySwitch.setChecked(G.preferences.getBoolean("batteryCheck_info_notify", true));
        percentSlider.setProgress(G.preferences.getInt("batteryCheck_percent", 25));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

        batteryNotifySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Reads the state from the view rather than from the isChecked argument; both give
                // the same value inside this callback.
                if (view.isChecked()) {
                    // Clearing low_battery_notified along with enabling means the flag never
                    // carries over from an earlier enabled period.
                    G.preferences.edit()
                            .putBoolean("batteryCheck_info_notify", true)
                            .putBoolean("low_battery_notified", false)
                            .commit();
                    // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current
                    // battery intent to the receiver straight away. It is registered on the
                    // application, as G does at start, so it outlives this screen until switched off.
                    getApplicationContext().registerReceiver(G.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                } else {
                    // Acts only when the stored flag reads true; an absent key counts as enabled,
                    // as everywhere else.
                    if (G.preferences.getBoolean("batteryCheck_info_notify", true)) {
                        // The flag is committed before the receiver is unregistered, so
                        // preferences already read disabled when the receiver stops.
                        G.preferences.edit().putBoolean("batteryCheck_info_notify", false).commit();
                        getApplicationContext().unregisterReceiver(G.batteryReceiver);
                        NotificationManager notificationManager = (NotificationManager) G.instance.getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // remove the battery notification that is currently shown
                            notificationManager.cancel(26);
                        }
                    }
                }
            }
        });

        percentSlider.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Every progress change does a synchronous write of the new threshold and
                // resets low_battery_notified to false.
                G.preferences.edit()
                        .putInt("batteryCheck_percent", progress)
                        .putBoolean("low_battery_notified", false)
                        .commit();
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

    }
}
