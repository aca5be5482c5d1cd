/*
 * Drives save export and import the way a user does, through the System tab of the settings dialog
 * under Robolectric. Each test first writes files under the activity's "save" folder. It then taps
 * a button and fakes the document picker's answer with a content URI whose stream is registered on
 * the shadow content resolver. Import also confirms an alert and idles the main looper before pick
 * reads the started request, so that order must hold. The tests check the archive's entries, the
 * restored tree, the toast text and the restart intent.
 */
package com.lorvolin.toprak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Export and import of the saves, started as the System tab starts them. */
@RunWith(RobolectricTestRunner.class)
public class SaveBackupTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own set-up activity
     * and files folder.
     */
    final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    /**
     * The folder the export zips and the import replaces; its entry names are relative to it.
     */
    final File saves = new File(activity.getFilesDir(), "save");
    final Uri document = Uri.parse("content://documents/saves.zip");

    /**
     * Creating the parent first lets nested names such as "sub/Bora.d2s" be written; the text goes
     * out in the platform default charset.
     */
    void write(String name, String text) throws Exception {
        File file = new File(saves, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /** The picker answers the request with the document. */
    void pick(int request) {
        // Each call takes the next request started for a result. It fails if that request used
        // another code, then hands RESULT_OK with the document back to the activity.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(request, asked.requestCode);
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(document));
    }

    /** Taps a button of the settings dialog's System tab. */
    void tap(int button) {
        // Opens a new dialog over the first child of the content view; the cast assumes the
        // launcher's root child is the VirtualPad.
        new PadSettingsDialog(activity, (VirtualPad) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).show();
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Buttons are found by their label, so the System tab has to be opened before its buttons
        // can be found.
        PadSettingsDialogTest.find(window, activity.getString(R.string.pad_tab_system)).performClick();
        PadSettingsDialogTest.find(window, activity.getString(button)).performClick();
    }

    void importZip(byte[] zip) {
        // The archive must be registered before pick, because the result is what makes the import
        // open the document.
        shadowOf(activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(zip));
        tap(R.string.pad_save_import);
        // Confirms the alert that appears after the import tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(SaveBackup.REQ_IMPORT);
    }

    byte[] export() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The export's output is collected in memory so the test can unzip it.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, zip);
        tap(R.string.pad_save_export);
        pick(SaveBackup.REQ_EXPORT);
        return zip.toByteArray();
    }

    /**
     * Shows the folder is replaced rather than merged: Other.d2s, written after the export, is
     * gone after the import, and the nested entry comes back as sub/Bora.d2s.
     */
    @Test public void exportWritesEverySaveAndImportReplacesTheSaves() throws Exception {
        write("Ana.d2s", "ana");
        write("settings.json", "{}");
        write("sub/Bora.d2s", "bora");
        byte[] zip = export();
        assertEquals(activity.getString(R.string.pad_backup_done), ShadowToast.getTextOfLatestToast());
        TreeMap<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // A TreeMap sorts the entries by name, so the expected string does not depend on the
            // order the archive stores them in.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), new String(in.readAllBytes()));
        }
        assertEquals("{Ana.d2s=ana, settings.json={}, sub/Bora.d2s=bora}", entries.toString());

        SaveBackup.deleteTree(saves);
        write("Other.d2s", "other");
        importZip(zip);
        assertEquals(activity.getString(R.string.pad_restore_done), ShadowToast.getTextOfLatestToast());
        String[] names = saves.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"Ana.d2s", "settings.json", "sub"}, names);
        assertEquals("bora", new String(Files.readAllBytes(new File(saves, "sub/Bora.d2s").toPath())));
        // The "save_import" folder must be gone once the restore is done.
        assertFalse(new File(activity.getFilesDir(), "save_import").exists());
        // The restart: the app is started anew; RestartRunnable waits on the looper and never runs here.
        assertEquals(activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * An empty stream yields the restore_bad message, and a real export cut to 40 bytes yields
     * restore_fail; in both cases Ana.d2s stays the only save.
     */
    @Test public void emptyOrBrokenZipLeavesTheSaves() throws Exception {
        write("Ana.d2s", "ana");
        importZip(new byte[0]);
        assertEquals(activity.getString(R.string.pad_restore_bad), ShadowToast.getTextOfLatestToast());
        byte[] zip = export();
        importZip(Arrays.copyOf(zip, 40));
        assertEquals(activity.getString(R.string.pad_restore_fail), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"Ana.d2s"}, saves.list());
    }

    /**
     * onResult answers false for request code 1, which is not SaveBackup's, and true for its own
     * cancelled import, even with null data. Neither answer changes files or shows a toast.
     */
    @Test public void foreignOrCancelledResultsChangeNothing() throws Exception {
        write("Ana.d2s", "ana");
        assertFalse(SaveBackup.onResult(activity, 1, Activity.RESULT_OK, new Intent().setData(document)));
        assertTrue(SaveBackup.onResult(activity, SaveBackup.REQ_IMPORT, Activity.RESULT_CANCELED, null));
        assertArrayEquals(new String[] {"Ana.d2s"}, saves.list());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
