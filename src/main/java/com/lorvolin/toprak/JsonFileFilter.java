/*
 * Lets through only directory entries that PadSettings.isJsonFile approves, which is any name
 * ending in ".json"; PadSettings.profiles passes it to File.list.
 */
package com.lorvolin.toprak;

import lorvolin.lorvolin_2;

import java.io.File;
import java.io.FilenameFilter;

public final class JsonFileFilter implements FilenameFilter {
    static {
        lorvolin_2.register(76, JsonFileFilter.class);
    }

    @Override
    public final boolean accept(File dir, String name) {
        return PadSettings.isJsonFile(dir, name);
    }
}
