/*
 * Tracks, across every activity of the app, whether any is started, and calls the subclass's
 * onAppHidden or onAppShown after each lifecycle change. onStart writes 0 and onStop writes 1 into
 * a shared static map under getActivityId. onDestroy removes the entry, and all three then
 * re-check the map. A HomeWatcher exists only between onStart and onStop.
 */
package com.p2p.core;

import android.support.v4.app.FragmentActivity;

import com.p2p.core.utils.HomeWatcher;
import com.p2p.core.utils.OnHomePressedListener;

import java.util.HashMap;

public abstract class BaseCoreActivity extends FragmentActivity implements OnHomePressedListener {

    /**
     * Shared by every subclass instance, so ids must differ per activity: two activities that
     * return the same id overwrite a single entry.
     */
    protected static HashMap<Integer, Integer> activityStates = new HashMap<Integer, Integer>();
    public HomeWatcher homeWatcher;

    public abstract int getActivityId();

    private boolean ignoreBackground = false;

    /**
     * Counts entries equal to 0, which are started activities. With A at 0 and B at 1 the count is
     * 1 and onAppShown runs. With both at 1, onAppHidden runs. An empty map calls neither.
     */
    private void dispatchVisibility() {
        int stopped = 0;
        for (Integer i : activityStates.keySet()) {
            if (activityStates.get(i) == 0) {
                stopped++;
            }
        }
        if (activityStates.size() > 0 && stopped == 0) {
            if (!ignoreBackground)
                onAppHidden();
        } else if (activityStates.size() > 0 && stopped > 0) {
            onAppShown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
            homeWatcher = null;
        }
        activityStates.put(getActivityId(), 1);
        dispatchVisibility();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh watcher is made on each start because onStop stops and discards the previous
        // one.
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();
        activityStates.put(getActivityId(), 0);
        dispatchVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStates.remove(getActivityId());
        dispatchVisibility();
    }

    /**
     * @param ignoreBackground true 时不回调 onAppHidden
     */
    protected void setIgnoreBackground(boolean ignoreBackground) {
        this.ignoreBackground = ignoreBackground;
    }

    protected abstract void onAppHidden();

    protected abstract void onAppShown();

    @Override
    public void onHomeLongPressed() {
    }

    @Override
    public void onHomePressed() {
    }
}
