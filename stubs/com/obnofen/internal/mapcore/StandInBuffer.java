// Part of the stand-in for the obnofen native map engine (libobnofen), which is a renderer and is
// not rebuilt here. Reads a request from, and writes a reply into, the byte array a JNIAPI caller
// passed, in the ByteUlit layouts, never past the end of the array.
package com.obnofen.internal.mapcore;

import java.nio.charset.StandardCharsets;

/**
 * Cursor over one JNIAPI buffer. Reads stop at the declared size (bounded by the array length),
 * writes at the array length; going past either throws {@link Overrun}, which the dispatcher
 * turns into an error return.
 */
final class StandInBuffer {

    /** Thrown when a request is shorter than its layout, or a reply does not fit. */
    static final class Overrun extends RuntimeException {
        Overrun() {
            super(null, null, false, false);
        }
    }

    /** Degrees to geo units (1/1024 arc-second). */
    static final double GEO_PER_DEGREE = 1024.0 * 3600.0;

    private final byte[] buf;
    private final int readLimit;
    private final KInt index = new KInt(0);

    /**
     * @param size the byte count the caller declared; a null array has no bytes at all
     */
    StandInBuffer(byte[] buf, int size) {
        this.buf = buf;
        int length = buf == null ? 0 : buf.length;
        this.readLimit = Math.max(0, Math.min(size, length));
    }

    int position() {
        return index.IntVal();
    }

    int remaining() {
        return readLimit - index.IntVal();
    }

    /** Moves the cursor back to 0, where every reply starts. */
    StandInBuffer rewind() {
        index.PutVal(0);
        return this;
    }

    private void need(int n, int limit) {
        if (n < 0 || index.IntVal() + n > limit) {
            throw new Overrun();
        }
    }

    int i32() {
        need(4, readLimit);
        return (int) ByteUlit.getLong4(buf, index);
    }

    int i16() {
        need(2, readLimit);
        return ByteUlit.getShort2(buf, index);
    }

    double f8() {
        need(8, readLimit);
        return ByteUlit.getDouble(buf, index);
    }

    boolean b1() {
        need(1, readLimit);
        return ByteUlit.getboolean(buf, index);
    }

    String str() {
        int length = i32();
        need(length, readLimit);
        String s = new String(buf, index.IntVal(), length, StandardCharsets.UTF_8);
        index.PutVal(index.IntVal() + length);
        return s;
    }

    /** A geo-unit coordinate in degrees. */
    double geo() {
        return i32() / GEO_PER_DEGREE;
    }

    byte[] rest() {
        int n = remaining();
        byte[] out = new byte[Math.max(0, n)];
        if (n > 0) {
            System.arraycopy(buf, index.IntVal(), out, 0, n);
            index.PutVal(readLimit);
        }
        return out;
    }

    private int writeLimit() {
        return buf == null ? 0 : buf.length;
    }

    /** 0x7FFFFFFF is never written: ByteUlit.getLong4 would read it back as -2^31-1. */
    void putI32(long v) {
        need(4, writeLimit());
        if (v >= Integer.MAX_VALUE) {
            v = Integer.MAX_VALUE - 1;
        } else if (v < Integer.MIN_VALUE) {
            v = Integer.MIN_VALUE;
        }
        ByteUlit.putLong4(buf, v, index);
    }

    void putI16(int v) {
        need(2, writeLimit());
        ByteUlit.putShort(buf, (short) v, index);
    }

    /** Whole part and four decimals, as ByteUlit.putDouble; the whole part is kept in int range. */
    void putF8(double v) {
        need(8, writeLimit());
        if (Double.isNaN(v)) {
            v = 0;
        }
        v = Math.max(-2.0e9, Math.min(2.0e9, v));
        ByteUlit.putDouble(buf, v, index);
    }

    void putB1(boolean v) {
        need(1, writeLimit());
        ByteUlit.putboolean(buf, v, index);
    }

    void putStr(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        need(4 + bytes.length, writeLimit());
        ByteUlit.SerializeString(buf, s, index);
    }

    /** Degrees as geo units, truncated toward zero like MapTool.doubleToLong. */
    void putGeo(double degrees) {
        putI32((long) (degrees * GEO_PER_DEGREE));
    }
}
