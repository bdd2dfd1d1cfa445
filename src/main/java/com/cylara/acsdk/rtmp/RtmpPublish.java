/*
 * Turns encoded audio and video samples into RTMP audio (type 8) and video (type 9) messages and
 * pushes them to up to MAX_CONNECTIONS URLs. process caches each track's config frame. Once every
 * expected track has one, and video has seen a key frame, process wraps media samples in pooled
 * Packets and appends them to per-track queues. All connection work runs through handleMessage:
 * ACTION_SEND drains the queues one packet at a time in timestamp order to every active
 * connection, a failed write moves a connection to the pending list, and ACTION_OPEN retries
 * pending ones every 2 seconds. A per-URL StreamState keeps a state code and event times, which
 * checkTimeouts inspects once a second to report stalls through onStateChanged. onThreadStart must
 * run before process accepts samples, because it allocates the native buffers and signals
 * readiness.
 */
package com.cylara.acsdk.rtmp;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.FrameMonitor;
import com.cylara.acsdk.media.HandlerComponent;
import com.cylara.acsdk.media.FpsController;
import com.cylara.acsdk.rtmp.RTMP.Packet;
import com.cylara.utils.LogFacade;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RtmpPublish extends HandlerComponent {
    /**
     * When set, sendNextPacket logs every packet it sends.
     */
    public static boolean DEBUG = false;
    /**
     * Caps how many semicolon-separated URLs start() turns into connections, and sizes both
     * connection lists.
     */
    public static int MAX_CONNECTIONS = 5;
    /**
     * Message codes handled in handleMessage; ACTION_REPORT_TIMESTAMP carries in arg1 the
     * StreamState.timestamps slot to stamp with the current time.
     */
    private static final int ACTION_CLOSE_ALL = 103;
    private static final int ACTION_CLOSE_URL = 102;
    private static final int ACTION_OPEN = 101;
    private static final int ACTION_OPEN_URL = 100;
    private static final int ACTION_REPORT_STATS = 107;
    private static final int ACTION_REPORT_TIMESTAMP = 106;
    private static final int ACTION_SEND = 105;
    /**
     * 2 MiB native buffer given to chunkPacket in onThreadStart; every outgoing write passes
     * through it.
     */
    private static final int BUFFER_SIZE = 2097152;
    /**
     * When true, process applies the SyncGate check and the isQueueFull caps before enqueuing.
     */
    private static boolean syncEnabled = true;
    /**
     * Connections that get every sent packet; a failed write moves one to pendingConnections.
     */
    private final List<RTMP> activeConnections = new ArrayList<>(MAX_CONNECTIONS);
    /**
     * Audio and video wait in separate queues so sendNextPacket can interleave them by timestamp;
     * the concurrent queue type lets process add and the handler remove without a lock.
     */
    private final Queue<Packet> audioQueue = new ConcurrentLinkedQueue<>();
    /**
     * Raw audio config bytes for nativeSendMetadata; a config frame longer than 16 bytes makes the
     * put in cacheConfigFrame throw BufferOverflowException.
     */
    private final ByteBuffer audioConfigBuffer = ByteBuffer.allocateDirect(16);
    /**
     * Sequence-header packet that flushConfigPackets replays to each newly connected URL.
     */
    private final Packet audioConfigPacket = new Packet();
    private final Clock clock = new Clock();
    /**
     * Packets returned after sending, reused by obtainPacket when large enough.
     */
    private final Queue<Packet> packetPool = new ConcurrentLinkedQueue<>();
    /**
     * Connections waiting for retryPending to open them; new URLs start here.
     */
    private final List<RTMP> pendingConnections = new ArrayList<>(MAX_CONNECTIONS);
    /**
     * Scratch packet through which sendPacket writes each queued packet.
     */
    private final Packet chunkPacket = new Packet();
    private final FpsController mediaStats = new FpsController();
    /**
     * Keyed by URL; entries are created only by a change to state 0 and removed when retries give
     * up.
     */
    private final Map<String, StreamState> streamStates = new HashMap<>();
    private final SyncGate syncGate = new SyncGate();
    private final FrameMonitor audioStats = new FrameMonitor("a" + this.logTag, 1);
    private final FrameMonitor videoStats = new FrameMonitor("v" + this.logTag, 2);
    private final Queue<Packet> videoQueue = new ConcurrentLinkedQueue<>();
    private final ByteBuffer videoConfigBuffer = ByteBuffer.allocateDirect(64);
    private final Packet videoConfigPacket = new Packet();
    /**
     * Monitor for the handshake between setReady and waitForInit.
     */
    private final Object waitLock = new Object();
    /**
     * FLV audio tag header byte: -82 (0xAE) is AAC, 44 kHz, 16-bit, mono; onThreadStart switches
     * to -81 (0xAF), the stereo form, when the channels setting is not 1.
     */
    private byte audioHeaderByte = -82;
    /**
     * Bitmask of tracks to publish (1 audio, 2 video), from the trackIds setting.
     */
    private int expectedTrackMask;
    /**
     * Tracks whose config frame has arrived.
     */
    private int receivedTrackMask;
    private boolean ready = false;
    /**
     * Consecutive retryPending passes that left connections pending; reset by any successful open.
     */
    private int retryCount = 0;
    /**
     * Tracks for which a subtype 1 sample has passed through process; releaseAll clears it.
     */
    private int sentTrackMask;

    public RtmpPublish() {
        super("RtmpPublish", 0, null);
    }

    /**
     * Publishing needs every expected track to have delivered a config frame; once video config is
     * in, a video subtype 1 sample must also have been seen. Example: expected 3, received 3, sent
     * 1 gives false until the first video key frame makes sent 3. A mask of 0 never publishes.
     */
    private boolean canPublish() {
        int i = this.expectedTrackMask;
        boolean condition = (i > 0 && (i & this.receivedTrackMask) == i);
        if (condition && (this.receivedTrackMask & 2) == 2 && (this.sentTrackMask & 2) != 2) {
            condition = false;
        }
        return condition;
    }

    /**
     * Marks the track as received, stamps slot 4 (audio) or 1 (video) on every URL, copies the raw
     * bytes for the metadata call, then builds the sequence-header packet. Position and limit are
     * restored after the copy because put consumed the sample, and again at the end because
     * buildVideoPacket reads it with get, so the caller gets the sample back unchanged.
     */
    private void cacheConfigFrame(StreamSample sample) {
        Message msg;
        this.receivedTrackMask |= sample.trackId;
        int pos = sample.data.position();
        int limt = sample.data.limit();
        if (sample.trackId == 1) {
            msg = Message.obtain(null, ACTION_REPORT_TIMESTAMP, 4, 0);
            send(msg);
            this.audioConfigBuffer.clear();
            ((Buffer) this.audioConfigBuffer.put(sample.data)).flip();
            ((Buffer) sample.data).position(pos).limit(limt);
            // Reset first so the body starts empty and the new config replaces the old one.
            this.audioConfigPacket.reset();
            buildAudioPacket(sample, this.audioConfigPacket);
            LogFacade.logInfo(this.logTag, "save audioCfgPkt=" + this.audioConfigPacket.m_nBodySize);
        } else if (sample.trackId == 2) {
            msg = Message.obtain(null, ACTION_REPORT_TIMESTAMP, 1, 0);
            send(msg);
            this.videoConfigBuffer.clear();
            ((Buffer) this.videoConfigBuffer.put(sample.data)).flip();
            ((Buffer) sample.data).position(pos).limit(limt);
            this.videoConfigPacket.reset();
            buildVideoPacket(sample, this.videoConfigPacket);
            LogFacade.logInfo(this.logTag, "save videoCfgPkt=" + this.videoConfigPacket.m_nBodySize);
        }
        ((Buffer) sample.data).position(pos).limit(limt);
    }

    /**
     * Creates an entry only for state 0; for an unknown URL any other state is ignored. A repeat
     * of the current state is dropped unless it is 1 or 5, which are reported every time. Entering
     * state 0 sets slot 0 to the open time and clears the other six slots, so timeouts measure
     * from this open.
     */
    private void changeState(String url, int newState, String errorReason) {
        StreamState s = this.streamStates.get(url);
        if (s == null && newState == 0) {
            s = new StreamState();
            this.streamStates.put(url, s);
        }
        if (!(s == null || (s.state == newState && newState != 5 && newState != 1))) {
            s.state = newState;
            if (newState == 0) {
                s.timestamps[0] = System.currentTimeMillis();
                s.timestamps[1] = 0;
                s.timestamps[2] = 0;
                s.timestamps[3] = 0;
                s.timestamps[4] = 0;
                s.timestamps[5] = 0;
                s.timestamps[6] = 0;
            }
            onStateChanged(url, s.state, errorReason);
        }
    }

    /**
     * Runs once a second: it removes any queued stats message and reposts itself, so only one
     * timer is live. A URL still in state 0 more than 5000 ms after opening fails with a reason
     * chosen in order: no video config (slot 1), no audio config when audio is enabled (slot 4),
     * otherwise no key frame.
     */
    private void checkTimeouts() {
        getHandler().removeMessages(ACTION_REPORT_STATS);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, StreamState> entry : this.streamStates.entrySet()) {
            String url = entry.getKey();
            StreamState s = entry.getValue();
            if (s.state == 0) {
                if (now - s.timestamps[0] > 5000) {
                    if (s.timestamps[1] == 0) {
                        changeState(url, 4, "no.video.config.frame");
                    } else if (isTrackEnabled(1) && s.timestamps[4] == 0) {
                        changeState(url, 4, "no.audio.config.frame");
                    } else {
                        changeState(url, 4, "no.video.key.frame");
                    }
                }
            } else if (s.state == 5) {
                if (now - s.timestamps[3] > 5000) {
                    changeState(url, 4, "no.video.frame.pushing");
                } else if (isTrackEnabled(1) && now - s.timestamps[6] > 10000) {
                    changeState(url, 4, "no.audio.frame.pushing");
                } else if (now - s.timestamps[3] < 1000 && isTrackEnabled(1) && now - s.timestamps[6] < 1000) {
                    setState(url, 5);
                }
            }
        }
        sendWhatDelayed(ACTION_REPORT_STATS, 1000);
    }

    /**
     * Takes a Bundle with keys url and message. Every connection with that URL, active or pending,
     * is closed and reported as state 4 with the message as reason, and its StreamState entry
     * stays in the map. A null bundle or an empty url does nothing.
     */
    private void closeConnectionByUrl(Bundle data) {
        if (data != null) {
            String url = data.getString("url");
            String why = data.getString("message");
            if (!TextUtils.isEmpty(url)) {
                Iterator<RTMP> itr = this.activeConnections.iterator();
                while (itr.hasNext()) {
                    RTMP rc = itr.next();
                    if (url.equals(rc.url)) {
                        LogFacade.logInfo(this.logTag, "close inactiveConn rtmp " + rc + ", by:" + why);
                        itr.remove();
                        rc.close();
                        changeState(rc.url, 4, why);
                    }
                }
                itr = this.pendingConnections.iterator();
                while (itr.hasNext()) {
                    RTMP rc = itr.next();
                    if (url.equals(rc.url)) {
                        LogFacade.logInfo(this.logTag, "close inactiveConn rtmp " + rc + ", by:" + why);
                        rc.close();
                        changeState(rc.url, 4, why);
                        itr.remove();
                    }
                }
            }
        }
    }

    // Returns {offset1, length1, offset2, length2} of the first two NAL units after their start codes.
    private static final int[] findNalUnitOffsets(byte[] data) {
        // Example: for 00 00 00 01 A B C 00 00 00 01 D E (13 bytes), the first code sets offset 4
        // and the second is found at 7, giving {4, 3, 11, 2}; the second unit always runs to the
        // end of the array.
        int[] nalSizes = new int[]{0, 0, 0, 0};
        int pos = 0;
        while (true) {
            if (pos >= data.length) {
                break;
            }
            // The four-byte form is tested first, because 00 00 00 01 also contains the three-byte
            // pattern at pos+1.
            if (data[pos] == (byte) 0 && data[pos + 1] == (byte) 0 && data[pos + 2] == (byte) 0 && data[pos + 3] == (byte) 1) {
                if (nalSizes[0] == 0) {
                    // Only the first start code moves pos past itself; the second one ends the
                    // scan.
                    pos += 4;
                    nalSizes[0] = pos;
                } else if (nalSizes[1] == 0) {
                    nalSizes[1] = pos - nalSizes[0];
                    nalSizes[2] = pos + 4;
                    nalSizes[3] = data.length - nalSizes[2];
                    break;
                }
            } else if (data[pos] == (byte) 0 && data[pos + 1] == (byte) 0 && data[pos + 2] == (byte) 1) {
                if (nalSizes[0] == 0) {
                    pos += 3;
                    nalSizes[0] = pos;
                } else if (nalSizes[1] == 0) {
                    nalSizes[1] = pos - nalSizes[0];
                    nalSizes[2] = pos + 3;
                    nalSizes[3] = data.length - nalSizes[2];
                    break;
                }
            } else {
                pos++;
            }
        }
        return nalSizes;
    }

    /**
     * perf.ticks[2] serves as the sample time for the clock, the sync gate and the publish base.
     */
    private static long getTimestamp(StreamSample sample) {
        return sample.perf.ticks[2];
    }

    /**
     * Moves the position past a leading start code: a 1 at pos+2 means the three-byte form,
     * otherwise four bytes are assumed.
     */
    private static final void skipStartCode(ByteBuffer data) {
        int pos = data.position();
        int hdr = data.get(pos + 2);
        int len = hdr == 1 ? 3 : 4;
        ((Buffer) data).position(pos + len);
    }

    private boolean isTrackEnabled(int trackId) {
        // A track counts as enabled only if all its bits are in expectedTrackMask; with the
        // default mask 3, both 1 and 2 pass.
        return (this.expectedTrackMask & trackId) == trackId;
    }

    /**
     * Hook called for each reported state change; here it only logs.
     */
    protected void onStateChanged(String url, int state, String errorReason) {
        LogFacade.logErrorFormatted(this.logTag, "state change(%s, %d, %s)", url, Integer.valueOf(state), errorReason);
    }

    /**
     * Handles ACTION_CLOSE_ALL. Queued open, send and timestamp messages are dropped, active
     * connections are closed and moved to pending, and queued packets go back to the pool.
     * Clearing sentTrackMask makes canPublish wait for a new subtype 1 sample, and the zero clock
     * base makes the next publishable sample post ACTION_OPEN again, which is what resumes the
     * retries.
     */
    private void releaseAll() {
        getHandler().removeMessages(ACTION_OPEN_URL);
        getHandler().removeMessages(ACTION_OPEN);
        getHandler().removeMessages(ACTION_SEND);
        getHandler().removeMessages(ACTION_REPORT_TIMESTAMP);
        getHandler().removeMessages(ACTION_REPORT_STATS);
        for (RTMP rtmp : this.activeConnections) {
            LogFacade.logInfo(this.logTag, rtmp + "1-close");
            rtmp.close();
            setState(rtmp.url, 4);
            LogFacade.logInfo(this.logTag, rtmp + "2-close");
        }
        // Closed connections stay in the pending list so a later ACTION_OPEN reopens the same
        // URLs.
        this.pendingConnections.addAll(this.activeConnections);
        this.activeConnections.clear();
        while (true) {
            Packet packet = this.audioQueue.poll();
            if (packet == null) {
                break;
            }
            recyclePacket(packet);
        }
        while (true) {
            Packet packet = this.videoQueue.poll();
            if (packet == null) {
                break;
            }
            recyclePacket(packet);
        }
        this.sentTrackMask = 0;
        this.audioStats.reset();
        this.videoStats.reset();
        this.clock.setBase(0);
        // The stats timer was removed above, so it is restarted here.
        sendWhatDelayed(ACTION_REPORT_STATS, 1000);
    }

    private void enqueueAudio(Packet audio) {
        this.audioStats.countIn();
        this.audioQueue.offer(audio);
    }

    private void enqueueVideo(Packet video) {
        this.videoStats.countIn();
        this.videoQueue.offer(video);
    }

    /**
     * Sends the cached sequence headers, audio first, only for tracks that are enabled and have a
     * non-empty config packet.
     */
    private void flushConfigPackets(RTMP connection) {
        if (this.audioConfigPacket.m_nBodySize > 0 && isTrackEnabled(1)) {
            LogFacade.logInfo(this.logTag, connection + "flush audioCfgPkt=" + this.audioConfigPacket);
            sendPacket(connection, this.audioConfigPacket);
        }
        if (this.videoConfigPacket.m_nBodySize > 0 && isTrackEnabled(2)) {
            LogFacade.logInfo(this.logTag, connection + "flush videoCfgPkt=" + this.videoConfigPacket);
            sendPacket(connection, this.videoConfigPacket);
        }
    }

    /**
     * Caps the backlog at 1380 pending audio or 900 pending video frames as counted by the
     * monitors; any track other than 1 uses the video count.
     */
    private boolean isQueueFull(int track) {
        if (track == 1) {
            return this.audioStats.getPendingCount() > 1380;
        }
        return this.videoStats.getPendingCount() > 900;
    }

    /**
     * Only registers the URL in state 0; the connect happens later in retryPending.
     */
    private void openConnection(String url) {
        setState(url, 0);
    }

    /**
     * Closes first so each attempt starts from a fresh connection. On success, metadata and then
     * the config packets go out before any media, so the receiver has the decoder setup first.
     * Exceptions are logged, and the result is whatever isConnected reports.
     */
    private boolean openRtmp(RTMP rtmp) {
        try {
            rtmp.close();
            LogFacade.logInfo(this.logTag, rtmp + "1-open");
            if (rtmp.resetAndConnect(200, true)) {
                onConnectionEvent(rtmp);
                sendMetadata(rtmp);
                flushConfigPackets(rtmp);
            }
            LogFacade.logInfo(this.logTag, rtmp + "2-open, isConnected() = " + rtmp.isConnected());
        } catch (Exception e) {
            LogFacade.logError(this.logTag, e.toString());
            e.printStackTrace();
        }
        return rtmp.isConnected();
    }

    /**
     * Returned packets keep their buffers; obtainPacket resets them before reuse.
     */
    private void recyclePacket(Packet packet) {
        this.packetPool.offer(packet);
    }

    /**
     * Handles ACTION_OPEN. Each pending connection is marked state 1 and opened; a success moves
     * it to the active list and resets retryCount.
     */
    private void retryPending() {
        Iterator<RTMP> itr = this.pendingConnections.iterator();
        while (itr.hasNext()) {
            RTMP connection = itr.next();
            setState(connection.url, 1);
            if (openRtmp(connection)) {
                itr.remove();
                this.activeConnections.add(connection);
                this.retryCount = 0;
            }
        }
        // Every active connection, new or old, is reported as 2 then 5 and gets fresh slot 3 and 6
        // times, so checkTimeouts gives it a full grace period.
        for (RTMP conn : this.activeConnections) {
            setState(conn.url, 2);
            setState(conn.url, 5);
            StreamState s = this.streamStates.get(conn.url);
            if (s != null) {
                s.timestamps[3] = System.currentTimeMillis();
                if (isTrackEnabled(1)) {
                    s.timestamps[6] = System.currentTimeMillis();
                }
            }
        }
        if (!this.pendingConnections.isEmpty()) {
            // The old count is tested, so connections are dropped on the eleventh pass that still
            // leaves some pending; with the 2 s delay from scheduleNext, that is about 20 s of
            // retries. Dropped URLs are reported as state 3 and removed from streamStates, so
            // later timestamps and timeouts ignore them.
            int i = this.retryCount;
            this.retryCount = i + 1;
            if (i >= 10) {
                for (RTMP conn : this.pendingConnections) {
                    setState(conn.url, 3);
                    conn.close();
                    this.streamStates.remove(conn.url);
                }
                this.pendingConnections.clear();
            }
        }
        // Delay 0 starts draining the queues at once for any newly active connection.
        scheduleNext(0);
    }

    /**
     * ACTION_SEND is posted only while a connection is active, so with none the queues just grow
     * until one is back. ACTION_OPEN is posted only if none is queued, so repeated calls never
     * stack retry timers.
     */
    private void scheduleNext(long delayMills) {
        if (!this.activeConnections.isEmpty()) {
            sendWhatDelayed(ACTION_SEND, delayMills);
        }
        if (!this.pendingConnections.isEmpty() && !hasPendingMessage(ACTION_OPEN)) {
            LogFacade.logErrorFormatted(this.logTag, "try again in 2s. conn=%d,%d", Integer.valueOf(this.activeConnections.size()), Integer.valueOf(this.pendingConnections.size()));
            sendWhatDelayed(ACTION_OPEN, 2000);
        }
    }

    /**
     * A disabled track passes null, so the native call leaves it out.
     */
    private void sendMetadata(RTMP connection) {
        ByteBuffer audioCfg;
        if (isTrackEnabled(1)) {
            audioCfg = this.audioConfigBuffer;
        } else {
            audioCfg = null;
        }
        ByteBuffer videoCfg;
        if (isTrackEnabled(2)) {
            videoCfg = this.videoConfigBuffer;
        } else {
            videoCfg = null;
        }
        connection.nativeSendMetadata(audioCfg, videoCfg);
    }

    /**
     * Each write goes through the shared chunkPacket via copyFrom. A thrown error closes the
     * connection, and the return value tells the caller whether it is still usable.
     */
    private boolean sendPacket(RTMP connection, Packet packet) {
        try {
            connection.writePacket(this.chunkPacket.copyFrom(packet));
        } catch (Exception e) {
            LogFacade.logError(this.logTag, e.toString());
            connection.close();
        }
        return connection.isConnected();
    }

    /**
     * Handles ACTION_SEND: sends one packet per message to every active connection, then reposts
     * itself after 1 ms through scheduleNext.
     */
    private void sendNextPacket() {
        Packet nextAudio = this.audioQueue.peek();
        Packet nextVideo = this.videoQueue.peek();
        if (nextAudio != null || nextVideo != null) {
            Packet packet = null;
            try {
                // Send whichever queued packet has the earlier timestamp
                if (nextVideo == null) {
                    packet = pollAudioPacket();
                } else if (nextAudio == null) {
                    packet = pollVideoPacket();
                } else {
                    boolean checkAVSync;
                    // Audio wins ties, and a timestamp of 0 (a sequence header) goes first.
                    // Example: audio 40 and video 33 pick video; audio 33 and video 33 pick audio.
                    if (nextAudio.m_nTimeStamp == 0 || nextAudio.m_nTimeStamp <= nextVideo.m_nTimeStamp) {
                        checkAVSync = true;
                    } else {
                        checkAVSync = false;
                    }
                    if (checkAVSync) {
                        packet = pollAudioPacket();
                    } else {
                        if (nextVideo.m_nTimeStamp == 0 || nextVideo.m_nTimeStamp <= nextAudio.m_nTimeStamp) {
                            checkAVSync = true;
                        } else {
                            checkAVSync = false;
                        }
                        if (checkAVSync) {
                            packet = pollVideoPacket();
                        }
                    }
                }
                if (packet == null) {
                    throw new RuntimeException("Fkkk, it must be code issue!!!");
                }
                if (DEBUG) {
                    LogFacade.logInfo(this.logTag, packet.toString());
                }
                // A connection whose write fails is moved to pending; scheduleNext then queues a
                // retry in 2 s.
                Iterator<RTMP> itr = this.activeConnections.iterator();
                while (itr.hasNext()) {
                    RTMP connection = itr.next();
                    if (!sendPacket(connection, packet)) {
                        itr.remove();
                        this.pendingConnections.add(connection);
                    }
                }
                // The packet is returned to the pool once every connection has had it, even if
                // none received it.
                recyclePacket(packet);
            } catch (Exception e) {
                LogFacade.logError(this.logTag, e.toString());
                e.printStackTrace();
            }
        }
        scheduleNext(1);
    }

    /**
     * Acts only while not yet ready, and wakes any caller blocked in waitForInit.
     */
    private void setReady(boolean ready) {
        if (!this.ready) {
            synchronized (this.waitLock) {
                try {
                    this.ready = ready;
                    this.waitLock.notifyAll();
                } catch (Exception e) {
                }
            }
        }
    }

    private void setState(String url, int state) {
        changeState(url, state, "");
    }

    /**
     * Stamps the given slot with the current time for every URL in either list; updateTimestamp
     * skips URLs without a StreamState.
     */
    private void updateAllTimestamps(int track) {
        for (RTMP rtmp : this.pendingConnections) {
            if (rtmp != null) {
                updateTimestamp(rtmp.url, track);
            }
        }
        for (RTMP rtmp : this.activeConnections) {
            if (rtmp != null) {
                updateTimestamp(rtmp.url, track);
            }
        }
    }

    /**
     * Marks the track as having sent a subtype 1 sample, and stamps slot 5 for audio or 2 for
     * video.
     */
    private void updateSentTrack(StreamSample sample) {
        this.sentTrackMask |= sample.trackId;
        Message msg;
        if (sample.trackId == 1) {
            msg = Message.obtain(null, ACTION_REPORT_TIMESTAMP, 5, 0);
            send(msg);
        } else if (sample.trackId == 2) {
            msg = Message.obtain(null, ACTION_REPORT_TIMESTAMP, 2, 0);
            send(msg);
        }
    }

    private void updateTimestamp(String url, int track) {
        StreamState s = this.streamStates.get(url);
        if (s != null) {
            s.timestamps[track] = System.currentTimeMillis();
        }
    }

    /**
     * Blocks at most 2000 ms for onThreadStart, then reports whether it has run; the wait happens
     * only while not ready.
     */
    private boolean waitForInit() {
        if (!this.ready) {
            synchronized (this.waitLock) {
                try {
                    this.waitLock.wait(2000);
                } catch (Exception e) {
                }
            }
        }
        return this.ready;
    }

    /**
     * Builds an FLV audio body: the header byte, then 0 for an AAC sequence header (subtype 3,
     * timestamp 0) or 1 for raw AAC with a clock-derived timestamp, then the sample bytes, which
     * the put consumes. Type 8 is the RTMP audio message.
     */
    private Packet buildAudioPacket(StreamSample sample, Packet packet) {
        if (sample.subtype == 3) {
            packet.m_body.put(this.audioHeaderByte);
            packet.m_body.put((byte) 0);
            packet.m_body.put(sample.data);
            packet.m_nBodySize = packet.m_body.position();
            packet.m_headerType = 1;
            packet.m_nTimeStamp = 0;
        } else {
            packet.m_body.put(this.audioHeaderByte);
            packet.m_body.put((byte) 1);
            packet.m_body.put(sample.data);
            packet.m_nBodySize = packet.m_body.position();
            packet.m_headerType = 0;
            packet.m_nTimeStamp = this.clock.toTimestamp(getTimestamp(sample));
        }
        packet.frameType = sample.subtype;
        packet.m_packetType = 8;
        packet.m_nChannel = 4;
        return packet;
    }

    /**
     * For a config frame (subtype 3), writes an AVC sequence header: 0x17, packet type 0 and zero
     * composition time, then an AVCDecoderConfigurationRecord. The record takes profile,
     * compatibility and level from bytes 1 to 3 of the first NAL unit, uses 0xFF for four-byte
     * lengths and 0xE1 for one parameter set, and follows with the first unit, a count of 1 and
     * the second unit, each behind a 16-bit length.
     */
    private Packet buildVideoPacket(StreamSample sample, Packet packet) {
        if (sample.subtype == 3) {
            byte[] byteOrigin = new byte[sample.data.remaining()];
            sample.data.get(byteOrigin);
            int[] nalsize = findNalUnitOffsets(byteOrigin);
            int cftSize = nalsize[1];
            int ppsSize = nalsize[3];
            packet.m_body.put((byte) 23);
            packet.m_body.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
            packet.m_body.put((byte) 1);
            packet.m_body.put((byte) byteOrigin[nalsize[0] + 1]);
            packet.m_body.put((byte) byteOrigin[nalsize[0] + 2]);
            packet.m_body.put((byte) byteOrigin[nalsize[0] + 3]);
            packet.m_body.put((byte) -1);
            packet.m_body.put((byte) -31);
            packet.m_body.putShort((short) nalsize[1]);
            packet.m_body.put(byteOrigin, nalsize[0], nalsize[1]);
            packet.m_body.put((byte) 1);
            packet.m_body.putShort((short) nalsize[3]);
            packet.m_body.put(byteOrigin, nalsize[2], nalsize[3]);
            packet.m_nBodySize = packet.m_body.position();
            packet.m_headerType = 0;
            packet.m_nTimeStamp = 0;
        } else {
            // Other samples get 0x17 (key frame, AVC) for subtype 1 or 0x27 (inter frame, AVC)
            // otherwise, then packet type 1, zero composition time, and the bytes after the first
            // start code behind a four-byte big-endian length.
            int i;
            ByteBuffer head = packet.m_body;
            if (sample.subtype == 1) {
                i = 23;
            } else {
                i = 39;
            }
            head.put((byte) i);
            packet.m_body.put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0);
            skipStartCode(sample.data);
            sample.data.remaining();
            packet.m_body.putInt(sample.data.remaining());
            packet.m_body.put(sample.data);
            packet.m_nBodySize = packet.m_body.position();
            packet.m_headerType = 0;
            packet.m_nTimeStamp = this.clock.toTimestamp(getTimestamp(sample));
        }
        packet.frameType = sample.subtype;
        // Type 9 is the RTMP video message; audio and video both use channel 4.
        packet.m_packetType = 9;
        packet.m_nChannel = 4;
        return packet;
    }

    /**
     * Takes a pooled packet if its body can hold dataSize; a smaller one goes back to the pool and
     * a new packet of at least 131072 bytes is made. Big-endian order makes putShort and putInt
     * write the network-order lengths FLV expects. Example: 300000 bytes needed and a 131072-byte
     * pooled packet yield a new 300000-byte packet.
     */
    private Packet obtainPacket(int dataSize) {
        Packet packet;
        Packet pooled = this.packetPool.poll();
        if (pooled == null || pooled.m_body.capacity() >= dataSize) {
            packet = pooled;
        } else {
            this.packetPool.offer(pooled);
            packet = null;
        }
        if (packet == null) {
            packet = new Packet(Math.max(131072, dataSize));
        }
        packet.reset();
        packet.m_body.order(ByteOrder.BIG_ENDIAN);
        return packet;
    }

    /**
     * Dequeues the next audio packet, stamps slot 6 on every URL and counts the packet in the
     * audio monitor.
     */
    private Packet pollAudioPacket() {
        Packet audio = this.audioQueue.poll();
        if (audio != null) {
            send(Message.obtain(null, ACTION_REPORT_TIMESTAMP, 6, 0));
            this.audioStats.logFrame(toString());
            this.audioStats.onFrame(audio.m_nTimeStamp, audio.m_nBodySize);
        }
        return audio;
    }

    /**
     * Same as pollAudioPacket but for video, stamping slot 3.
     */
    private Packet pollVideoPacket() {
        Packet video = this.videoQueue.poll();
        if (video != null) {
            send(Message.obtain(null, ACTION_REPORT_TIMESTAMP, 3, 0));
            this.videoStats.logFrame(toString());
            this.videoStats.onFrame(video.m_nTimeStamp, video.m_nBodySize);
        }
        return video;
    }

    protected void onConnectionEvent(RTMP connection) {
        throw null;
    }

    @Override
    protected void onThreadStart() {
        // The channel count picks the mono or stereo AAC header byte for every audio packet built
        // after this.
        this.audioHeaderByte = (this.config.getInt("channels", 1) == 1 ? (byte) -82 : (byte) -81);
        this.audioConfigPacket.reset();
        this.videoConfigPacket.reset();
        this.chunkPacket.reset();
        // Native buffers must exist before any packet is built or sent, which is why setReady
        // comes last.
        this.audioConfigPacket.nativeAlloc(256);
        this.videoConfigPacket.nativeAlloc(256);
        this.chunkPacket.nativeAlloc(BUFFER_SIZE);
        this.clock.setBase(0);
        setReady(true);
    }

    @Override
    protected void onThreadStop() {
        // Every connection is closed and reported as state 4 before streamStates is cleared, so
        // each report still finds its entry.
        for (RTMP rtmp : this.activeConnections) {
            rtmp.close();
            setState(rtmp.url, 4);
        }
        for (RTMP rtmp : this.pendingConnections) {
            rtmp.close();
            setState(rtmp.url, 4);
        }
        this.activeConnections.clear();
        this.pendingConnections.clear();
        this.streamStates.clear();
        this.audioConfigPacket.nativeFree();
        this.videoConfigPacket.nativeFree();
        this.chunkPacket.nativeFree();
        this.sentTrackMask = 0;
        this.receivedTrackMask = 0;
        // Clearing ready makes process wait again until the next onThreadStart.
        this.ready = false;
        int total = 0;
        // Queued and pooled packets have their native buffers freed instead of being returned to
        // the pool; total counts them for the log.
        while (true) {
            Packet packet = this.audioQueue.poll();
            if (packet == null) {
                break;
            }
            total++;
            packet.nativeFree();
        }
        while (true) {
            Packet videoPacket = this.videoQueue.poll();
            if (videoPacket != null) {
                total++;
                videoPacket.nativeFree();
            } else {
                while (true) {
                    Packet pooledPacket = this.packetPool.poll();
                    if (pooledPacket == null) {
                        break;
                    }
                    total++;
                    pooledPacket.nativeFree();
                }

                LogFacade.logInfo(this.logTag, "mPktPool=" + total);
                return;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ACTION_OPEN_URL /*100*/:
                openConnection((String) msg.obj);
                break;
            case ACTION_OPEN /*101*/:
                retryPending();
                break;
            case ACTION_CLOSE_URL /*102*/:
                closeConnectionByUrl((Bundle) msg.obj);
                break;
            case ACTION_CLOSE_ALL /*103*/:
                releaseAll();
                break;
            case ACTION_SEND /*105*/:
                sendNextPacket();
                break;
            case ACTION_REPORT_TIMESTAMP /*106*/:
                updateAllTimestamps(msg.arg1);
                break;
            case ACTION_REPORT_STATS /*107*/:
                checkTimeouts();
                break;
        }
        return true;
    }

    @Override
    public boolean process(Object data) {
        if (!waitForInit()) {
            LogFacade.logError(this.logTag, "Thread is not initialized");
            return false;
        }
        StreamSample sample = (StreamSample) data;
        if (sample.subtype == 3) {
            cacheConfigFrame(sample);
        } else if (!this.stopRequested && !this.paused) {
            if (sample.subtype == 1) {
                updateSentTrack(sample);
            }
            if (canPublish()) {
                // A zero base marks a new session: the first publishable sample sets the base from
                // its own negated time and posts ACTION_OPEN, which begins connecting; releaseAll
                // zeroes the base so this repeats.
                if (this.clock.getBase() == 0) {
                    this.clock.setBase(-getTimestamp(sample));
                    LogFacade.logWarn(this.logTag, "=====canPublish, now send message:ACTION_OPEN");
                    sendWhat(ACTION_OPEN);
                }
                if (syncEnabled) {
                    // Lagging audio and over-full queues are rejected before a packet is taken
                    // from the pool.
                    if (!this.syncGate.allowSample(sample)) {
                        long ts = getTimestamp(sample);
                        LogFacade.logWarn(this.logTag, "[ASync]" + this.syncGate + " drop sample=" + ts);
                        return false;
                    }
                    if (isQueueFull(sample.trackId)) {
                        LogFacade.logWarn(this.logTag, "Queue is full. drop sample=" + sample);
                        return false;
                    }
                }
                if (isTrackEnabled(sample.trackId)) {
                    // The 256 extra bytes leave room for the FLV headers written in front of the
                    // sample.
                    Packet packet = obtainPacket(sample.data.remaining() + 256);
                    if (sample.trackId == 1) {
                        enqueueAudio(buildAudioPacket(sample, packet));
                    } else if (sample.trackId == 2) {
                        enqueueVideo(buildVideoPacket(sample, packet));
                    }
                }
            } else {
                LogFacade.logInfo(this.logTag, "trackIds=" + this.expectedTrackMask + "," + this.receivedTrackMask + "," + this.sentTrackMask + ", sample=" + sample);
            }
        }
        return true;
    }

    @Override
    public void setPaused(boolean pause) {
        // Setting paused first makes process ignore media before the close runs.
        super.setPaused(pause);
        if (pause) {
            // Pausing closes every connection and moves it to pending.
            sendWhat(ACTION_CLOSE_ALL);
        }
    }

    @Override
    public void start() {
        // Reads the settings and queues every URL as pending, with an ACTION_OPEN_URL to create
        // its state; nothing connects until process finds publishing possible. Without a URL, no
        // connection or stats timer is started.
        LogFacade.logInfo(this.logTag, "-- start -- " + this.config);
        this.audioStats.reset();
        this.videoStats.reset();
        this.retryCount = 0;
        this.expectedTrackMask = this.config.getInt("trackIds", 3);
        String urls = this.config.getString("rtmp_push_url");
        int syncTime = this.config.getInt("syncTimeSlider", 200);
        if (urls != null && !urls.isEmpty()) {
            this.syncGate.setTolerance((long) syncTime);
            this.mediaStats.setFps(46);
            String[] urlList = urls.split(";");
            // Example: "a;b;c;d;e;f" with MAX_CONNECTIONS 5 queues a to e and ignores f.
            for (int i = 0; i < urlList.length && i < MAX_CONNECTIONS; i++) {
                this.pendingConnections.add(new RTMP(urlList[i]));
                send(Message.obtain(null, ACTION_OPEN_URL, urlList[i]));
            }
            sendWhat(ACTION_REPORT_STATS);
        }
    }

    @Override
    public String toString() {
        // Reports active and pending counts, then pool, audio queue and video queue sizes.
        return String.format("conn=(%d,%d) queue=(%d,%d,%d)", new Object[]{Integer.valueOf(this.activeConnections.size()), Integer.valueOf(this.pendingConnections.size()), Integer.valueOf(this.packetPool.size()), Integer.valueOf(this.audioQueue.size()), Integer.valueOf(this.videoQueue.size())});
    }

    // Connection state and per-event times for one push URL.
    private static class StreamState {
        /**
         * -1 until changeState first sets it; the codes used here are 0 to 5.
         */
        int state = -1;
        /**
         * Times in ms, indexed by ACTION_REPORT_TIMESTAMP arg1: 0 open, 1 video config, 2 video
         * key frame, 3 last video dequeued, 4 audio config, 5 audio subtype 1, 6 last audio
         * dequeued.
         */
        long[] timestamps = new long[7];
    }

    // Drops audio samples that lag too far behind the latest video sample.
    private static class SyncGate {
        /**
         * Allowed lag in sample time units, set from syncTimeSlider (default 200).
         */
        private long tolerance;
        private long lastAudioTimestamp;
        private long lastVideoTimestamp;

        /**
         * Audio is checked only once a video time exists, and is rejected when it trails video by
         * the tolerance or more. Example: with tolerance 200 and video at 10000, audio 9800 is
         * dropped and 9801 passes.
         */
        private boolean checkAudio(long timestamp) {
            long videoTimestamp = this.lastVideoTimestamp;
            boolean allowed = true;
            if (videoTimestamp > 0L) {
                this.lastAudioTimestamp = timestamp;
                if (timestamp - videoTimestamp <= -tolerance) {
                    allowed = false;
                }
            }
            return allowed;
        }

        /**
         * Video is never rejected; it only moves the reference point.
         */
        private boolean recordVideo(long timestamp) {
            this.lastVideoTimestamp = timestamp;
            return true;
        }

        public boolean allowSample(StreamSample sample) {
            long timestamp = RtmpPublish.getTimestamp(sample);
            // Any track other than 1 is handled as video.
            return sample.trackId == 1 ? checkAudio(timestamp) : recordVideo(timestamp);
        }

        /**
         * Also clears both times, so checks restart after each start.
         */
        public void setTolerance(long tolerance) {
            this.tolerance = tolerance;
            lastVideoTimestamp = 0L;
            lastAudioTimestamp = 0L;
        }

        @Override
        public String toString() {
            return tolerance + "," + lastAudioTimestamp + "," + lastVideoTimestamp;
        }
    }
}
