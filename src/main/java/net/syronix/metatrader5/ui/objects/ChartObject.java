/*
 * Converts fixed-layout chart-object records into typed Java objects and back again. create wraps
 * the byte array in a little-endian buffer and picks a nested subclass by the numeric type. Each
 * subclass constructor reads its fields from offset 0 in a fixed order, and toBytes rewinds that
 * same buffer and writes the fields back in the same order. Because ByteBuffer.wrap keeps the
 * caller's array as its storage and does not copy it, toBytes edits that array in place and
 * returns it. The public fields can be changed between construction and toBytes, and only the
 * bytes those fields cover are rewritten.
 */
package net.syronix.metatrader5.ui.objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ChartObject {
    // Decodes a little-endian object record; times are stored in seconds and kept in milliseconds.
    public static ChartObject create(int type, byte[] data) {
        // wrap uses the given array as the buffer's backing storage, so later writes by toBytes
        // land in data itself; a null array makes wrap throw NullPointerException.
        final ByteBuffer buf = ByteBuffer.wrap(data);
        // The order must be little-endian before any multi-byte read: with the default big-endian
        // order, an int stored as bytes 01 00 00 00 would read as 16777216 instead of 1.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Each type code from 0 to 23 maps to one subclass, but the number chosen here is not the
        // value that subclass later reports from getType.
        switch (type) {
            case 0:
                return new VerticalLine(buf);
            case 1:
                return new HorizontalLine(buf);
            case 2:
                return new TrendLine(buf);
            case 3:
                return new TrendLineByAngle(buf);
            case 4:
                return new HiddenChannel(buf);
            case 5:
                return new RegressionChannel(buf);
            case 6:
                return new Pitchfork(buf);
            case 7:
                return new GannFan(buf);
            case 8:
                return new FilledRectangle(buf);
            case 9:
                return new ParallelChannel(buf);
            case 10:
                return new GannLine(buf);
            case 11:
                return new FibonacciArcs(buf);
            case 12:
                return new FibonacciFan(buf);
            case 13:
                return new Rectangle(buf);
            case 14:
                return new Arc(buf);
            case 15:
                return new Triangle(buf);
            case 16:
                return new EllipseScaled(buf);
            case 17:
                return new Ellipse(buf);
            case 18:
                return new Arrow(buf);
            case 19:
                return new ElliottWave(buf);
            case 20:
                return new ElliottTriangle(buf);
            case 21:
                return new TextLabel(buf);
            case 22:
                return new FilledChannel(buf);
            case 23:
                return new ChannelRegion(buf);
        }
        // Any code outside 0 to 23, including negative ones, falls through to null, so callers
        // must check the result before use.
        return null;
    }

    /**
     * Each implementation writes its fields from offset 0 into the buffer it got at construction
     * and returns that buffer's backing array; bytes past its last field keep their old values.
     */
    public abstract byte[] toBytes();

    /**
     * The default is true; among the subclasses here only HiddenChannel overrides it, and it
     * returns false.
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * The codes that subclasses return follow a different numbering from the case labels in
     * create, and several classes share one (2, 4, 5 and 6 each recur), so a getType result does
     * not identify a single subclass and cannot be passed back to create.
     */
    public abstract int getType();

    /**
     * This buffer is shared by the constructor's reads and toBytes's writes, and both move its
     * position, which is why each of them resets the position to 0 first.
     */
    protected ByteBuffer _mData;

    public static class VerticalLine extends ChartObject {
        /**
         * The layout is an int at byte 0 and a time at byte 4, 12 bytes in all; an array shorter
         * than that makes getLong throw BufferUnderflowException.
         */
        public VerticalLine(ByteBuffer buf) {
            _mData = buf;
            // The order is set on the buffer itself, so a buffer passed straight to this public
            // constructor without going through create is also read little-endian.
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // Reading starts at offset 0 whatever position a directly supplied buffer already has.
            _mData.position(0);
            _mRay = _mData.getInt();
            // 1000L keeps the product in long arithmetic; a stored value above about 9.2e15
            // seconds would still overflow and wrap around.
            _mX = 1000L * _mData.getLong();
        }

        @Override
        public byte[] toBytes() {
            // The order is applied again before writing, so the output is little-endian even if
            // the buffer's order changed after construction.
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            // Without this rewind the puts would start where the constructor's reads ended, at
            // byte 12, and throw BufferOverflowException.
            _mData.position(0);
            _mData.putInt(_mRay);
            // Integer division drops the sub-second part: 1700999 ms is written as 1700, so
            // reading it back gives 1700000.
            _mData.putLong(_mX / 1000L);
            // This is the array given to create, not a copy, so a later toBytes call changes an
            // array the caller is already holding.
            return _mData.array();
        }

        @Override
        public int getType() {
            return 2;
        }

        public int _mRay;
        public long _mX;
    }

    public static class HorizontalLine extends ChartObject {
        /**
         * The record is a single 8-byte price at offset 0 with no time field, so nothing is
         * scaled.
         */
        public HorizontalLine(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mY = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            // Only bytes 0 to 7 are rewritten; anything after them in the array is returned
            // unchanged.
            _mData.putDouble(_mY);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 1;
        }

        public double _mY;
    }

    public static class TrendLine extends ChartObject {
        /**
         * Two ints at bytes 0 and 4, times at 8 and 16, and prices at 24 and 32, 40 bytes in all;
         * Rectangle reads the same layout.
         */
        public TrendLine(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 4;
        }

        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
    }

    public static class TrendLineByAngle extends ChartObject {
        /**
         * The first 40 bytes match TrendLine, followed by an angle int at byte 40, 44 bytes in
         * all.
         */
        public TrendLineByAngle(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            // The angle is kept in tenths: raw 457 reads as 45.7. Dividing by 10.0 gives a double,
            // whereas integer division by 10 would truncate it to 45.
            _mAngle = _mData.getInt() / 10.0;
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            // The cast truncates toward zero instead of rounding as GannFan and GannLine do: 4.57
            // becomes 45.7, is stored as 45 and reads back as 4.5.
            _mData.putInt((int)(10 * _mAngle));
            return _mData.array();
        }

        @Override
        public int getType() {
            return 5;
        }

        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
        public double _mAngle;
    }

    public static class HiddenChannel extends ChartObject {
        /**
         * Two times at bytes 0 and 8 and two prices at 16 and 24, 32 bytes in all;
         * RegressionChannel, Arc and Triangle read the same layout.
         */
        public HiddenChannel(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 2;
        }

        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
    }

    public static class RegressionChannel extends ChartObject {
        /**
         * The layout matches HiddenChannel byte for byte, and both return type code 2; the two
         * classes differ only in isSelectable.
         */
        public RegressionChannel(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 2;
        }

        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
    }

    public static class Pitchfork extends ChartObject {
        /**
         * Three ints at bytes 0, 4 and 8, three times at 12, 20 and 28, and three prices at 36, 44
         * and 52, 60 bytes in all; Ellipse uses the identical layout.
         */
        public Pitchfork(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mFill = _mData.getInt();
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mX3 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mFill);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 6;
        }

        public int _mFill;
        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public long _mX3;
        public double _mY1;
        public double _mY2;
        public double _mY3;
    }

    public static class GannFan extends ChartObject {
        /**
         * It opens with the same three ints as Pitchfork but then reads only two times, at 12 and
         * 20, and two prices, at 28 and 36.
         */
        public GannFan(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mFill = _mData.getInt();
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            // Stored in hundredths at byte 44 (48 bytes in all). Raw 250 reads as 2.5. The write
            // rounds to the nearest integer after multiplying.
            _mDevNum = _mData.getInt() / 100.0;
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mFill);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            // Math.round returns a long that the cast narrows to int, so a value above about
            // 21474836.47 would not survive the narrowing.
            _mData.putInt(((int) Math.round(_mDevNum * 100.0)));
            return _mData.array();
        }

        @Override
        public int getType() {
            return 6;
        }

        public int _mFill;
        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
        public double _mDevNum;
    }

    public static class FilledRectangle extends ChartObject {
        public FilledRectangle(ByteBuffer buf) {
            // Three ints at bytes 0, 4 and 8 and then two times at 12 and 20, 28 bytes in all;
            // this record has no price fields.
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mFill = _mData.getInt();
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mFill);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 5;
        }

        public int _mFill;
        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
    }

    public static class ParallelChannel extends ChartObject {
        /**
         * Three times at bytes 0, 8 and 16, three prices at 24, 32 and 40, and the two ray ints
         * last at 48 and 52, 56 bytes in all.
         */
        public ParallelChannel(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mX3 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            // The ray ints are written after the prices to mirror the constructor's read order;
            // moving them to the front, as in TrendLine, would shift every other field.
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 5;
        }

        public long _mX1;
        public long _mX2;
        public long _mX3;
        public double _mY1;
        public double _mY2;
        public double _mY3;
        public int _mRay1;
        public int _mRay2;
    }

    public static class GannLine extends ChartObject {
        /**
         * Ints at bytes 0 and 4, times at 8 and 16, one price at 24, an angle int at 32 and a
         * double at 36, 44 bytes in all.
         */
        public GannLine(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            // The angle is kept in hundredths: raw 4500 reads as 45.0 and raw 125 as 1.25.
            _mAngle = _mData.getInt() / 100.0;
            _mPipsPerBar = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            // The value is multiplied back by 100 and rounded, so 45.0 is written as 4500, and a
            // product that lands just below a whole number, such as 124.99999, is still stored as
            // 125.
            _mData.putInt((int) Math.round(100.0 * _mAngle));
            _mData.putDouble(_mPipsPerBar);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 6;
        }

        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mAngle;
        public double _mPipsPerBar;
    }

    public static class FibonacciArcs extends ChartObject {
        /**
         * Two times at bytes 0 and 8, a price at 16, an int at 24 and a double at 28, 36 bytes in
         * all; ByteBuffer reads a double at any offset, so the unaligned 28 causes no problem.
         */
        public FibonacciArcs(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mDirection = _mData.getInt();
            _mPipsPerBar = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putInt(_mDirection);
            _mData.putDouble(_mPipsPerBar);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 4;
        }

        public long _mX1;
        public long _mX2;
        public double _mY1;
        public int _mDirection;
        public double _mPipsPerBar;
    }

    public static class FibonacciFan extends ChartObject {
        /**
         * The layout, the read order and the returned type code 4 are all the same as in
         * FibonacciArcs.
         */
        public FibonacciFan(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000L * _mData.getLong();
            _mX2 = 1000L * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mDirection = _mData.getInt();
            _mPipsPerBar = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putInt(_mDirection);
            _mData.putDouble(_mPipsPerBar);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 4;
        }

        public long _mX1;
        public long _mX2;
        public double _mY1;
        public int _mDirection;
        public double _mPipsPerBar;
    }

    public static class Rectangle extends ChartObject {
        /**
         * This uses the same 40-byte layout as TrendLine; the literal 1000 is an int, but
         * multiplying it by a long promotes it, so the product is a long just as with 1000L.
         */
        public Rectangle(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 4;
        }

        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
    }

    public static class Arc extends ChartObject {
        /**
         * The same 32-byte layout as HiddenChannel: two times and two prices, with no ray or fill
         * ints.
         */
        public Arc(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 2;
        }

        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
    }

    public static class Triangle extends ChartObject {
        /**
         * Only two points are read, in the same 32-byte layout as Arc, and both classes return
         * type code 2.
         */
        public Triangle(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 2;
        }

        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
    }

    public static class EllipseScaled extends ChartObject {
        public EllipseScaled(ByteBuffer buf){
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            // This first int is copied through unchanged, with no scaling in either direction.
            _mEllipse = _mData.getInt();
            // Scale is stored in hundredths at byte 4, before the times. Raw 150 reads as 1.5. The
            // write rounds to the nearest integer. The record is 40 bytes.
            _mScale = _mData.getInt() / 100.0;
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mEllipse);
            // Rounding before the cast keeps 1.5 as 150, whereas a plain cast would turn a product
            // such as 149.9999 into 149.
            _mData.putInt((int) Math.round(100.0 * _mScale));
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 4;
        }

        public int _mEllipse;
        public double _mScale;
        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
    }

    public static class Ellipse extends ChartObject {
        /**
         * The same 60-byte layout as Pitchfork: a fill int and two ray ints, then three times,
         * then three prices.
         */
        public Ellipse(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mFill = _mData.getInt();
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mX3 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mFill);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 5;
        }

        public int _mFill;
        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public long _mX3;
        public double _mY1;
        public double _mY2;
        public double _mY3;
    }

    public static class Arrow extends ChartObject {
        /**
         * Two ints at bytes 0 and 4, three times at 8, 16 and 24, and three prices at 32, 40 and
         * 48, 56 bytes in all.
         */
        public Arrow(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mRay1 = _mData.getInt();
            _mRay2 = _mData.getInt();
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mX3 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putInt(_mRay1);
            _mData.putInt(_mRay2);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 5;
        }

        public int _mRay1;
        public int _mRay2;
        public long _mX1;
        public long _mX2;
        public long _mX3;
        public double _mY1;
        public double _mY2;
        public double _mY3;
    }

    public static class ElliottWave extends ChartObject {
        /**
         * Five times at bytes 0 to 32, five prices at 40 to 72, and two ints at 80 and 84, 88
         * bytes in all; this is the longest record in this file.
         */
        public ElliottWave(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mX3 = 1000 * _mData.getLong();
            _mX4 = 1000 * _mData.getLong();
            _mX5 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
            _mY4 = _mData.getDouble();
            _mY5 = _mData.getDouble();
            _mDegree = _mData.getInt();
            _mLines = _mData.getInt();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putLong(_mX4 / 1000L);
            _mData.putLong(_mX5 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            _mData.putDouble(_mY4);
            _mData.putDouble(_mY5);
            // These two ints land at bytes 80 and 84, directly after the fifth price, so an array
            // shorter than 88 bytes fails here with BufferOverflowException.
            _mData.putInt(_mDegree);
            _mData.putInt(_mLines);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 7;
        }

        public long _mX1;
        public long _mX2;
        public long _mX3;
        public long _mX4;
        public long _mX5;
        public double _mY1;
        public double _mY2;
        public double _mY3;
        public double _mY4;
        public double _mY5;
        public int _mDegree;
        public int _mLines;
    }

    public static class ElliottTriangle extends ChartObject {
        /**
         * Three times, three prices and then two ints at bytes 48 and 52, 56 bytes in all; this is
         * the ElliottWave shape cut down to three points.
         */
        public ElliottTriangle(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mX3 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
            _mDegree = _mData.getInt();
            _mLines = _mData.getInt();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            _mData.putInt(_mDegree);
            _mData.putInt(_mLines);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 5;
        }

        public long _mX1;
        public long _mX2;
        public long _mX3;
        public double _mY1;
        public double _mY2;
        public double _mY3;
        public int _mDegree;
        public int _mLines;
    }

    public static class TextLabel extends ChartObject {
        /**
         * Two times at bytes 0 and 8, two prices at 16 and 24, and an int at 32, 36 bytes in all.
         */
        public TextLabel(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mFilling = _mData.getInt();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putInt(_mFilling);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 3;
        }

        public long _mX1;
        public long _mX2;
        public double _mY1;
        public double _mY2;
        public int _mFilling;
    }

    public static class FilledChannel extends ChartObject {
        /**
         * Three times at bytes 0, 8 and 16, three prices at 24, 32 and 40, and one int at 48, 52
         * bytes in all; ChannelRegion reads the same layout.
         */
        public FilledChannel(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mX3 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
            _mFilling = _mData.getInt();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            _mData.putInt(_mFilling);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 4;
        }

        public long _mX1;
        public long _mX2;
        public long _mX3;
        public double _mY1;
        public double _mY2;
        public double _mY3;
        public int _mFilling;
    }

    public static class ChannelRegion extends ChartObject {
        /**
         * The layout, the read order and the returned type code 4 are all the same as in
         * FilledChannel.
         */
        public ChannelRegion(ByteBuffer buf) {
            _mData = buf;
            buf.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mX1 = 1000 * _mData.getLong();
            _mX2 = 1000 * _mData.getLong();
            _mX3 = 1000 * _mData.getLong();
            _mY1 = _mData.getDouble();
            _mY2 = _mData.getDouble();
            _mY3 = _mData.getDouble();
            _mFilling = _mData.getInt();
        }

        @Override
        public byte[] toBytes() {
            _mData.order(ByteOrder.LITTLE_ENDIAN);
            _mData.position(0);
            _mData.putLong(_mX1 / 1000L);
            _mData.putLong(_mX2 / 1000L);
            _mData.putLong(_mX3 / 1000L);
            _mData.putDouble(_mY1);
            _mData.putDouble(_mY2);
            _mData.putDouble(_mY3);
            _mData.putInt(_mFilling);
            return _mData.array();
        }

        @Override
        public int getType() {
            return 4;
        }

        public long _mX1;
        public long _mX2;
        public long _mX3;
        public double _mY1;
        public double _mY2;
        public double _mY3;
        public int _mFilling;
    }
}
