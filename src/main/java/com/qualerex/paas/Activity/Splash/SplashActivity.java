/*
 * Shows the splash layout for 1000 ms and then hands off to the loading screen. It does not start
 * that screen itself. It posts a ContextKey carrying this activity and a class-name string to the
 * default EventBus, and leaves the rest to whichever subscriber handles that event. It then
 * finishes itself.
 */
package com.qualerex.paas.Activity.Splash;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.context.ContextKey;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the hand-off is posted.
     */
    private final int delayMillis = 1000;
    private TextView infoText;
    private LinearLayout splashLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        infoText = findViewById(R.id.rasha_info_txt);
        splashLayout = findViewById(R.id.splash_lay);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //show splash image as background on marshmallow and above
            splashLayout.setBackgroundResource(R.drawable.splash_bg1);
        }

        //open the loading screen after the splash delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ContextKey(
                        SplashActivity.this,
                        getPackageName() + ".Activity.Loading.LoadingActivity")
                );
                // Finishing after posting keeps the splash screen off the back stack.
                finish();
            }
        }, delayMillis);
    }
}
