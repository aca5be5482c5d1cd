/*
 * Builds minimal save images in memory and checks SaveSummaryReader.read on a temporary folder.
 * The checks cover heroes ordered newest first by modification time, name, class and level taken
 * from fixed offsets, and experience and gold taken from a bit-packed stats section. A result is
 * partial when a hero's stats can't be read. A missing or empty folder counts as empty, and a file
 * in place of the folder counts as an error.
 */
package com.lorvolin.toprak.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveSummaryReaderTest {
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    /** A character save; stats are {value, bit width} fields after the marker, null for no marker. */
    static byte[] save(int version, String name, int classIndex, int level, long[][] stats) {
        // A thousand zero bytes cover the name and the stats; the zero fill also ends the name,
        // which is copied without a terminator.
        byte[] data = new byte[1000];
        // Four fixed bytes, then the version in byte 4 with bytes 5 to 7 left zero.
        int[] header = {0x55, 0xAA, 0x55, 0xAA, version, 0, 0, 0};
        for (int i = 0; i < 8; i++) data[i] = (byte) header[i];
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        // The name sits at 0x14 for versions up to 0x60 and at 0x10B above that, so 0x61 already
        // uses 0x10B.
        System.arraycopy(text, 0, data, version <= 0x60 ? 0x14 : 0x10B, text.length);
        data[0x28] = (byte) classIndex;
        data[0x2B] = (byte) level;
        if (stats == null) return data;
        // The "gf" marker sits at 765 for versions up to 0x60 and at 833 otherwise. Fields start
        // at the next byte's bit 0, which is bit 835 * 8 = 6680 for version 0x62.
        int at = version <= 0x60 ? 765 : 833;
        data[at] = 'g';
        data[at + 1] = 'f';
        long pos = (at + 2) * 8L;
        for (long[] stat : stats) {
            // Each field is written least significant bit first, filling each byte from bit 0
            // upward; {25, 10} sets bits 0, 3 and 4 of its field.
            for (int i = 0; i < stat[1]; i++, pos++) {
                if ((stat[0] >> i & 1) != 0) data[(int) (pos >> 3)] |= (byte) (1 << (pos & 7));
            }
        }
        return data;
    }

    static void write(Path path, byte[] data, long modified) throws Exception {
        Files.write(path, data);
        // The time is set after the write, since the write itself updates it.
        Files.setLastModifiedTime(path, FileTime.fromMillis(modified));
    }

    /**
     * Junk.d2s is only 10 bytes, and notes.txt is not a .d2s file although it is the newest. Both
     * are skipped without setting error, leaving two heroes. New.d2s has no stats marker, so its
     * experience and gold are -1 and the result is partial.
     */
    @Test public void readsHeroesNewestFirst() throws Exception {
        Path dir = folder.getRoot().toPath();
        // id then value: strength (0) 25, level (12) 30, experience (13), gold (14), end.
        long[][] stats = {{0, 9}, {25, 10}, {12, 9}, {30, 7}, {13, 9}, {123456, 32}, {14, 9}, {7000, 25}, {0x1FF, 9}};
        write(dir.resolve("Old.d2s"), save(0x60, "Old", 4, 30, stats), 1000);
        write(dir.resolve("New.d2s"), save(0x62, "Yeni\u015fah", 7, 99, null), 3000);
        write(dir.resolve("Junk.d2s"), new byte[10], 2000);
        write(dir.resolve("notes.txt"), new byte[1000], 4000);

        SaveSummaryReader.Result result = SaveSummaryReader.read(dir);
        assertFalse(result.error);
        assertTrue(result.partial);
        assertEquals(2, result.heroes.size());
        SaveSummaryReader.Hero newest = result.heroes.get(0), old = result.heroes.get(1);
        assertEquals("Yeni\u015fah", newest.name);
        assertEquals(7, newest.classIndex);
        assertEquals(99, newest.level);
        assertEquals(-1, newest.experience);
        assertEquals(-1, newest.gold);
        assertEquals("Old", old.name);
        assertEquals(4, old.classIndex);
        assertEquals(30, old.level);
        assertEquals(123456, old.experience);
        assertEquals(7000, old.gold);
    }

    /**
     * After the marker comes id 77 with no value or end, so gold stays -1 and the result is marked
     * partial.
     */
    @Test public void statsThatCannotBeReadLeaveExperienceAndGoldUnknown() throws Exception {
        Path save = folder.getRoot().toPath().resolve("A.d2s");
        write(save, save(0x61, "Ayla", 0, 5, new long[][] {{77, 9}}), 1000);
        SaveSummaryReader.Result result = SaveSummaryReader.read(folder.getRoot().toPath());
        assertTrue(result.partial);
        assertEquals("Ayla", result.heroes.get(0).name);
        assertEquals(-1, result.heroes.get(0).gold);
    }

    @Test public void noSavesIsEmptyAndAnUnreadableFolderIsAnError() throws Exception {
        assertTrue(SaveSummaryReader.read(folder.getRoot().toPath().resolve("save")).empty());
        assertTrue(SaveSummaryReader.read(folder.getRoot().toPath()).empty());
        SaveSummaryReader.Result error = SaveSummaryReader.read(folder.newFile("save").toPath());
        assertTrue(error.error);
        assertFalse(error.empty());
    }
}
