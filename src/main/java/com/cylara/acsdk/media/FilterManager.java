/*
 * Builds and drives two filter chains, chosen by pipeline id: id 1 uses the first list and every
 * other id uses the second. addFilters assembles preset chains by feature id. Each filter is
 * prepended, so the last one added becomes the head that pushFrame feeds, and most filters are
 * built with the one downstream of them. Lifecycle calls and dispatch walk a chain from head to
 * tail while holding the instance lock, so addFilter cannot change a chain mid-walk. Feature ids
 * for each device are kept in preferences, and ids with no preset go to a static handler map.
 */
package com.cylara.acsdk.media;

import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.media.codec.AudioDecoder;
import com.cylara.acsdk.media.codec.JniDecoder;
import com.cylara.acsdk.media.codec.JniEncoder;
import com.cylara.acsdk.media.codec.VideoCodec;
import com.cylara.acsdk.media.codec.VideoEncoder;
import com.cylara.acsdk.media.player.AmlogicAudioPlayer;
import com.cylara.acsdk.media.player.AmlogicVideoPlayer;
import com.cylara.acsdk.media.player.AudioTrackPlayer;
import com.cylara.acsdk.media.player.SurfaceViewInput;
import com.cylara.acsdk.media.player.SurfaceViewPlayer;
import com.cylara.acsdk.media.player.GlSurfaceViewPlayer;
import com.cylara.acsdk.media.player.TextureViewInput;
import com.cylara.acsdk.media.player.TextureViewPlayer;
import com.cylara.acsdk.media.player.TextureViewPlayer2;
import com.cylara.acsdk.media.capture.CameraRecorder;
import com.cylara.acsdk.media.capture.CameraViewInput;
import com.cylara.acsdk.media.capture.MicrophoneRecorder;
import com.cylara.acsdk.media.capture.MicrophoneRecorder2;
import com.cylara.acsdk.media.sender.SenderFilter;
import com.cylara.acsdk.media.sender.RtsaSenderFilter;
import com.cylara.acsdk.media.ste.RtmpPublishFilter;
import com.cylara.utils.LogFacade;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ixdevia.ixdevia.cloud.DeviceInfo;
import zennorio.sdk.core.player.CameraCallback;
import zennorio.sdk.core.player.StreamListener;
import zennorio.sdk.core.player.InputHandler;

public final class FilterManager {
    private final LinkedList<Filter> firstChain = new LinkedList<>();
    private final LinkedList<Filter> secondChain = new LinkedList<>();
    /**
     * Static, so it is shared by every manager. It is keyed by feature id and used by addFilters
     * only for ids it has no branch for.
     */
    private static final Map<Integer, CommandHandler<FilterManager>> commandHandlers = new ConcurrentHashMap<>();

    // chain 1 has its own list, every other id uses the second list
    private LinkedList<Filter> chainFor(int pipelineId) {
        // For example, ids 2, 0 and 3 all resolve to secondChain.
        return pipelineId == 1 ? firstChain : secondChain;
    }

    /**
     * The stored value is a feature id for addFilters. The default 200 builds chain 1 as
     * MicrophoneRecorder feeding SenderFilter. The other defaults are 201 for camera recording,
     * 100 for audio playback and 101 for surface view playback.
     */
    public static int getAudioRecordFeature() {
        return DeviceInfo.getPrefs().getInt("audioRecordFeature", 200);
    }

    public static int getCameraRecordFeature() {
        return DeviceInfo.getPrefs().getInt("cameraRecordFeature", 201);
    }

    public static int getAudioPlayFeature() {
        return DeviceInfo.getPrefs().getInt("audioPlayFeature", 100);
    }

    public static int getVideoPlayFeature() {
        return DeviceInfo.getPrefs().getInt("videoPlayFeature", 101);
    }

    public static void setCameraRecordFeature(int value) {
        LogFacade.logInfo("FilterManager", "cameraRecordFeature=" + value);
        // commit writes the preference synchronously, so the matching getter sees the new value
        // right after this returns.
        DeviceInfo.getPrefs().edit().putInt("cameraRecordFeature", value).commit();
    }

