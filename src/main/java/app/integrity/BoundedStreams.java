package app.integrity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Integrity state shared across the app and a size-bounded stream reader. */
public abstract class BoundedStreams {
    /**
     * Set inside init's lock on this class; volatile makes that write visible to readers that do
     * not take the lock.
     */
    public static volatile boolean verified;

    /** Reads the stream to its end and closes it, failing once more than {@code limit} bytes arrive. */
    public static byte[] readBounded(InputStream input, int limit) throws IOException {
        try (InputStream in = input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                // Checked before writing, so exactly limit bytes still pass and one more fails.
                if (output.size() + read > limit) throw new SecurityException("Index size");
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }
}
