package ixdevia.ixdevia.ixdevia;

import java.nio.ByteBuffer;

public interface TransferCallback {
    /**
     * 数据封包回调
     *
     * @param data 完整数据，不能保存索引
     * @return 是否发送成功
     */
    boolean sendBuffer(ByteBuffer data);

    /**
     * 文件传输进度回调
     *
     * @param id 文件id
     * @param filePath 文件路径
     * @param progress 传输进度 0.0~1.0
     * @param bitrate 传输速率 单位kBits/s
     */
    void onProgress(String id, String filePath, float progress, float bitrate);

    /**
     * 文件传输失败回调
     */
    void onFailure(String id, String filePath, long offset, String extra, Exception e);

    /**
     * 文件传输完成回调
     */
    void onFinish(String id, String filePath, String extra);
}
