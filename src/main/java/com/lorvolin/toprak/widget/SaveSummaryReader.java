/*
 * Lists the *.d2s files in a folder, sorts them by the long key from SaveSummaryLongMapper with
 * the largest first, maps each through SaveSummaryMapper, and drops those that map to null.
 * readHero parses one file's fixed header: a 32-bit signature, a version that chooses the name
 * field's offset and width, class and level bytes, and a bit-packed stat list following a two-byte
 * marker, from which experience and gold are taken. Result tells a missing folder (no heroes, no
 * error) apart from an unreadable folder (error) and from saves that were read only in part
 * (partial).
 */
package com.lorvolin.toprak.widget;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** Reads the heroes of the character saves (*.d2s) in the save folder. */
public final class SaveSummaryReader {
    /** Bit width of each stat id the header can hold; experience is 13, gold 14. */
    private static final int[] STAT_BITS = {10, 10, 10, 10, 10, 8, 21, 21, 21, 21, 21, 21, 7, 32, 25, 25};

    private SaveSummaryReader() {
    }

    public static final class Hero {
        public final String name;
        public final int classIndex, level;
        /** -1 when the save's stats can't be read. */
        public final long experience, gold;

        Hero(String name, int classIndex, int level, long experience, long gold) {
            this.name = name;
            this.classIndex = classIndex;
            this.level = level;
            this.experience = experience;
            this.gold = gold;
        }
    }

    public static final class Result {
        /** Newest save first. */
        public final List<Hero> heroes;
        /** The folder could not be read. */
        public final boolean error;
        /** Some save could not be read, or a hero's experience and gold are unknown. */
        public final boolean partial;

        Result(List<Hero> heroes, boolean error, boolean partial) {
            this.heroes = heroes;
            this.error = error;
            this.partial = partial;
        }

        /** No saves at all. */
        public boolean empty() {
            // False when the folder failed to be read, so a caller can tell "no saves" from "could
            // not look".
            return !error && heroes.isEmpty();
        }
    }

    public static Result read(Path dir) {
        List<Path> saves = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.d2s")) {
            for (Path save : stream) saves.add(save);
        } catch (NoSuchFileException e) {
            // A folder that does not exist counts as having no saves, not as an error.
            return new Result(Collections.emptyList(), false, false);
        } catch (IOException | RuntimeException e) {
            // Any other failure while listing, including a runtime one, gives an error result with
            // no heroes.
            return new Result(Collections.emptyList(), true, false);
        }
        // reversed() puts the largest key first.
        saves.sort(Comparator.comparingLong(new SaveSummaryLongMapper()).reversed());
        List<Hero> read = saves.stream().map(new SaveSummaryMapper()).collect(Collectors.toList());
        List<Hero> heroes = read.stream().filter(Objects::nonNull).collect(Collectors.toList());
        // Partial when any save mapped to null, or when a hero was read but its stat list was not
        // (experience -1).
        boolean partial = heroes.size() < read.size() || heroes.stream().anyMatch(h -> h.experience < 0);
        return new Result(heroes, false, partial);
    }

    /** The hero of one save, or null when it is no readable character save. */
    static Hero readHero(Path save) {
        byte[] data;
        try {
            data = Files.readAllBytes(save);
        } catch (IOException e) {
            return null;
        }
        // A save must have at least 0x30 bytes, start with the signature read least-significant
        // bit first, and hold a class byte of at most 7 at 0x28; anything else is treated as not a
        // character save.
        if (data.length < 0x30 || (int) bits(data, 0, 32) != 0xAA55AA55 || (data[0x28] & 0xff) > 7) return null;
        int version = (int) bits(data, 32, 32);
        // Versions up to 0x60 keep a 16-byte name at 0x14; later ones keep a 48-byte name at
        // 0x10B.
        int nameAt = version <= 0x60 ? 0x14 : 0x10B;
        int nameEnd = Math.min(data.length, nameAt + (version <= 0x60 ? 16 : 48));
        int end = nameAt;
        while (end < nameEnd && data[end] != 0) end++;
        String name = new String(data, nameAt, Math.max(0, end - nameAt), StandardCharsets.UTF_8);
        long experience = -1, gold = -1;
        // The stat list starts right after the bytes 'g' and 'f' found at this offset, which also
        // depends on the version; without them, experience and gold stay -1.
        int marker = version <= 0x60 ? 765 : 833;
        if (data.length > marker + 1 && data[marker] == 'g' && data[marker + 1] == 'f') {
            // pos counts bits, not bytes.
            long pos = (marker + 2) * 8L, exp = 0, coins = 0;
            // Each entry is a 9-bit id followed by a value of STAT_BITS[id] bits; an id with all
            // nine bits set ends the list. An id of 13 advances pos by 9 + 32 = 41.
            for (long id; (id = bits(data, pos, 9)) != 0x1FF; ) {
                // An id outside the table has no known width, so the rest cannot be parsed; this
                // also catches the -1 that bits() returns past the end.
                if (id < 0 || id >= STAT_BITS.length) { exp = -1; break; }
                long value = bits(data, pos + 9, STAT_BITS[(int) id]);
                if (value < 0) { exp = -1; break; }
                if (id == 13) exp = value;
                if (id == 14) coins = value;
                pos += 9 + STAT_BITS[(int) id];
            }
            // Only a list that reached its end marker cleanly sets the fields; if the list ended
            // without a gold entry, gold is 0.
            if (exp >= 0) {
                experience = exp;
                gold = coins;
            }
        }
        // The class and level bytes are read unsigned.
        return new Hero(name, data[0x28] & 0xff, data[0x2B] & 0xff, experience, gold);
    }

    /** count bits from bit position pos, least significant first; -1 past the end of data. */
    private static long bits(byte[] data, long pos, int count) {
        // (pos + count + 7) / 8 is the number of bytes the read reaches; pos 10 with count 9 needs
        // (19 + 7) / 8 = 3 bytes.
        if ((pos + count + 7) / 8 > data.length) return -1;
        long value = 0;
        for (int i = 0; i < count; i++) {
            long at = pos + i;
            // Takes bit at & 7 of byte at >> 3 and places it at bit i of the result; the & 1
            // discards the sign bits that a negative byte brings. Byte 0x05 read from pos 0 with
            // count 3 gives 5.
            value |= (long) (data[(int) (at >> 3)] >> (at & 7) & 1) << i;
        }
        return value;
    }
}
