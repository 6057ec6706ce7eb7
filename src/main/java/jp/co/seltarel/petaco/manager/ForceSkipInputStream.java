/*
 * Wraps a stream so skip(n) keeps going until n bytes are passed or the stream ends. When the
 * wrapped skip moves nothing, one byte is read to tell a stall from the end, so a short count
 * means end of stream.
 */
package jp.co.seltarel.petaco.manager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ForceSkipInputStream extends FilterInputStream {

    public ForceSkipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long n) throws IOException {
        long finished = 0;

        while (finished < n) {
            long result = in.skip(n - finished);
            if (result == 0) {
                if (read() < 0) {
                    break;
                }
                result = 1;
            }
            finished += result;
        }
        return finished;
    }

}
