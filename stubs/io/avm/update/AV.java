/*
 * Stand-in for the maker's update-check service. No server for it exists here, so the check finds
 * no update and shows nothing.
 */
package io.avm.update;

import android.app.Activity;
import android.util.Log;

public final class AV {
    private AV() {
    }

    public static void onStart(Activity activity) {
        Log.i("AV", "No update for " + activity.getPackageName());
    }
}
