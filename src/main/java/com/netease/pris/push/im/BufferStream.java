/*
 * Keeps a growable byte array with separate write and read positions, used to build and parse
 * little-endian binary messages. Writers grow the array through ensureCapacity, copy bytes in at
 * writePos and then advance it. Readers ask checkReadable whether enough written bytes lie past
 * readPos, throw EOFException if not, and then advance readPos. Strings are a 2-byte or 4-byte
 * length followed by UTF-8 bytes. Reads only see bytes below writePos, so bytes written later
 * become readable from the same object.
 */
package com.netease.pris.push.im;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;

public class BufferStream {

    /**
     * Starts empty with 20 bytes of room, and the array doubles as writes need more.
     */
    public BufferStream() {
        data = new byte[20];
        writePos = 0;
        readPos = 0;
    }

    /**
     * Wraps the given array without copying it and treats all of it as written, so every byte is
     * readable from position 0.
     */
    public BufferStream(byte[] data) {
        this.data = data;
        writePos = data.length;
        readPos = 0;
    }

    // 向bufer中写入数据
    public void writeBytesRange(byte[] bytesArrray, int offset, int length) {
        // 判断有效性
        if (offset < 0 || offset > (bytesArrray.length) || length < 0 || (offset + length) > bytesArrray.length
            || (offset + length) < 0 || length == 0) {
            // Offsets outside the array, negative or overflowing sums and a zero length all make
            // the call a silent no-op that leaves both positions unchanged.
            return;
        }
        // 扩充缓冲区容量
        ensureCapacity(length);
        // 正式写入bytesArray
        System.arraycopy(bytesArrray, offset, data, writePos, length);
        // 更新写入位置
        advanceWritePos(length);
    }

    public void writeBytes(byte[] byteArray) {
        if (byteArray == null) {
            return;
        } else {
            writeBytesRange(byteArray, 0, byteArray.length);
        }
    }

    /**
     * Stores the low byte first, so 0x1234 is written as 0x34 and then 0x12.
     */
    public void writeShort(short value) {
        ensureCapacity(2);
        data[writePos + 0] = (byte) ((value >>> 0) & 0xff);
        data[writePos + 1] = (byte) ((value >>> 8) & 0xff);
        // 更新写入位置
        advanceWritePos(2);
    }

    /**
     * Little-endian like writeShort, so 258 is written as 02 01 00 00.
     */
    public void writeInt(int value) {
        // 扩充缓冲区容量
        ensureCapacity(4);
        // 写入int指定的四个字节
        data[writePos + 0] = (byte) ((value >>> 0) & 0xff);
        data[writePos + 1] = (byte) ((value >>> 8) & 0xff);
        data[writePos + 2] = (byte) ((value >>> 16) & 0xff);
        data[writePos + 3] = (byte) ((value >>> 24) & 0xff);
        // 更新写入位置
        advanceWritePos(4);
    }

    public void writeByte(byte value) {
        // 扩充缓冲区容量
        ensureCapacity(1);
        // 写入byte指定的一个字节
        data[writePos + 0] = value;
        // 更新写入位置
        advanceWritePos(1);
    }

    public void writeLong(long value) {
        // 扩充缓冲区容量
        ensureCapacity(8);
        // 写入8字节数据
        data[writePos + 0] = (byte) ((value >>> 0) & 0xff);
        data[writePos + 1] = (byte) ((value >>> 8) & 0xff);
        data[writePos + 2] = (byte) ((value >>> 16) & 0xff);
        data[writePos + 3] = (byte) ((value >>> 24) & 0xff);
        data[writePos + 4] = (byte) ((value >>> 32) & 0xff);
        data[writePos + 5] = (byte) ((value >>> 40) & 0xff);
        data[writePos + 6] = (byte) ((value >>> 48) & 0xff);
        data[writePos + 7] = (byte) ((value >>> 56) & 0xff);
        // 更新写入位置
        advanceWritePos(8);
    }

    public void writeShortAt(int pos, short value) {
        // Only positions already written are patched, so this never grows the buffer or moves
        // writePos; it lets a header field be overwritten after later bytes are written.
        if (pos < 0 || pos >= writePos) {
            return;
        }
        data[pos + 0] = (byte) ((value >>> 0) & 0xff);
        data[pos + 1] = (byte) ((value >>> 8) & 0xff);
    }

    // 写入后移动指针
    private void advanceWritePos(int advance) {
        // 计算新的写入位置
        int writePosTemp = writePos + advance;
        // 防止写入溢出
        if (writePosTemp < 0) {
            // A sum past Integer.MAX_VALUE wraps to a negative number, so the position is clamped
            // instead.
            writePos = Integer.MAX_VALUE;
        } else {
            writePos = writePosTemp;
        }
    }