    public static void setAudioPlayFeature(int value) {
        LogFacade.logInfo("FilterManager", "audioPlayFeature=" + value);
        DeviceInfo.getPrefs().edit().putInt("audioPlayFeature", value).commit();
    }

    public static void setAudioRecordFeature(int value) {
        LogFacade.logInfo("FilterManager", "audioRecordFeature=" + value);
        DeviceInfo.getPrefs().edit().putInt("audioRecordFeature", value).commit();
    }

    public static boolean isEnabled() {
        return false;
    }

    /**
     * Only chain 2 has UI callbacks, so any other id does nothing.
     */
    public void clearUICallback(int id) {
        setUICallback(id, null);
    }

    /**
     * Pipeline ids other than 1 and 2 send nothing.
     */
    public void setBuffering(int pipelineId) {
        if (pipelineId == 1) {
            dispatch(pipelineId, AudioDecoder.class, "buffering", null);
        } else if (pipelineId == 2) {
            dispatch(pipelineId, VideoCodec.class, "buffering", null);
        }
    }

    public void requestIFrame() {
        // A fresh plain object is the parameter, and only CameraRecorder filters on chain 2
        // receive the command.
        dispatch(2, CameraRecorder.class, "reqIframe", new Object());
    }

    public void changeOrientation(int rotation, int i) {
        // The Point carries rotation as x and the second value as y. A null target class sends it
        // to every filter in chain 2.
        final Point pt = new Point(rotation, i);
        dispatch(2, null, "changeOrientation", pt);
    }

    public void changeCodecId(int pipelineId, int codecId) {
        if (pipelineId == 1) {
            dispatch(pipelineId, AudioDecoder.class, "changeCodecId", codecId);
        } else if (pipelineId == 2) {
            dispatch(pipelineId, VideoCodec.class, "changeCodecId", codecId);
        }
    }

    /**
     * Head to tail is the reverse of the order filters were added. For preset 301, VideoEncoder
     * starts before RtmpPublishFilter.
     */
    public synchronized void start(int pipelineId) {
        for (Filter item : chainFor(pipelineId)) {
            item.start();
        }
    }

    public void clearPlayCallback(int pipelineId) {
        setPlayCallback(pipelineId, null);
    }

