/*
 * Stand-in for the cloud side of the resumable file transfer ("lfts"): takes the uploader's
 * packets and stores each file by its base name in one directory. Packets are big-endian
 * type:2 total:8 offset:8 idLen:2 id pathLen:2 path [extraLen:2 extra]; 301 knock is answered
 * 302 with the length already held (so an upload resumes there), 303 data with 304 and the new
 * offset, 305 end with 306 (echoing extra) or 307 with a reason when the size is wrong.
 */
package stub.cloud;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class LftsPeer {
    private final File dir;
    /** File bytes taken in by 303 packets since this peer was made. */
    public long bytesReceived;

    public LftsPeer(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public File fileFor(String path) {
        return new File(dir, new File(path).getName());
    }

    private static String readString(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeString(ByteBuffer out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.putShort((short) bytes.length).put(bytes);
    }

    private static ByteBuffer reply(int type, long total, long offset, String id, String path, String extra) {
        ByteBuffer out = ByteBuffer.allocate(1024 + path.length() * 4 + (extra == null ? 0 : extra.length() * 4));
        out.putShort((short) type).putLong(total).putLong(offset);
        writeString(out, id);
        writeString(out, path);
        if (extra != null) {
            writeString(out, extra);
        }
        out.flip();
        return out;
    }

    /** Handles one packet and returns the answer, or null for a type it does not take. */
    public synchronized ByteBuffer handle(ByteBuffer in) throws IOException {
        int type = in.getShort();
        long total = in.getLong();
        long offset = in.getLong();
        String id = readString(in);
        String path = readString(in);
        File file = fileFor(path);
        switch (type) {
            case 301:
                return reply(302, total, file.length(), id, path, null);
            case 303:
                int n = in.remaining();
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.seek(offset);
                    out.write(in.array(), in.arrayOffset() + in.position(), n);
                }
                bytesReceived += n;
                return reply(304, total, offset + n, id, path, null);
            case 305:
                String extra = in.remaining() >= 2 ? readString(in) : "";
                if (file.length() != total) {
                    return reply(307, total, file.length(), id, path, "size " + file.length() + " != " + total);
                }
                return reply(306, total, total, id, path, extra);
            default:
                return null;
        }
    }
}
