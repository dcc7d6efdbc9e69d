// Stand-in for the Facebook SDK: hears of changes of the current Profile from construction until
// stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

    public ProfileTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    /**
     * Trackers are called synchronously on the setting thread, not through the SDK's local
     * broadcast.
     */
    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> running;
        synchronized (trackers) {
            running = new ArrayList<ProfileTracker>(trackers);
        }
        for (ProfileTracker tracker : running) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
