/*
 * Maps a save file path to its last-modified time in milliseconds for use as a sort key, and
 * returns Long.MIN_VALUE when the time cannot be read.
 */
package com.lorvolin.toprak.widget;

import lorvolin.lorvolin_2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.ToLongFunction;

public final class SaveSummaryLongMapper implements ToLongFunction<Path> {
    @Override public final long applyAsLong(Path value) {
        // The save's last change; an unreadable file sorts last.
        try {
            return Files.getLastModifiedTime(value).toMillis();
        } catch (IOException e) {
            // Long.MIN_VALUE is below any real timestamp.
            return Long.MIN_VALUE;
        }
    }
    static { lorvolin_2.register(140, SaveSummaryLongMapper.class); }
}