    /**
     * Each preset adds the downstream filter first and then the filter that feeds it. Because both
     * are prepended, the feeder becomes the head: preset 100 leaves chain 1 as AudioDecoder
     * followed by AudioTrackPlayer. Nothing is cleared first, so calling this twice stacks filters
     * on the same chain.
     */
    public void addFilters(int flag) {
        if (flag == 100) {
            AudioTrackPlayer android = new AudioTrackPlayer();
            addFilter(1, android);
            addFilter(1, new AudioDecoder(android));
        } else if (flag == 101) {
            SurfaceViewInput holder = new SurfaceViewInput();
            addFilter(2, holder);
            addFilter(2, new SurfaceViewPlayer(holder));
        } else if (flag == 102) {
            TextureViewInput holder = new TextureViewInput();
            addFilter(2, holder);
            addFilter(2, new TextureViewPlayer(holder));
        } else if (flag == 103) {
            addFilter(1, new AmlogicAudioPlayer());
        } else if (flag == 104) {
            // The TextureViewInput is added to chain 2 but is not handed to AmlogicVideoPlayer.
            addFilter(2, new TextureViewInput());
            addFilter(2, new AmlogicVideoPlayer());
        } else if (flag == 105) {
            AudioTrackPlayer android = new AudioTrackPlayer();
            addFilter(1, android);
            addFilter(1, new JniDecoder(1, android));
        } else if (flag == 106) {
            SurfaceViewInput holder = new SurfaceViewInput();
            addFilter(2, holder);
            addFilter(2, new GlSurfaceViewPlayer(holder));
        } else if (flag == 107) {
            TextureViewInput holder = new TextureViewInput();
            addFilter(2, holder);
            addFilter(2, new TextureViewPlayer2(holder));
        } else if (flag == 108) {
            // A lone player, so pushFrame on chain 1 reaches AudioTrackPlayer directly.
            addFilter(1, new AudioTrackPlayer());
        } else if (flag == 200) {
            SenderFilter filter = new SenderFilter();
            addFilter(1, filter);
            addFilter(1, new MicrophoneRecorder(filter));
        } else if (flag == 201) {
            // CameraViewInput is added first, so it ends up at the tail of chain 2 and is not passed
            // to any other filter here.
            addFilter(2, new CameraViewInput());
            SenderFilter filter = new SenderFilter();
            addFilter(2, filter);
            addFilter(2, new CameraRecorder(filter));
        } else if (flag == 203) {
            SenderFilter filter = new SenderFilter();
            addFilter(1, filter);
            addFilter(1, new MicrophoneRecorder2(filter));
        } else if (flag == 204) {
            addFilter(2, new CameraViewInput());
            RtsaSenderFilter filter = new RtsaSenderFilter();
            addFilter(2, filter);
            addFilter(2, new CameraRecorder(filter));
        } else if (flag == 205) {
            SenderFilter filter = new SenderFilter();
            addFilter(1, filter);
            // The microphone recorder feeds JniEncoder, which feeds the frame filter.
            JniEncoder opus = new JniEncoder(1, filter);
            addFilter(1, opus);
            addFilter(1, new MicrophoneRecorder2(opus));
        } else if (flag == 300) {
            // Chain 2 becomes VideoEncoder followed by SenderFilter, and encoded output goes to
            // the sender.
            SenderFilter filter = new SenderFilter();
            addFilter(2, filter);
            addFilter(2, new VideoEncoder(filter));
        } else if (flag == 301) {
            RtmpPublishFilter filter = new RtmpPublishFilter(2, null);
            addFilter(2, filter);
            addFilter(2, new VideoEncoder(filter));
        } else if (flag == 901) {
            AudioTrackPlayer android = new AudioTrackPlayer();
            addFilter(1, android);
            addFilter(1, new AudioDecoder(android));
            // SurfaceViewPlayer's next filter is a FakeFilter, whose process returns false for
            // every item.
            FakeFilter filter = new FakeFilter(2);
            addFilter(2, filter);
            addFilter(2, new SurfaceViewPlayer(filter));
        } else if (flag == 902) {
            // Both chains end in a FakeFilter, one built with chain id 1 and one with chain id 2.
            FakeFilter filter = new FakeFilter(1);
            addFilter(1, filter);
            addFilter(1, new AudioDecoder(filter));
            filter = new FakeFilter(2);
            addFilter(2, filter);
            addFilter(2, new SurfaceViewPlayer(filter));
        } else if (flag == 900) {
            // The publish filter is stored only in chain 1. Lifecycle calls on chain 2 reach
            // CameraRecorder but not the publish filter.
            RtmpPublishFilter filter = new RtmpPublishFilter(1, null);
            addFilter(1, filter);
            MicrophoneRecorder recorder = new MicrophoneRecorder(filter);
            addFilter(1, recorder);
            // The camera recorder on chain 2 feeds the publish filter held on chain 1.
            addFilter(2, new CameraRecorder(filter));
        } else {
            // unknown ids fall back to registered handlers
            try {
                // With no handler registered, no filters are added. Any exception a handler throws
                // is swallowed.
                final CommandHandler<FilterManager> filterFactory = commandHandlers.get(flag);
                if (filterFactory != null) {
                    filterFactory.execute(this);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized void stop(int pipelineId) {
        for (Filter item : chainFor(pipelineId)) {
            item.stop();
        }
    }

    /**
     * The chain description and the Bundle are logged first. Every filter then gets the same
     * Bundle instance.
     */
    public synchronized void configureChain(int pipelineId, Bundle cfg) {
        LogFacade.logInfo("FilterManager", describeChain(pipelineId) + "\t" + cfg);
        for (Filter item : chainFor(pipelineId)) {
            item.configure(cfg);
        }
    }

    /**
     * For example, adding A then B gives the chain B then A, and pushFrame feeds B.
     */
    public synchronized void addFilter(int pipelineId, Filter filter) {
        if (pipelineId == 1) {
            firstChain.addFirst(filter);
        } else {
            secondChain.addFirst(filter);
        }
    }

    public boolean pushFrame(int pipelineId, Object frame) {
        // peek returns null on an empty chain, so pushing to an empty chain returns false.
        Filter item = chainFor(pipelineId).peek();

        return item != null && item.process(frame);
    }

    public void bindVideoView(View view) {
        dispatch(2, null, "bindVideoView", view);
    }

    public void bindCameraView(View view) {
        dispatch(2, null, "bindCameraView", view);
    }

    /**
     * Only references are dropped here; filters are not stopped or released. RecordingController
     * calls stop and release before this.
     */
    public synchronized void clear2(int pipelineId) {
        chainFor(pipelineId).clear();
    }

    public void clearRecordCallback(int pipelineId) {
        setRecordCallback(pipelineId, null);
    }

    public synchronized void release(int pipelineId) {
        for (Filter item : chainFor(pipelineId)) {
            item.release();
        }
    }

    /**
     * Each element is cast to BaseComponent to read its name, so every filter in the chain must
     * extend it or the loop throws ClassCastException. Chain B then A gives "->B->A", and an empty
     * chain gives "".
     */
    public String describeChain(int pipelineId) {
        StringBuilder builder = new StringBuilder();
        for (BaseComponent item : (LinkedList<BaseComponent>) (LinkedList) chainFor(pipelineId)) {
            builder.append("->");
            builder.append(item.name);
        }
        return builder.toString();
    }

    public synchronized void setPaused(int pipelineId, boolean pause) {
        for (Filter item : chainFor(pipelineId)) {
            item.setPaused(pause);
        }
    }

    /**
     * isInstance also matches subclasses, so a target class reaches subtypes too. A filter whose
     * type matches is sent the command once per call.
     */
    public synchronized void dispatch(int pipelineId, Class<?> targetClass, String command, Object parameter) {
        final Iterator<Filter> iterator = chainFor(pipelineId).iterator();
        if (targetClass == null) {
            while (iterator.hasNext()) {
                iterator.next().dispatch(command, parameter);
            }
        } else {
            while (iterator.hasNext()) {
                final Filter filter = iterator.next();
                if (targetClass.isInstance(filter)) {
                    filter.dispatch(command, parameter);
                }
            }
        }
    }

    /**
     * Only chain 2 takes a play callback, and only its VideoCodec filters.
     */
    public void setPlayCallback(int pipelineId, StreamListener listener) {
        if (pipelineId == 2) {
            dispatch(pipelineId, VideoCodec.class, "setPlayCallback", listener);
        }
    }

    /**
     * Chain 1 sends the callback to MicrophoneRecorder filters and chain 2 sends it to
     * CameraRecorder filters; other ids do nothing.
     */
    public void setRecordCallback(int pipelineId, CameraCallback cb) {
        if (pipelineId == 1) {
            dispatch(pipelineId, MicrophoneRecorder.class, "setRecordCallback", cb);
        } else if (pipelineId == 2) {
            dispatch(pipelineId, CameraRecorder.class, "setRecordCallback", cb);
        }
    }

    /**
     * Three separate dispatches, so a filter that is an instance of more than one of these classes
     * gets the callback more than once.
     */
    public void setUICallback(int pipelineId, InputHandler cb) {
        if (pipelineId == 2) {
            dispatch(pipelineId, SurfaceViewInput.class, "setUICallback", cb);
            dispatch(pipelineId, TextureViewInput.class, "setUICallback", cb);
            dispatch(pipelineId, CameraViewInput.class, "setUICallback", cb);
        }
    }

    /**
     * Only the event is forwarded; the view is ignored.
     */
    public void onKey(View view, KeyEvent event) {
        dispatch(2, CameraRecorder.class, "onKey", event);
    }

    public void onTouch(View view, MotionEvent ev) {
        // The view and event are wrapped in a TouchEventCopy before they are sent to the
        // CameraRecorder filters on chain 2.
        dispatch(2, CameraRecorder.class, "onTouch", new TouchEventCopy(view, ev));
    }
}
