/*
 * Runs a one-time startup check: the app must have exactly one signer whose certificate hash
 * matches a built-in value, and a JSON index inside the APK, signed by that same certificate, must
 * list and match the hashes of the protected entries. Success is stored in BoundedStreams.verified
 * under a lock on the BoundedStreams class, so later init calls skip the work. Any failure is
 * logged and rethrown as SecurityException, which also stops init before callbacks are registered.
 * Afterwards a single callback instance remembers whichever of two named activities is resumed,
 * calls AV.onStart and schedules an ActivityFocusWaiter, and pausing, stopping or destroying that
 * activity clears it.
 */
package app.integrity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.avm.update.AV;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Verifies the APK's signer and indexed contents on startup, then tracks resumed launcher
 * activities to run the update check and show a one-time toast.
 */
public final class IntegrityApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so a remembered activity can still be collected; forget swaps in an empty
     * reference rather than clearing this one.
     */
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Only ActivityFocusWaiter sets this, and nothing resets it, so the toast appears at most once
     * per process.
     */
    public static boolean toastShown;
    /**
     * Set right after registration so that repeated init calls keep a single callback instance.
     */
    public static boolean callbacksRegistered;

    /**
     * Callable from onCreate or with any other Context; concurrent callers wait on the
     * BoundedStreams class lock and then find verified already set.
     */
    public static void init(Context context) {
        synchronized (BoundedStreams.class) {
            if (!BoundedStreams.verified) {
                try {
                    Signature[] signatures = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                    // Rejecting a null or multi-signer result makes signatures[0] the sole signing
                    // certificate.
                    if (signatures == null || signatures.length != 1) throw new SecurityException("Signer count");
                    byte[] certificate = signatures[0].toByteArray();
                    byte[] actualDigest = MessageDigest.getInstance("SHA-256").digest(certificate);
                    // Expected SHA-256 of the signing certificate, each byte masked with 0x5a.
                    int[] masked = {255, 17, 114, 143, 61, 3, 27, 155, 137, 199, 51, 109, 238, 162, 190, 156, 195, 60, 132,
                            132, 27, 32, 144, 125, 223, 231, 215, 146, 26, 146, 139, 130};
                    // Each of the 32 stored values is XORed with 0x5a to rebuild the expected
                    // digest bytes.
                    byte[] expectedDigest = new byte[32];
                    for (int i = 0; i < 32; i++) expectedDigest[i] = (byte) (masked[i] ^ 0x5a);
                    if (!MessageDigest.isEqual(actualDigest, expectedDigest)) throw new SecurityException("Signer mismatch");
                    // Opens the installed APK file itself, so the index and the hashed entries
                    // come from the package actually running.
                    try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
                        // The index is capped at 65536 bytes and its signature at 8192; exceeding
                        // either throws SecurityException, which the outer catch handles like any
                        // other failure.
                        byte[] index = BoundedStreams.readBounded(apk.getInputStream(apk.getEntry("assets/.avst12/index")), 65536);
                        byte[] indexSignature = BoundedStreams.readBounded(apk.getInputStream(apk.getEntry("assets/.avst12/signature")), 8192);
                        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withRSA");
                        // The index is verified against the public key of the certificate already
                        // matched above, so only that signer can produce an accepted index.
                        verifier.initVerify(CertificateFactory.getInstance("X.509")
                                .generateCertificate(new ByteArrayInputStream(certificate)));
                        verifier.update(index);
                        if (!verifier.verify(indexSignature)) throw new SecurityException("Index signature");
                        JSONObject json = new JSONObject(new String(index, StandardCharsets.UTF_8));
                        // The index must declare schema 1 and name this package; a missing key
                        // makes getInt or getString throw JSONException, which the outer catch
                        // rethrows as SecurityException.
                        if (json.getInt("schema") != 1 || !context.getPackageName().equals(json.getString("package")))
                            throw new SecurityException("Index identity");
                        JSONObject entries = json.getJSONObject("entries");
                        // Every code, manifest, resource table and native library in the APK must be indexed.
                        HashSet<String> seen = new HashSet<>();
                        Enumeration<? extends ZipEntry> zipEntries = apk.entries();
                        while (zipEntries.hasMoreElements()) {
                            String name = zipEntries.nextElement().getName();
                            // A name that appears twice in the archive fails at once.
                            if (!seen.add(name)) throw new SecurityException("Duplicate entry");
                            // Protected names are any classes*.dex, the manifest, resources.arsc,
                            // any .so file and assets/.avst12/p followed by digits; each one
                            // present must have an index key, while other entries may be absent
                            // from the index.
                            if ((name.matches("classes[0-9]*\\.dex") || name.equals("AndroidManifest.xml")
                                    || name.equals("resources.arsc") || name.endsWith(".so")
                                    || name.matches("assets/\\.avst12/p[0-9]+")) && !entries.has(name))
                                throw new SecurityException("Unexpected protected entry");
                        }
                        // Ensures that the hash loop below covers at least the main dex and the
                        // manifest.
                        if (!entries.has("classes.dex") || !entries.has("AndroidManifest.xml"))
                            throw new SecurityException("Missing index entry");
                        // Each indexed entry must match its hex SHA-256 from the index.
                        Iterator<String> names = entries.keys();
                        // One buffer is reused for every entry; only the digest is recreated per
                        // name.
                        byte[] buffer = new byte[65536];
                        while (names.hasNext()) {
                            String name = names.next();
                            ZipEntry entry = apk.getEntry(name);
                            if (entry == null) throw new SecurityException("Missing APK entry");
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            try (InputStream input = apk.getInputStream(entry)) {
                                for (int read; (read = input.read(buffer)) != -1; ) digest.update(buffer, 0, read);
                            }
                            byte[] hash = digest.digest();
                            // Lowercase hex, high nibble first: byte 0xA3 is the int 0xFFFFFFA3,
                            // >>> 4 & 0xf gives 0xA and & 0xf gives 0x3, so it yields "a3" even
                            // for negative bytes.
                            char[] hexDigits = "0123456789abcdef".toCharArray();
                            char[] hex = new char[hash.length * 2];
                            for (int i = 0; i < hash.length; i++) {
                                hex[i * 2] = hexDigits[hash[i] >>> 4 & 0xf];
                                hex[i * 2 + 1] = hexDigits[hash[i] & 0xf];
                            }
                            // This is an exact string comparison, so index values must be
                            // 64-character lowercase hex.
                            if (!new String(hex).equals(entries.getString(name)))
                                throw new SecurityException("Content mismatch: " + name);
                        }
                    }
                    // Reached only after every check passes, and set inside the lock so that later
                    // callers skip re-verification.
                    BoundedStreams.verified = true;
                } catch (Exception exception) {
                    Log.e("AV", "VENDOR Integrity error", exception);
                    // Keeps the original cause; throwing here also skips the callback registration
                    // below.
                    throw new SecurityException("VENDOR Integrity error", exception);
                }
            }
        }
        Application application = (Application) context.getApplicationContext();
        if (!callbacksRegistered) {
            application.registerActivityLifecycleCallbacks(new IntegrityApplication());
            callbacksRegistered = true;
        }
    }

    @Override public void onCreate() {
        super.onCreate();
        init(this);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    /**
     * Only the two named activities are tracked; every other resumed activity is ignored.
     */
    @Override public void onActivityResumed(Activity activity) {
        String name = activity.getClass().getName();
        if (!name.equals("com.lorvolin.toprak.LauncherActivity")
            && !name.equals("com.lorvolin.toprak.DmActivity")) return;
        // ActivityFocusWaiter compares against this reference to know whether its activity is
        // still the current one.
        currentActivity = new WeakReference<>(activity);
        // A RuntimeException from AV.onStart is logged and swallowed so the toast is still
        // scheduled.
        try { AV.onStart(activity); }
        catch (RuntimeException exception) { Log.w("AV-WARDEN", "Update check unavailable", exception); }
        Handler handler = new Handler(Looper.getMainLooper());
        // The first focus check runs after 700 ms; each resume posts a new waiter, and older
        // waiters stop once toastShown is set or their activity is no longer current.
        handler.postDelayed(new ActivityFocusWaiter(activity, handler), 700);
    }
    /**
     * Pause, stop and destroy all clear the reference, so a waiter posted earlier stops at its
     * next check.
     */
    @Override public void onActivityPaused(Activity activity) { forget(activity); }
    @Override public void onActivityStopped(Activity activity) { forget(activity); }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) { forget(activity); }

    /**
     * Clears the reference only when the given activity is the remembered one, so events from
     * other activities leave it in place.
     */
    public static void forget(Activity activity) {
        if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
    }

}
