package com.lorvolin.toprak;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import lorvolin.lorvolin_2;

import java.io.File;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class SaveBackup {
    /**
     * Two distinct request codes, 7301 and 7302, so a returned result can be told apart by its req
     * value.
     */
    static final int REQ_EXPORT = 7301;
    static final int REQ_IMPORT = 7302;

    static {
        lorvolin_2.register(123, SaveBackup.class);
    }

    private SaveBackup() {
    }

    static native File saveDir(Activity a);
    static native void startExport(Activity a);
    static native void startImport(Activity a);
    static native boolean onResult(Activity a, int req, int res, Intent data);

    private static native int zipDir(File d, String prefix, ZipOutputStream z);

    private static native int unzip(ZipInputStream z, File dir);

    private static native void copyTree(File src, File dst);

    static native void deleteTree(File f);

    static void exitProcess() {
        // Ends the whole process with status 0; code after this call on the same thread never
        // runs.
        Runtime.getRuntime().exit(0);
    }

    private static native void toast(Activity a, String s);

    static native void restart(Activity a);

    static void showToast(Activity a, String s) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(a, s, Toast.LENGTH_LONG).show();
    }
}
