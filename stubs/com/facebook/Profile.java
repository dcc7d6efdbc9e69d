// Stand-in for the Facebook SDK: the signed-in user's public profile, and the current one.
// Changing the current profile notifies the running ProfileTrackers.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String name;

    public Profile(String id, String firstName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        synchronized (Profile.class) {
            return currentProfile;
        }
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
        }
        if (old != profile) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }
}
