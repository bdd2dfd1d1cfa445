/*
 * Pulls an RTMP stream on a handler thread and delivers its audio and video as StreamSample
 * callbacks. start posts message 100, which connects and then posts 101, or calls onConnectError
 * and retries after 2000 ms. Each 101 waits up to 200 ms for a packet, parses type 8 as FLV audio
 * and type 9 as FLV video into one shared buffer, and posts the next 101. A read failure calls
 * onDisconnected and posts 100 again.
 */
package com.cylara.acsdk.rtmp;

import android.os.Message;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.HandlerComponent;
import com.cylara.utils.LogFacade;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RtmpPullPlayer extends HandlerComponent {

    private RTMP         rtmp = null;
    private final RTMP.Packet  readPacket  = new RTMP.Packet();

    /**
     * Every sample shares this buffer: each packet clears, fills and flips it, so an onSample
     * receiver must be done with the data before the next packet is read.
     */
    private final ByteBuffer buffer = ByteBuffer.allocateDirect(2 * 1024 * 1024);
    private final StreamSample sample = new StreamSample();

    //  构造
    public RtmpPullPlayer() {
        super("RtmpPlay", 0, null);
    }

    /**
     * Audio packets (type 8) get track 1 and everything else track 2; the packet timestamp goes
     * into the first three perf ticks.
     */
    private StreamSample buildSample(RTMP.Packet packet, int subtype, ByteBuffer data) {
        sample.trackId = packet.m_packetType == 8 ? 1 : 2;
        sample.subtype = subtype;
        sample.data = data;

        sample.perf.reset();
        sample.perf.ticks[0] = sample.perf.ticks[1] = sample.perf.ticks[2] = packet.m_nTimeStamp;
        return sample;
    }

    /**
     * The bound is written as offset > limit - size so offset + size cannot overflow: with limit
     * 10 and offset 2, size 8 passes and size 9 fails. On success dst advances by size and src
     * keeps its position and limit; on failure nothing is copied.
     */
    private static boolean copyBytes(ByteBuffer dst, ByteBuffer src, int offset, int size) {
        if (offset < 0 || size < 0 || offset > src.limit() - size || size > dst.remaining()) {
            return false;
        }

        int oldSrcPosition = src.position();
        int oldSrcLimit = src.limit();

        int oldDstPosition = dst.position();
        int oldDstLimit = dst.limit();

        // 设置src的关键位置
        src.position(offset).limit(offset + size);
        // 设置dst的关键位置
        dst.limit(oldDstPosition + size);
        dst.put(src);
        // 还原src的关键位置
        dst.limit(oldDstLimit);

        src.position(oldSrcPosition).limit(oldSrcLimit);
        return true;
    }

    private void handleAudioTag(RTMP.Packet packet) {

        // Byte 1 is 0 for a sequence header that carries decoder config; any other value means raw
        // frame data.
        boolean isConfig = packet.m_body.get(1) == 0;

        if (isConfig) {
            // Only sound format 10 (AAC) yields a config sample, with subtype 3 and two bytes;
            // format 11 throws, which pollPacket turns into a reconnect, and other formats are
            // dropped.
            int audioObjectType = (packet.m_body.get(0) & 0xF0) >> 4;

            if (audioObjectType != 10) {
                if (audioObjectType == 11) {
                    throw new RuntimeException("Unsupported operation");
                }
            } else {
                if (!copyBytes(buffer, packet.m_body, 2, 2)) return;

                buffer.flip();
                onSample(buildSample(packet, 3, buffer));
            }
        }
        else {
            // Frames of any format skip the two-byte header and get subtype 0.
            if (!copyBytes(buffer, packet.m_body, 2, readPacket.m_nBodySize - 2)) return;
            buffer.flip();
            onSample(buildSample(packet, 0, buffer));
        }
    }

    private void handleVideoTag(RTMP.Packet packet) {

        boolean isIFrame = 0x17 == packet.m_body.get(0);
        boolean isConfig = packet.m_body.get(1) == 0;

        if (isConfig) {
            // decode SPS
            int index = 10;
            // Index 10 is the SPS count in the decoder record that follows the five-byte tag
            // header; each set is a 16-bit length plus data, written here behind a 00 00 00 01
            // start code.
            int spsCount = packet.m_body.get(index++) & 0x1f;
            for (int i = 0; i < spsCount; i++) {
                buffer.put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x01);

                if (index > packet.m_body.limit() - 2) return;
                // The length is read as signed, so values of 0x8000 and up turn negative,
                // copyBytes rejects them and the parse ends without a sample.
                short spsSize = packet.m_body.getShort(index);
                index += 2;

                if (!copyBytes(buffer, packet.m_body, index, spsSize)) return;
                index += spsSize;
            }

            // decode PPS
            if (index >= packet.m_body.limit()) return;
            int ppsCount = packet.m_body.get(index++) & 0x1f;
            for (int i = 0; i < ppsCount; i++) {
                buffer.put((byte) 0x00).put((byte) 0x00).put((byte) 0x00).put((byte) 0x01);

                if (index > packet.m_body.limit() - 2) return;
                short ppsSize = packet.m_body.getShort(index);
                index += 2;

                if (!copyBytes(buffer, packet.m_body, index, ppsSize)) return;
                index += ppsSize;
            }
            // All SPS and PPS go out together as one subtype 3 sample.
            buffer.flip();
            onSample(buildSample(packet, 3, buffer));
        }

        else {
            buffer.put((byte)0x00).put((byte)0x00).put((byte)0x00).put((byte)0x01);

            // The 4-byte NAL length at offset 5 follows the tag header and is replaced by the
            // start code; only this first NAL unit of the tag is copied, and key frames get
            // subtype 1.
            int nalSize = packet.m_body.getInt(5);
            if (!copyBytes(buffer, packet.m_body, 9, nalSize)) return;

            buffer.flip();
            onSample(buildSample(packet, isIFrame ? 1 : 0, buffer));
        }
    }

    private void connect() {

        // 连接中 已经连接 退出处理
        if (rtmp.isConnected()) return;
        // 主动断开
        try {
            // The outcome is judged in finally from isConnected alone, so an exception and a plain
            // failed connect both lead to onConnectError and a retry 2000 ms later.
            rtmp.close();
            LogFacade.logInfo(name, rtmp + "1-open");
            rtmp.connect(200);
            LogFacade.logInfo(name, rtmp + "2-open, isConnected() = " + rtmp.isConnected());
        } catch(Exception e) {
            // 连接结果由下面的状态判断处理
        } finally  {
            if (rtmp.isConnected()) {
                sendWhat(101);
            } else {
                onConnectError(rtmp.url);
                sendWhatDelayed(100, 2000L);
            }
        }
    }

    private void pollPacket() {
        // When stop is requested or the link is down, no further 101 is posted, so polling ends.
        if (!stopRequested && rtmp.isConnected()) {
            try {
                if (rtmp.isReadable(200)) {
                    RTMP.Packet packet = rtmp.readPacket(readPacket);
                    if (packet != null && packet.m_body != null) {
                        try {

                        if (packet.m_packetType == 8) {
                            buffer.clear();
                            packet.m_body.order( ByteOrder.BIG_ENDIAN);
                            handleAudioTag(packet);
                        }
                        else if (packet.m_packetType == 9) {
                            buffer.clear();
                            packet.m_body.order( ByteOrder.BIG_ENDIAN);
                            handleVideoTag(packet);
                        }
                        } finally {
                            // Native packet memory is freed even if parsing throws; packets of
                            // other types are freed unparsed.
                            packet.nativeFree();
                        }
                    }
                }
                // Reposted whether or not a packet arrived within the 200 ms wait.
                sendWhatDelayed(101, 2L);
            } catch (Exception e) {
                // Any read or parse failure drops the session and reconnects through message 100.
                LogFacade.logError(name, e.toString());
                e.printStackTrace();

                // 断开连接
                onDisconnected();
                sendWhat(100);
            }
        }
    }

    //  线程启动
    @Override
    protected void onThreadStart() {

    }

    //  线程结束
    @Override
    protected void onThreadStop() {
        if (rtmp != null) {
            rtmp.close();
            onDisconnected();
        }
    }

    //  消息回调接口
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100: connect(); break;
            case 101: pollPacket(); break;
        }
        return true;
    }

    //  数据回调接口
    @Override
    public boolean process(Object data) {
        return false;
    }

    public abstract void onSample(StreamSample sample);
    public abstract void onConnectError(String url);
    public abstract void onDisconnected();

    @Override
    public void start() {
        // Without a URL no session is created and nothing is posted, so the player stays idle.
        String rtmpPullUrl = config.getString("rtmp_pull_url");
        if (rtmpPullUrl == null || rtmpPullUrl.isEmpty()) {
            LogFacade.logWarn(name, "@rtmp_pull_url is empty");
            return;
        }
        rtmp = new RTMP(rtmpPullUrl);
        sendWhat(100);
    }

    @Override
    public String toString() {
        if (rtmp != null && rtmp.url != null) return rtmp.url;
        return super.toString();
    }
}
