/*
 * Runs one blocking TCP connection to a push server on its own thread, framing each packet with a
 * 4-byte little-endian length and switching both directions to RC4 once a handshake reply supplies
 * an RSA-encrypted key. connect opens the channel, sets up RSA with the public key loaded at class
 * init, and starts run, which loops on receivePacket: read and decrypt the length, read and
 * decrypt the rest, parse it into a Packet and pass it to dispatchPacket. dispatchPacket handles
 * kick-out and handshake frames itself and hands packets to the IHandler. sendPacket runs on the
 * caller's thread and shares the channel and cipher state with the reader. Close, a kick-out or a
 * failed read ends the loop, and run then tears everything down.
 */
package com.netease.pris.push.im;

import com.netease.pris.push.PushLog;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.util.RSA;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * IMSocket
 */
public class IMSocket implements Runnable {

    /**
     * Loaded once at class init; if loading fails both stay null and the failure is only printed.
     */
    static private String rsaMod = null;

    static private String rsaExp = null;
    static {
        try {
            rsaMod = MBlogToken.getRSAMod();
            rsaExp = MBlogToken.getRSAExp();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * setHandler
     * @param aHandler
     */
    public void setHandler(IHandler aHandler) {
        handler = aHandler;
    }

    /**
     * close
     */
    public void close() {
        PushLog.error(TAG, "step close1");
        // Setting stopped first makes the read loop exit, and closing the channel in disconnect
        // unblocks a read that is waiting.
        stopped = true;
        disconnect();
        // A later connect therefore starts unencrypted until a new handshake installs a key.
        encryptEnabled = false;
        PushLog.error(TAG, "step close2");
    }

    private void disconnect() {
        connected = false;
        try {
            if (channel != null) {
                channel.close();
                channel = null;
            }
            if (thread != null) {
                // run clears thread before it calls close, so the reader thread never interrupts
                // itself here.
                thread.interrupt();
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.error(TAG, "[ERROR]IMSocket:" + e.toString());
        }
        try {
            RSA.release();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * connectSocket
     * @param server
     * @param port
     * @return
     */
    public boolean connect(String server, int port) {

        // The connection is reused only while it is connected and not stopped; otherwise a new
        // channel replaces the old field.
        if (connected && !stopped) {
            PushLog.error(TAG, "connectSocket: already connected");
            return true;
        }

        try {
            channel = SocketChannel.open();
            channel.configureBlocking(true);
            // Blocking connect with a 10 second timeout; the read thread also relies on blocking
            // reads.
            channel.socket().connect(new InetSocketAddress(server, port), 10000);

            PushLog.error(TAG, "connect end");
            connected = true;
            RSA.init();
            RSA.setPublicKey(rsaExp, rsaMod);
            // stopped is cleared before the thread starts so that the loop in run does not exit at
            // once.
            thread = new Thread(this);
            stopped = false;
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.error(TAG, "[ERROR]" + e.toString());
            // A failure tears down any partly opened channel and the RSA state, and the method
            // then returns false.
            disconnect();
            connected = false;
        } catch (Error e) {
            e.printStackTrace();
            PushLog.error(TAG, "[ERROR]" + e.toString());
            disconnect();
            connected = false;
        }
        return connected;
    }

    /**
     * IMSocket inner Thread Run
     */
    @Override
    public void run() {
        PushLog.error(TAG, "IMSocket Run");
        int errorCode = 0;
        while (!stopped) {
            errorCode = receivePacket();
            if (errorCode != 0) {
                break;
            }
        }
        PushLog.error(TAG, "thread will end");
        // Errors are reported only while still connected, so a kick-out or close, both of which
        // clear connected, ends the thread quietly.
        if ((errorCode != 0) && (connected)) {
            notifyError(errorCode, null);
        }
        connected = false;
        thread = null;
        close();
    }

    // receive packet
    private int receivePacket() {
        // Starts at -3 so that both a rejected length and an exception end the loop; a read whose
        // length passes the check returns 0 even if its packet fails to parse.
        int errorCode = -3;
        try {
            int frameLen = readFrameLength();
            PushLog.error(TAG, "IMSocket rev data:" + frameLen);
            // Frame lengths must be 1 to 131072 bytes, prefix included.
            if ((frameLen <= 0) || (frameLen > (128 * 1024))) {
                PushLog.error(TAG, "** error packet data***");
            } else {
                // The length counts its own 4 bytes, which are already read: a prefix of 30 leaves
                // 26 bytes of header and body.
                frameLen -= 4;
                Packet packet = decodePacket(readFully(frameLen), frameLen);
                if (packet == null) {
                    PushLog.error(TAG, "*** error packet data !");
                } else {
                    PushLog.error(TAG, "Receive LinkFrame:" + packet.getFrame().toString());
                    dispatchPacket(packet);
                }
                errorCode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.error(TAG, "[ERROR]IMSocket run:" + e.toString());
            // An exception, including the EOFException from a failed handshake or a closed peer,
            // also stops the loop.
            stopped = true;
        }
        return errorCode;
    }

    public void sendPacket(Packet aPacket) {
        // toByteArray returns a copy, so patching the length and encrypting leave the packet's own
        // stream untouched.
        final byte[] original = aPacket.getStream().toByteArray();
        int len = aPacket.getLength();
        // The real size overwrites the 4-byte slot that writeFrame filled from the frame's length
        // field.
        original[0] = (byte) ((len >>> 0) & 0xff);
        original[1] = (byte) ((len >>> 8) & 0xff);
        original[2] = (byte) ((len >>> 16) & 0xff);
        original[3] = (byte) ((len >>> 24) & 0xff);

        PushLog.error(TAG, "Send LinkFrame:" + aPacket.getFrame().toString());
        try {
            final byte[] buf;
            if (encryptEnabled) {
                buf = new byte[len];
                // The whole frame, length included, goes through the send keystream, which matches
                // the reader decrypting the length first and then the rest.
                sendCipher.processBytes(original, 0, len, buf, 0);
            } else {
                buf = original;
            }
            if (channel != null) {
                channel.write(ByteBuffer.wrap(buf));
            }
        } catch (Exception e) {
            PushLog.error(TAG, "send packet fail");
            e.printStackTrace();
            LinkFrame frame = aPacket.getFrame();
            // A failure to send the frame that buildClosePacket makes (sid 2, cid 3) is not
            // reported to the handler.
            if (frame.sid == 2 && frame.cid == 3) {
                return;
            }
            notifyError(-1, "网络中断");
        }
    }

    private int readFrameLength() throws Exception {
        byte[] buf = readFully(4);
        if (encryptEnabled) {
            // Decrypting the length here, before decodePacket decrypts the body, keeps the receive
            // keystream in step with the sender.
            recvCipher.processBytes(buf, 0, 4, buf, 0);
        }
        return (buf[0] & 0xff) | ((buf[1] & 0xff) << 8) | ((buf[2] & 0xff) << 16) | ((buf[3] & 0xff) << 24);
    }

    private byte[] readFully(int fullLen) throws IOException {
        byte[] buf = new byte[fullLen];
        int index = 0;
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        // A blocking read can return fewer bytes than asked for, so it loops until the buffer is
        // full; -1 means the peer closed.
        while (index < fullLen) {
            long bytesRead = channel.read(byteBuffer);
            if (bytesRead < 0) {
                throw new EOFException();
            }
            index += bytesRead;
        }
        return buf;
    }

    private Packet decodePacket(byte[] original, int size) throws Exception {
        byte[] buf = new byte[size];
        if (encryptEnabled) {
            recvCipher.processBytes(original, 0, size, buf, 0);
        } else {
            System.arraycopy(original, 0, buf, 0, size);
        }
        // The packet is parsed without its length prefix, so its header starts at sid.
        Packet p = Packet.fromBytes(buf);
        if (p.getFrame() == null) {
            return null;
        }
        return p;
    }

    /**
     * dispatch pkt
     * 1.on ShakeHandler, require RSA public Key
     * 2.pass received pkt to handler
     * @param packet
     * @throws EOFException
     */
    private void dispatchPacket(Packet packet) throws EOFException {
        if ((packet != null) && packet.getFrame() != null) {
            LinkFrame frame = packet.getFrame();
            // A kick-out stops the loop and clears connected without passing the packet on, so no
            // error is reported either.
            if ((2 == frame.sid) && (frame.cid == 101)) {
                onKickOut();
                return;
            }
            if ((1 == frame.sid) && (1 == frame.cid) && (frame.result == 200)) {
                // After the header the reply carries the RSA-encrypted key as
                // short-length-prefixed bytes; if installing it fails the connection ends through
                // the EOFException.
                byte[] cryptoKey = packet.readBytes();
                if (!handleHandshake(cryptoKey)) {
                    throw new EOFException();
                }
            }

            // The handler gets the packet with its read position past the header, and past the key
            // for a handshake reply.
            handler.onPacket(frame.serial, packet);
        } else {
            PushLog.error(TAG, "bad PacketRev LinkFrame:");
        }
    }

    private void notifyError(int index, String extra) {
        if (handler != null) {
            handler.onError(index, extra);
        }
    }

    private void onKickOut() {
        PushLog.error(TAG, "--------onKickOut-------");
        stopped = true;
        connected = false;
    }

    private boolean handleHandshake(byte[] cryptoKey) {
        boolean handled = false;
        try {
            PushLog.error(TAG, "======== start rsa =============");
            setupRC4Key(RSA.decrypt(cryptoKey));
            PushLog.error(TAG, "========end rsa =============");
            handled = true;
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.info("[ERROR]onShakeHand", e.toString());
        } catch (Error e) {
            e.printStackTrace();
            PushLog.info("[ERROR]onShakeHand", e.toString());
        }
        return handled;
    }

    private void setupRC4Key(byte[] data) {
        byte[] bytes = null;
        // Leading zero bytes of the decrypted block are dropped, so 00 00 5A 7B gives the two-byte
        // key 5A 7B; if no non-zero byte exists nothing is installed and encryption stays off.
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                bytes = new byte[data.length - i];
                System.arraycopy(data, i, bytes, 0, data.length - i);
                break;
            }
        }
        if (bytes == null) {
            PushLog.error(TAG, "setRC4Key key error");
        } else {
            KeyParameter kp = new KeyParameter(bytes);
            if (recvCipher == null) {
                recvCipher = new RC4Engine();
            }
            // Both engines get the same key but keep separate keystreams, so send and receive
            // positions advance independently.
            recvCipher.init(true, kp);
            if (sendCipher == null) {
                sendCipher = new RC4Engine();
            }
            sendCipher.init(true, kp);
            encryptEnabled = true;
        }
    }

    private final static String TAG = "IMSocket";

    /**
     * Must be set before connect, because dispatchPacket calls it without a null check.
     */
    private IHandler        handler = null;

    /**
     receiver cipher if in encrypted
     */
    private RC4Engine       recvCipher;


    private RC4Engine       sendCipher;

    /**
     * true once the RC4 key from the handshake is installed, cleared in close
     */
    private boolean         encryptEnabled = false;

    /** Set true when socket.open true */
    private boolean         connected = false;

    /**
     * set in close and on kick out
     */
    private boolean         stopped   = false;

    /**
     * IM RecvThread
     */
    private Thread          thread;

    private SocketChannel   channel;

}
