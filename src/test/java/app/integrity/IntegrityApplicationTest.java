/*
 * Robolectric tests of IntegrityApplication and BoundedStreams. init on the test app must throw
 * SecurityException and leave its verified and callbacks flags false. readBounded must accept a
 * stream exactly at its limit and refuse one a byte over. Registered as lifecycle callbacks, the
 * application must track the resumed LauncherActivity, log at INFO under the tag "AV", and show
 * its toast once across a pause and resume.
 */
package app.integrity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.lorvolin.toprak.LauncherActivity;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntegrityApplicationTest {
    @Test public void initRefusesAnApkNotSignedWithTheMakersKey() {
        // The test app is not signed as init requires, so init must refuse before it marks
        // anything as verified or registered.
        assertThrows(SecurityException.class, () -> IntegrityApplication.init(RuntimeEnvironment.getApplication()));
        assertFalse(BoundedStreams.verified);
        assertFalse(IntegrityApplication.callbacksRegistered);
    }

    @Test public void readBoundedPassesExactlyTheLimit() throws Exception {
        byte[] data = new byte[5000];
        // A limit equal to the stream's length passes and returns the same bytes.
        assertArrayEquals(data, BoundedStreams.readBounded(new ByteArrayInputStream(data), 5000));
        // One byte more than the limit is enough to throw.
        assertThrows(SecurityException.class, () -> BoundedStreams.readBounded(new ByteArrayInputStream(data), 4999));
    }

    @Test public void resumedLauncherRunsTheUpdateCheckAndShowsTheToastOnce() {
        Application application = RuntimeEnvironment.getApplication();
        // A fresh instance is registered by hand, so its callbacks see this activity's lifecycle.
        application.registerActivityLifecycleCallbacks(new IntegrityApplication());
        // toastShown is static, so it is reset here to keep an earlier test from suppressing the
        // toast.
        IntegrityApplication.toastShown = false;
        // setup() creates, starts and resumes the activity; the focus change follows.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup().windowFocusChanged(true);
        assertSame(launcher.get(), IntegrityApplication.currentActivity.get());
        assertTrue(ShadowLog.getLogsForTag("AV").stream().anyMatch(log -> log.type == Log.INFO));
        // The toast is expected within 800 ms of main-looper time.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals("VENDOR.EXAMPLE", ShadowToast.getTextOfLatestToast());

        launcher.pause();
        // Pausing must clear the current activity.
        assertNull(IntegrityApplication.currentActivity.get());
        launcher.resume();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Six more seconds after resuming still leave one toast, so the static flag holds it to a
        // single showing.
        assertEquals(1, ShadowToast.shownToastCount());
        launcher.stop();
        // Stopping also leaves no current activity.
        assertNull(IntegrityApplication.currentActivity.get());
    }
}
