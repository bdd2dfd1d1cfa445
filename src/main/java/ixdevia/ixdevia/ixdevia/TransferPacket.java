package ixdevia.ixdevia.ixdevia;

import android.text.TextUtils;

import com.cylara.utils.CryptoUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class TransferPacket {

    /**
     * 客户端请求检查服务端KnockACK文件元素, 用于断点续传
     */
    public static final int ReqKnock = 301;

    /**
     * 服务端回应客户端的KnockACK文件,用于断点续传
     */
    public static final int RspKnock = 302;

    /**
     * 客户端发送文件内容
     */
    public static final int ReqData = 303;

    /**
     * 服务端回应:发送进度回执
     */
    public static final int RspData = 304;

    /**
     * 客户端请求:发送文件结束
     */
    public static final int ReqEof = 305;

    /**
     * 服务端应答:发送文件结束
     */
    public static final int RspEof = 306;

    /**
     * 服务端应答:错误信息
     */
    public static final int RspError = 307;

    //
    // 注意：endianess=big_endian（网络序），很重要！！！
    //

    //
    // Header
    // +-----------+------------+------------+--------------+-----+
    // | type:2    | total:8    | offset:8   | id_size:2    | id  |
    // +-----------+------------+------------+--------------+-----+
    // | path_size:2  | path  |
    // +--------------+-------+
    // | extra_size:2 | extra |
    // +--------------+-------+
    //
    int type;
    // 文件总大小
    long fileSize;
    // 文件数据起始偏移地址
    long offset; // 应答包中表示当前已接收进度
    String id;
    byte[] idBytes;
    // 目录或文件的路径
    String filePath;
    byte[] pathBytes;
    // 扩展信息，JSON或错误描述
    String extra;
    byte[] extraBytes;
    // 封包缓冲区
    final ByteBuffer buffer;
    final byte[] backingArray;

    // 包装已有缓冲区, 或以字节数组为底层创建缓冲区
    TransferPacket(ByteBuffer buffer, byte[] bak) {
        if (buffer != null || bak == null) {
            backingArray = null;
            this.buffer = buffer;
        } else {
            backingArray = bak;
            this.buffer = ByteBuffer.wrap(bak);
        }
        if (this.buffer != null) {
            this.buffer.order(ByteOrder.BIG_ENDIAN);
        }
    }

    private ByteBuffer readHeader() {
        type = buffer.getShort();
        fileSize = buffer.getLong();
        offset = buffer.getLong();
        idBytes = new byte[buffer.getShort()];
        buffer.get(idBytes);
        id = new String(idBytes);
        pathBytes = new byte[buffer.getShort()];
        buffer.get(pathBytes);
        filePath = new String(pathBytes);
        return buffer;
    }

    static String buildId(String name, long fileSize) {
        return CryptoUtils.md5(name + ";" + fileSize);
    }

    private ByteBuffer writeHeader(short type) {
        buffer.clear();
        buffer.putShort(type);
        buffer.putLong(fileSize);
        buffer.putLong(offset);
        buffer.putShort((short) idBytes.length);
        buffer.put(idBytes);
        buffer.putShort((short) pathBytes.length);
        buffer.put(pathBytes);
        return buffer;
    }

    // 编码发送状态, 用于断点续传, 由parseKey解析
    String computeDigest() {
        return CryptoUtils.encodeBase64((fileSize + ";" + offset + ";" + filePath + ";" + (extra != null ? extra : "")).getBytes());
    }

    ByteBuffer decode() {
        readHeader();
        switch (type) {
            case ReqEof:
            case RspEof:
                readExtraJson();
                break;
            case RspError:
                readExtraPayload();
                break;
            default:
                break;
        }
        return this.buffer;
    }

    ByteBuffer readExtraJson() {
        int extraLen = buffer.getShort();
        if (extraLen > 0) {
            extraBytes = new byte[extraLen];
            buffer.get(extraBytes);
            extra = new String(extraBytes);
        }
        return buffer;
    }

    ByteBuffer readExtraPayload() {
        int extraLen = buffer.getShort();
        if (extraLen > 0) {
            extraBytes = new byte[extraLen];
            buffer.get(extraBytes);
            extra = new String(extraBytes);
        }
        return buffer;
    }

    ByteBuffer encodeData() {
        return writeHeader((short) ReqData);
    }

    ByteBuffer encodeEof() {
        return writeWithExtra((short) ReqEof);
    }

    ByteBuffer encodeError() {
        writeHeader((short) RspError);
        buffer.putShort((short) extraBytes.length);
        buffer.put(extraBytes);
        return buffer;
    }

    ByteBuffer encodeKnock() {
        return writeHeader((short) ReqKnock);
    }

    ByteBuffer encodeDataAck() {
        return writeHeader((short) RspData);
    }

    ByteBuffer encodeEofAck() {
        return writeWithExtra((short) RspEof);
    }

    ByteBuffer encodeKnockAck() {
        return writeHeader((short) RspKnock);
    }

    @Override
    public String toString() {
        return id + "," + filePath + "," + fileSize + "," + offset;
    }

    private ByteBuffer writeWithExtra(short type) {
        writeHeader(type);
        if (extraBytes != null) {
            buffer.putShort((short) extraBytes.length);
            buffer.put(extraBytes);
        } else {
            buffer.putShort((short) 0);
        }
        return buffer;
    }

    /**
     * 从computeDigest生成的字符串中分解出元素信息
     */
    boolean parseKey(String key) {
        byte[] bytes = CryptoUtils.decodeBase64(key);
        if (bytes != null) {
            String[] sz = new String(bytes).split(";", -1);
            if (sz != null && sz.length >= 4) {
                fileSize = Long.valueOf(sz[0]);
                offset = Long.valueOf(sz[1]);
                filePath = sz[2];
                extra = sz[3];
                return true;
            }
        }
        return false;
    }

    // 本地创建（发送数据）
    TransferPacket(File ref, String extra) {
        this(null, new byte[32 << 10]);
        this.filePath = ref.getAbsolutePath();
        this.pathBytes = filePath.getBytes();
        fileSize = ref.length();
        this.id = buildId(filePath, fileSize);
        this.idBytes = id.getBytes();
        this.extra = extra;
        if (!TextUtils.isEmpty(this.extra)) {
            this.extraBytes = this.extra.getBytes();
        }
    }

    TransferPacket(TransferPacket ref) {
        this(null, new byte[32 << 10]);
        this.id = ref.id;
        this.filePath = ref.filePath;
        this.extra = ref.extra;
        this.idBytes = ref.idBytes;
        this.pathBytes = ref.pathBytes;
        this.extraBytes = ref.extraBytes;
        this.offset = ref.offset;
        this.fileSize = ref.fileSize;
    }
}
