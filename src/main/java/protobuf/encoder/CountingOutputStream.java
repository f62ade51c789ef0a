/*
 * Acts as a sink that only tallies how many bytes pass through it, so an encoder can measure an
 * encoding's size before writing it for real; each write overload adds to the public bytesWritten
 * total.
 */
package protobuf.encoder;

import java.io.OutputStream;

/**
 * Counts the number of bytes written to it and otherwise ignores them.
 */
public final class CountingOutputStream extends OutputStream {

    public long bytesWritten = 0;

    @Override
    public void write(int oneByte) {
        bytesWritten++;
    }

    @Override
    public void write(byte[] bytes) {
        bytesWritten += bytes.length;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        // The (offset + length) < 0 check catches int overflow, which the other bounds checks
        // alone would miss.
        if ((offset < 0) || (offset > bytes.length) || (length < 0) ||
                ((offset + length) > bytes.length) || ((offset + length) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return;
        }
        bytesWritten += length;
    }

}
