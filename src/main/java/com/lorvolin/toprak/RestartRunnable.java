/*
 * Ends the process when run; SaveBackup.restart posts it half a second after starting a fresh
 * task.
 */
package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

public final class RestartRunnable implements Runnable {
    static {
        lorvolin_2.register(125, RestartRunnable.class);
    }

    @Override
    public final void run() {
        SaveBackup.exitProcess();
    }
}
