/*
 * Reads a serialized nine-patch chunk into division arrays, a color array and a padding Rect.
 * parse wraps the bytes in native byte order and reads them in a fixed sequence: a flag byte,
 * three count bytes, two skipped ints, four padding ints and one more skipped int. It then reads
 * the X divisions, the Y divisions and the colors. It returns null when the first byte is zero,
 * and it throws when either division count is zero or odd.
 */
package jp.co.seltarel.petaco.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Parses a serialized nine-patch chunk.
 */
public final class NinePatchChunk {

    private int[] divisionsX;
    private int[] divisionsY;
    private int[] colors;

    public Rect padding = new Rect();

    /**
     * Fills the whole array from the buffer's current position, so the array length decides how
     * many ints are read.
     */
    private static void readInts(int[] divisions, ByteBuffer buffer) {
        for (int i = 0, n = divisions.length; i < n; i++) {
            divisions[i] = buffer.getInt();
        }
    }

    private static void checkPatchSize(int size) {
        // A count of 4 passes, while a count of 0 or 3 throws.
        if (size == 0 || (size & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + size);
        }
    }

    public static NinePatchChunk parse(final byte[] source) {
        NinePatchChunk ninePatch = null;

        final ByteBuffer buffer = ByteBuffer.wrap(source).order(ByteOrder.nativeOrder());
        if (buffer.get() != 0) {
            ninePatch = new NinePatchChunk();
            // Each count is a single byte read in order, and each count sizes its array before the
            // data arrays are read at the end.
            ninePatch.divisionsX = new int[buffer.get()];
            ninePatch.divisionsY = new int[buffer.get()];
            ninePatch.colors = new int[buffer.get()];

            checkPatchSize(ninePatch.divisionsX.length);
            checkPatchSize(ninePatch.divisionsY.length);

            // These two ints and the one read after the padding are read only to move the buffer
            // position forward.
            buffer.getInt();
            buffer.getInt();

            ninePatch.padding.left = buffer.getInt();
            ninePatch.padding.right = buffer.getInt();
            ninePatch.padding.top = buffer.getInt();
            ninePatch.padding.bottom = buffer.getInt();

            buffer.getInt();

            readInts(ninePatch.divisionsX, buffer);
            readInts(ninePatch.divisionsY, buffer);
            readInts(ninePatch.colors, buffer);
        }

        return ninePatch;
    }
}
