/*
 * Gives Fresco a PoolFactory whose byte buffers are plain Java arrays: FACTORY builds every
 * buffer, Out collects stream bytes in a ByteArrayOutputStream, and Buf wraps the finished array
 * with its length. The other pools come from a default PoolConfig.
 */
package me.evdezo.android.host;

import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.memory.PooledByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The host's memory for Fresco: downloaded bytes stay on the heap, as the JVM has no libimagepipeline. */
public class HeapPoolFactory extends PoolFactory {
    public HeapPoolFactory() {
        // Only the byte-buffer factory is overridden; the rest of PoolFactory uses the default
        // configuration.
        super(PoolConfig.newBuilder().build());
    }

    @Override
    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return FACTORY;
    }

    /**
     * Holds an array and its valid length n; close only sets a flag and keeps the array.
     */
    static final class Buf implements PooledByteBuffer {
        private final byte[] b;
        private final int n;
        private boolean closed;

        Buf(byte[] b, int n) {
            this.b = b;
            this.n = n;
        }

        public int size() {
            return n;
        }

        public byte read(int off) {
            return b[off];
        }

        public void read(int off, byte[] d, int dOff, int len) {
            // Copies at most the bytes left after off. For example, with n 10, off 7 and len 5,
            // only 3 bytes are copied.
            System.arraycopy(b, off, d, dOff, Math.min(len, n - off));
        }

        public long getNativePtr() {
            // There is no native memory behind these buffers, so no pointer exists to return.
            throw new UnsupportedOperationException();
        }

        public synchronized void close() {
            closed = true;
        }

        public synchronized boolean isClosed() {
            return closed;
        }
    }

    static final class Out extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream o;

        Out(int cap) {
            // The starting capacity is at least 32 bytes, even for a zero or negative hint; the
            // array grows as needed.
            o = new ByteArrayOutputStream(Math.max(cap, 32));
        }

        public void write(int x) {
            o.write(x);
        }

        public void write(byte[] b, int off, int len) {
            o.write(b, off, len);
        }

        public PooledByteBuffer toByteBuffer() {
            // toByteArray returns a copy, so the buffer keeps its contents even if the stream is
            // written to again.
            return new Buf(o.toByteArray(), o.size());
        }

        public int size() {
            return o.size();
        }
    }

    static final PooledByteBufferFactory FACTORY = new PooledByteBufferFactory() {
        public PooledByteBuffer newByteBuffer(int size) {
            // A new buffer of size zero bytes, all of it counted as valid.
            return new Buf(new byte[size], size);
        }

        public PooledByteBuffer newByteBuffer(byte[] b) {
            // Cloning keeps later changes to the caller's array out of the buffer.
            return new Buf(b.clone(), b.length);
        }

        public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
            return newByteBuffer(in, 16384);
        }

        public PooledByteBuffer newByteBuffer(InputStream in, int hint) throws IOException {
            Out out = new Out(hint);
            byte[] t = new byte[8192];
            // Reads 8192-byte chunks until read returns 0 or less. For example, a 20000-byte
            // stream is read as 8192, 8192 and 3616 bytes, then -1.
            for (int r; (r = in.read(t)) > 0; ) out.write(t, 0, r);
            return out.toByteBuffer();
        }

        public PooledByteBufferOutputStream newOutputStream() {
            return new Out(16384);
        }

        public PooledByteBufferOutputStream newOutputStream(int c) {
            return new Out(c);
        }
    };
}
