// Stand-in for the Walle channel reader: reads the channel that the packaging step wrote into the
// APK Signing Block (id 0x71777777, JSON {"channel": ...}); null when the APK has none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context) {
        try {
            String json = readBlock(context.getApplicationInfo().sourceDir);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readBlock(String apk) throws Exception {
        RandomAccessFile f = new RandomAccessFile(apk, "r");
        try {
            // End of central directory: the last 22 bytes when the archive has no comment.
            long eocd = f.length() - 22;
            ByteBuffer b = read(f, eocd, 22);
            if (b.getInt(0) != 0x06054b50) {
                return null;
            }
            long cdOffset = b.getInt(16) & 0xffffffffL;
            ByteBuffer footer = read(f, cdOffset - 24, 24);
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
                return null;
            }
            long size = footer.getLong(0);
            ByteBuffer pairs = read(f, cdOffset - size, (int) (size - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                int id = pairs.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] v = new byte[(int) len - 4];
                    pairs.get(v);
                    return new String(v, "UTF-8");
                }
                pairs.position(pairs.position() + (int) len - 4);
            }
            return null;
        } finally {
            f.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile f, long pos, int len) throws Exception {
        byte[] a = new byte[len];
        f.seek(pos);
        f.readFully(a);
        return ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN);
    }
}
