/*
 * Wraps a BufferStream as one protocol packet: a header parsed into a LinkFrame, followed by a
 * body read or written with the typed helpers. Received bytes go through fromBytes, whose
 * constructor parses the header at once; outgoing packets start with create and writeFrame and
 * then append the body. Strings and byte arrays carry a 2-byte little-endian length, and
 * properties are an int count followed by pairs of an int key and a byte array.
 */
package com.netease.pris.push.im;

import com.netease.pris.push.PushLog;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Packet {
    private Packet(byte[] raw) {
        stream = new BufferStream(raw);
        // The raw bytes lack the 4-byte length prefix, so parsing starts at sid; if the header is
        // cut short, frame ends up null.
        frame = parseHeader();
    }

    private Packet() {
        stream = new BufferStream();
    }

    public static Packet fromBytes(byte[] raw) {
        return new Packet(raw);
    }

    public static Packet create() {
        return new Packet();
    }

    // parse Header
    public LinkFrame parseHeader() {
        try {
            frame = LinkFrame.create(readShort(), readShort(), readShort());
            frame.result = readShort();
            frame.tag = readByte();
            frame.key = readString();
            frame.forward = readByte();
            frame.destination = readString();
            // Adds back the 4 prefix bytes the socket consumed, so length matches the size on the
            // wire.
            frame.length = stream.getLength() + 4;
            bodyOffset = stream.getReadPos();
        } catch (EOFException e) {
            e.printStackTrace();
            frame = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            frame = null;
        }
        return frame;
    }

    public byte readByte() throws EOFException {
        return stream.readByte();
    }

    public short readShort() throws EOFException {
        return stream.readShort();
    }

    public int readInt() throws EOFException {
        return stream.readInt();
    }

    public String readString() throws EOFException, UnsupportedEncodingException {
        return stream.readString();
    }

    public String readIntString() throws EOFException, UnsupportedEncodingException {
        return stream.readIntString();
    }

    public byte[] readBytes() throws EOFException {
        // A negative size makes readBytes throw EOFException instead of allocating.
        short size = readShort();
        return stream.readBytes(size);
    }

    public Property readProperty() throws EOFException {
        Property p = new Property();
        // Each entry is an int key and short-length bytes, and a later duplicate key replaces the
        // earlier value.
        int count = readInt();
        for (int i = 0; i < count; i++) {
            int key = readInt();
            p.putBytes(key, readBytes());
        }
        return p;
    }

    public java.util.List<Property> readPropertyList() throws EOFException {
        java.util.List<Property> list = new ArrayList<Property>();
        try {
            int count = readInt();
            for (int i = 0; i < count; i++) {
                // Each list entry begins with a string that is read and dropped before its
                // property.
                readString();
                list.add(readProperty());
            }
        } catch (UnsupportedEncodingException e) {
            PushLog.errorDefaultTag("[Packet]:getListProp:" + e.toString());
            list = null;
        }
        return list;
    }

    // write 顺序为 struct Header,body
    public void writeFrame(LinkFrame aFrame) {
        if (aFrame != null) {
            try {
                frame = aFrame;
                // Frames from LinkFrame.create hold length 0 here; IMSocket.sendPacket overwrites
                // these 4 bytes with the real size in its copy.
                writeInt(aFrame.length);
                writeShort(aFrame.sid);
                writeShort(aFrame.cid);
                writeShort(aFrame.serial);
                writeShort(aFrame.result);
                writeByte(aFrame.tag);
                writeString(aFrame.key);
                writeByte(aFrame.forward);
                writeString(aFrame.destination);
                bodyOffset = stream.getLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void writeByte(byte value) {
        stream.writeByte(value);
    }

    public void writeShort(short value) {
        stream.writeShort(value);
    }

    public void writeInt(int value) {
        stream.writeInt(value);
    }

    public void writeLong(long value) {
        stream.writeLong(value);
    }

    public void writeString(String value) {
        // Null and empty strings both become a zero length, so both read back as an empty string.
        if ((value == null) || (value.length() == 0)) {
            writeShort((short) 0);
        } else {
            try {
                writeBytes(value.getBytes("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void writeBytes(byte[] value) {
        if (value != null) {
            // The length is stored as a short, matching the signed short prefix that the reader
            // expects.
            stream.writeShort((short) value.length);
            stream.writeBytes(value);
        } else {
            PushLog.errorDefaultTag("Packet: Packet putVarbin value is null");
            stream.writeShort((short) 0);
        }
    }

    public void writeProperty(Property p) {
        writeInt(p.size());
        // Entries follow the Hashtable's enumeration order, which readProperty does not depend on.
        for (Enumeration enumer = p.keys(); enumer.hasMoreElements();) {
            Integer key = (Integer) enumer.nextElement();
            writeInt(key.intValue());
            writeBytes(p.getBytes(key.intValue()));
        }
    }

    public void writeShortAt(int pos, short value) {
        stream.writeShortAt(pos, value);
    }

    public LinkFrame getFrame() {
        return frame;
    }

    public int getLength() {
        // For a built packet this counts the 4-byte length slot too, and sendPacket uses it as the
        // frame size.
        return stream.writePos;
    }

    public BufferStream getStream() {
        return stream;
    }

    public void setSerial(short aSeq) {
        frame.serial = aSeq;
        // Offset 8 skips the 4-byte length, sid and cid; writeFrame must run first so that frame
        // is set and those bytes exist.
        writeShortAt(8, aSeq);

    }

    BufferStream stream;

    private LinkFrame frame;

    /**
     * package body offset in raw byte[]
     */
    private int      bodyOffset;

}
