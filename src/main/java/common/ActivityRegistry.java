/*
 * Process-wide singleton holding a list of activities. add appends without checking for
 * duplicates, and nothing in this class removes an entry, so every added activity stays
 * referenced.
 */
package common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry {

    private static final ActivityRegistry instance = new ActivityRegistry();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }
}
