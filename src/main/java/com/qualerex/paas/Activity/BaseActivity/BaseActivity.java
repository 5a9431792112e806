package com.qualerex.paas.Activity.BaseActivity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. It remembers the activity that resumed last, so helpers that are not
 * handed an activity, such as AppHelper.showTimedFlashbar, can show on the current screen.
 */
public class BaseActivity extends AppCompatActivity {

    private static BaseActivity currentActivity;

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }
}
