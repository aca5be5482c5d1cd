/*
 * Backs up and restores the app's save directory as a zip through the system document picker.
 * startExport or startImport opens the picker with a request code, and the activity must hand the
 * result to onResult, which zips the save tree into the chosen document or unpacks the chosen zip.
 * Import extracts into a staging directory first and replaces the save directory only when at
 * least one file came out, then updates the widget and restarts the app. Messages reach the UI
 * thread through ToastRunnable, and RestartRunnable ends the old process.
 */
package com.lorvolin.toprak;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import lorvolin.lorvolin_2;

import com.lorvolin.toprak.widget.HeroWidgetProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class SaveBackup {
    /**
     * These codes let onResult tell its two results apart from any other request the activity
     * made.
     */
    static final int REQ_EXPORT = 7301;
    static final int REQ_IMPORT = 7302;

    static {
        lorvolin_2.register(123, SaveBackup.class);
    }

    private SaveBackup() {
    }

    static File saveDir(Activity a) {
        return new File(a.getFilesDir(), "save");
    }
    static void startExport(Activity a) {
        a.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/zip").putExtra(Intent.EXTRA_TITLE, "saves.zip"), REQ_EXPORT);
    }
    static void startImport(Activity a) {
        a.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/zip"), REQ_IMPORT);
    }
    /**
     * Returns false only for request codes that are not its own, and true once it has handled a
     * result, even a cancelled one.
     */
    static boolean onResult(Activity a, int req, int res, Intent data) {
        if (req != REQ_EXPORT && req != REQ_IMPORT) return false;
        // A cancelled picker changes nothing.
        if (res != Activity.RESULT_OK || data == null || data.getData() == null) return true;
        if (req == REQ_EXPORT) {
            // Mode "wt" truncates an existing document so an older, longer zip leaves no trailing
            // bytes; failures inside zipDir arrive as UncheckedIOException and land in the
            // RuntimeException branch.
            try (ZipOutputStream zip = new ZipOutputStream(a.getContentResolver().openOutputStream(data.getData(), "wt"))) {
                zipDir(saveDir(a), "", zip);
                toast(a, a.getString(R.string.pad_backup_done));
            } catch (IOException | RuntimeException e) {
                toast(a, a.getString(R.string.pad_backup_fail));
            }
            return true;
        }
        // An archive that fails to extract or holds no files leaves the live save directory as it
        // was; the staging directory is cleared before use and removed again afterwards.
        File fresh = new File(a.getFilesDir(), "save_import");
        deleteTree(fresh);
        try (ZipInputStream zip = new ZipInputStream(a.getContentResolver().openInputStream(data.getData()))) {
            if (unzip(zip, fresh) == 0) {
                toast(a, a.getString(R.string.pad_restore_bad));
            } else {
                deleteTree(saveDir(a));
                copyTree(fresh, saveDir(a));
                HeroWidgetProvider.requestUpdate(a);
                toast(a, a.getString(R.string.pad_restore_done));
                restart(a);
            }
        } catch (IOException | RuntimeException e) {
            toast(a, a.getString(R.string.pad_restore_fail));
        }
        deleteTree(fresh);
        return true;
    }

    /**
     * Walks the tree depth first, naming each file by its path below the root with '/' separators,
     * so save/slot1/a.dat becomes slot1/a.dat; directories get no entries of their own.
     */
    private static int zipDir(File dir, String prefix, ZipOutputStream zip) {
        File[] files = dir.listFiles();
        int count = 0;
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                count += zipDir(f, prefix + f.getName() + "/", zip);
                continue;
            }
            try {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            count++;
        }
        return count;
    }

    private static int unzip(ZipInputStream zip, File dir) {
        int count = 0;
        try {
            // The trailing separator stops a sibling such as save_import2 from passing the prefix
            // test.
            String inside = dir.getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                File out = new File(dir, entry.getName());
                // An entry is written only inside dir; a name that leads out of it fails the import.
                if (!out.getCanonicalPath().startsWith(inside)) throw new IOException(entry.getName());
                out.getParentFile().mkdirs();
                // Reads the current entry up to its end; a repeated entry name overwrites the
                // earlier file.
                Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                count++;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return count;
    }

    /**
     * A null listing is taken as a plain file and copied; otherwise dst is created and each child
     * copied recursively.
     */
    private static void copyTree(File src, File dst) {
        File[] files = src.listFiles();
        if (files == null) {
            try {
                Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return;
        }
        dst.mkdirs();
        for (File f : files) copyTree(f, new File(dst, f.getName()));
    }

    /**
     * Children go first because File.delete does not remove a non-empty directory; a missing path
     * just makes delete return false.
     */
    static void deleteTree(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File child : files) deleteTree(child);
        f.delete();
    }

    static void exitProcess() {
        Runtime.getRuntime().exit(0);
    }

    private static void toast(Activity a, String s) {
        a.runOnUiThread(new ToastRunnable(a, s));
    }

    static void restart(Activity a) {
        Intent start = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        // CLEAR_TASK together with NEW_TASK drops the task's current activities, so the app comes
        // up from its launcher activity.
        a.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        a.finish();
        // The new start is on its way; the old process with its loaded saves ends shortly after.
        new Handler(Looper.getMainLooper()).postDelayed(new RestartRunnable(), 500);
    }

    static void showToast(Activity a, String s) {
        Toast.makeText(a, s, Toast.LENGTH_LONG).show();
    }
}