    // 保证当前块容量
    private void ensureCapacity(int capacity) {
        capacity += writePos;
        if (capacity > data.length) {

            // Grows to twice the current size or to the exact need, whichever is larger: with 20
            // bytes, writePos 18 and a 4-byte write the need is 22, so the new array has 40.
            byte[] dataTemp = new byte[Math.max((data.length << 1), capacity)];

            // Only the written prefix is carried over, because nothing past writePos has been
            // written.
            System.arraycopy(data, 0, dataTemp, 0, writePos);
            data = dataTemp;
        }
    }

    // 获取已写入数据的长度
    public int getLength() {
        return writePos;
    }

    // 检测是否可读
    private int checkReadable(int length) {
        // Returns 0 when at least length unread written bytes remain and -1 otherwise; a negative
        // length fails here, which is how a negative length prefix becomes an EOFException.
        if ((data != null) && (length >= 0) && ((getLength() - readPos) >= length)) {
            return 0;
        }
        return -1;
    }

    // 读取一个int数据
    public int readInt() throws EOFException {

        // 读取 数据合法性检查
        if (checkReadable(4) != 0) {
            throw new EOFException();
        }
        int b1 = data[readPos + 0] & 0xff;
        int b2 = data[readPos + 1] & 0xff;
        int b3 = data[readPos + 2] & 0xff;
        int b4 = data[readPos + 3] & 0xff;
        advanceReadPos(4);
        // Rebuilds the little-endian value: bytes 01 02 00 00 give 1 + 2*256 = 513.
        return ((b1 << 0) + (b2 << 8) + (b3 << 16) + (b4 << 24));

    }

    public String readString() throws EOFException, UnsupportedEncodingException {
        // The signed short prefix limits this format to 32767 bytes, and a negative prefix fails
        // checkReadable and throws.
        short len = readShort();
        if (checkReadable(len) != 0) {
            throw new EOFException();
        }

        String result = null;
        if (len > 0) {
            byte[] temp = new byte[len];
            System.arraycopy(data, readPos, temp, 0, len);
            result = new String(temp, "UTF-8");
            advanceReadPos(len);
        } else {
            // A zero prefix yields an empty string, not null, and reads nothing further.
            result = "";
        }
        return result;
    }

    /**
     * Same layout as readString but with a 4-byte length prefix read by readInt.
     */
    public String readIntString() throws EOFException, UnsupportedEncodingException {
        int len = readInt();
        if (checkReadable(len) != 0) {
            throw new EOFException();
        }

        String result = null;
        if (len > 0) {
            byte[] temp = new byte[len];
            System.arraycopy(data, readPos, temp, 0, len);
            result = new String(temp, "UTF-8");
            advanceReadPos(len);
        } else {
            result = "";
        }
        return result;
    }

    public short readShort() throws EOFException {

        // 读取 数据合法性检查
        if (checkReadable(2) != 0) {
            throw new EOFException();
        }
        int b1 = (data[readPos + 0] & 0xff);
        int b2 = (data[readPos + 1] & 0xff);
        // Bytes 34 12 give 0x1234; a second byte of 0x80 or more gives a negative short.
        short result = (short) ((b1 << 0) | (b2 << 8));
        advanceReadPos(2);
        return result;
    }

    public byte readByte() throws EOFException {

        // 读取 数据合法性检查
        if (checkReadable(1) != 0) {
            throw new EOFException();
        }
        // 读取一个字节的数据
        byte result = data[readPos + 0];
        advanceReadPos(1);
        return result;
    }

    // 在指定读取位置，读取指定长度的数据
    public byte[] readBytesAt(int readPos, int count) throws EOFException {

        // The parameter shadows the field, so this reads at an absolute position without moving
        // readPos; the span must end at or before writePos.
        if (writePos - readPos < count) {
            throw new EOFException();
        }
        byte[] result = new byte[count];
        System.arraycopy(data, readPos, result, 0, count);
        return result;
    }

    // 在当前读取位置，读取指定长度的数据
    public byte[] readBytes(int count) throws EOFException {
        // 读取 数据合法性检查
        if (checkReadable(count) != 0) {
            throw new EOFException();
        }
        byte[] result = new byte[count];
        // 将缓冲区中的数据拷贝到result中
        System.arraycopy(data, readPos, result, 0, count);
        // 更新读取位置
        advanceReadPos(count);
        return result;
    }

    // 更新读取指针位置
    private void advanceReadPos(int advance) {
        // 计算新的读取位置
        int readPosTemp = readPos + advance;
        // 防止读取溢出
        if (readPosTemp < 0) {
            readPos = Integer.MAX_VALUE;
        } else {
            readPos = readPosTemp;
        }
    }

    public int getReadPos() {
        return readPos;
    }

    /**
     * Returns a copy of exactly the written bytes, leaving out the array's spare capacity.
     */
    public byte[] toByteArray() {
        byte[] result = new byte[writePos];
        System.arraycopy(data, 0, result, 0, writePos);
        return result;
    }

    /**
     * Backing array; it may be longer than writePos and is replaced by a larger one when a write
     * needs room.
     */
    byte[] data;

    int    writePos;

    int    readPos;
}
