/*
 * Shows a dispatcher screen and, on each resume, waits 200 ms before deciding what to do. If no
 * running task has this activity on top of other activities, it starts the package's own launch
 * intent. It finishes itself in both cases.
 */
package com.qualerex.paas.Activity.Dispatcher;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;

import java.util.List;

public class DispatcherActvity extends BaseActivity {

    /**
     * Creates a Handler on the calling thread's looper, which is the main thread because onResume
     * calls this. The stack check runs inside the delayed runnable, so it sees the tasks as they
     * are 200 ms later, not at resume time.
     */
    private void launchMainDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isDispatcherStacked()) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(intent);
                }
                // Runs whether or not a launch happened, so the dispatcher never stays open after
                // the delay.
                finish();
            }}, 200);

    }

    // True when a running task has this dispatcher on top of other activities.
    private boolean isDispatcherStacked() {
        boolean result = false;
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Only up to 10 running tasks are examined, and the flag is set if any of them matches,
        // not just the first.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
        for (int i = 0; i < taskInfo.size(); i++) {
            ActivityManager.RunningTaskInfo appRunningTask = taskInfo.get(i);
            final int taskPosition = appRunningTask.numActivities;
            if ((appRunningTask.topActivity.getShortClassName().equals(".Activity.Dispatcher.DispatcherActvity"))
                && (taskPosition > 1)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        launchMainDelayed();
    }

}
