/*
 * Waits for the given activity to gain window focus, then shows the toast once and sets
 * IntegrityApplication.toastShown; it gives up if the toast was already shown, the activity is no
 * longer current, or it is finishing or destroyed.
 */
package app.integrity;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public final class ActivityFocusWaiter implements Runnable {
    public final Activity activity;
    public final Handler handler;
    public int attempts;

    public ActivityFocusWaiter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override public void run() {
        if (IntegrityApplication.toastShown || IntegrityApplication.currentActivity.get() != activity
            || activity.isFinishing() || activity.isDestroyed()) return;
        if (!activity.hasWindowFocus()) {
            // Reposts itself at most 20 times, 250 ms apart, so it runs 21 times in all before
            // giving up.
            if (attempts++ < 20) handler.postDelayed(this, 250);
            return;
        }
        Toast.makeText(activity, "VENDOR.EXAMPLE", Toast.LENGTH_LONG).show();
        IntegrityApplication.toastShown = true;
        Log.i("AV-WARDEN", "ready");
    }
}
