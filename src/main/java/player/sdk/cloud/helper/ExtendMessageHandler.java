/*
 * Routes incoming extension messages by their "action" field to registered JSON callbacks, and
 * builds outgoing JSON commands that it sends through the backend singleton. The constructor fills
 * the callback table with the built-in sensor, location, logging, room-member and profile
 * handlers, and registerHandler can later add, replace or remove entries. dispatch parses a whole
 * JSON message. dispatchSplit expects "filename;json", copies the filename into the JSON, and then
 * looks up the action the same way. Unknown actions are dropped, and parse or callback exceptions
 * are logged rather than passed to the caller. The static send methods share no state with an
 * instance.
 */
package player.sdk.cloud.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.Callback;
import com.cylara.utils.CryptoUtils;
import com.cylara.utils.LogFacade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扩展消息管理类,按 action 分发扩展消息
 * 消息格式：
 * 1. 使用JSONObject 解析扩展消息
 * 2. 使用split;JSONObject 约定为一个扩展文件 （文件名;json部分)
 */
public final class ExtendMessageHandler {

    /**
     * The key is the message's "action" string and there is one callback per key, so registering
     * the same action again replaces the earlier callback.
     */
    private final Map<String, Callback<JSONObject>> handlers = new HashMap<>();

    private final Context context;

    private final Handler handler;

    public ExtendMessageHandler(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
        registerHandlers();
    }

    /**
     * Aspect codes below 15 are sent as the name that MediaInfo gives them, and codes of 15 and
     * above go out as the plain number: for example, 16 is sent as "16". Failures are printed, not
     * thrown.
     */
    public static void setFrameAspect(int aspect) {
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("action", "setFrameAspect");
            if (aspect < 15)
                cmd.put("value", MediaInfo.getAspectName(aspect));
            else
                cmd.put("value", String.valueOf(aspect));
            AcsBackend.getInstance().sendJsonCommand(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's object is placed under "data" of an "_extraMessage" command as it is.
     */
    public static void sendExtraMessage(JSONObject obj) {
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("action", "_extraMessage");
            cmd.put("data", obj);
            AcsBackend.getInstance().sendJsonCommand(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCloudAppMessage(final String message) {
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("action", "_sdk2cloudapp");
            cmd.put("message", message);
            AcsBackend.getInstance().sendJsonCommand(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendStartGame(String pkg) {
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("action", "_cp_startGame");
            // A null or empty package leaves out the "pkg" key entirely instead of sending an
            // empty value.
            if (!TextUtils.isEmpty(pkg)) {
                cmd.put("pkg", pkg);
            }
            AcsBackend.getInstance().sendJsonCommand(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFrameAspectSize(int width, int height) {
        // MediaInfo turns the width and height into an aspect code, and setFrameAspect then sends
        // that code as a name or a number by the rule above.
        final int aspect = MediaInfo.getAspect(width, height);
        setFrameAspect(aspect);

    }

    public static void sendIntArray(int[] intArray) {
        AcsBackend.getInstance().kickOutUsers(intArray);
    }

    public void dispatch(String message) {
        try {
            final JSONObject json = new JSONObject(message);
            // getString throws when "action" is missing, and the catch below only logs that case.
            // An action with no callback is ignored without any log.
            final String action = json.getString("action");
            Callback<JSONObject> handler = handlers.get(action);
            if (null != handler) {
                handler.execute(json);
            }
        } catch (Exception ex) {
            LogFacade.logError("ExtendHandler", ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * 扩展消息,用分号分割为二部分
     */
    public void dispatchSplit(String message) {
        try {
            // Only a message with exactly one semicolon is handled. For example, "a.txt;{json}"
            // gives the filename "a.txt". Input such as "a;b;c", input with no semicolon, or "a;"
            // (split drops the trailing empty part) is ignored without logging. A semicolon inside
            // the JSON text therefore also causes the message to be dropped.
            final String array[] = message.split(";");
            if (null != array && array.length == 2) {
                String filename = array[0];
                JSONObject json = new JSONObject(array[1]);
                // The filename is added before the lookup so that the callback can read it, and it
                // overwrites any "filename" key the JSON already had.
                json.put("filename", filename);
                final String action = json.getString("action");
                Callback<JSONObject> handler = handlers.get(action);
                if (null != handler) {
                    handler.execute(json);
                }
            }
        } catch (Exception ex) {
            LogFacade.logError("ExtendHandler", ex.toString());
            ex.printStackTrace();
        }
    }

    public void registerHandler(String action, Callback<JSONObject> handler) {
        // Passing null removes the callback for that action, and this works for built-in callbacks
        // too.
        if (null == handler) {
            handlers.remove(action);
        } else {
            handlers.put(action, handler);
        }
    }

    public static void sendReboot(){
        try{
            // The command text is fixed, and any exception is discarded without logging.
            JSONObject object = new JSONObject("{\"action\":\"reboot\"}");
            AcsBackend.getInstance().sendJsonCommand(object);
        }catch (Exception ex){

        }
    }

    /**
     * Called from the constructor, so every instance starts with the same table. Each callback
     * object receives this handler as its owner.
     */
    private void registerHandlers() {
        handlers.put("android.intent.action.DYNAMIC_SENSOR_REGISTER", new CharActionListener(this));
        handlers.put("android.intent.action.DYNAMIC_SENSOR_UNREGISTER", new SensorUnregisterListener(this));
        handlers.put("android.intent.action.LOCATION_EVENT", new LocationEventListener(this));
        handlers.put("appMessage", new AppMessageLogger(this));
        handlers.put("platformMessage", new PlatformMessageLogger(this));
        handlers.put("roomUpdateInfo", new MemberPermissionListener(this));
        // An incoming setFrameAspect message ignores its value and only calls requestProfile(2).
        handlers.put("setFrameAspect", (JSONObject json) -> {
            AcsBackend.getInstance().requestProfile(2);});
        handlers.put("changeProfileJson", (JSONObject json) -> {
            String profileJson = json.optString("profileJson");
            // A missing or empty profileJson becomes null. Otherwise the value is Base64-decoded
            // and turned into a string using the platform default charset.
            profileJson = TextUtils.isEmpty(profileJson) ? null : new String(CryptoUtils.decodeBase64(profileJson));
            AcsConfigEx.nativeReloadProfileJson(profileJson);

            // The profile request comes after the native reload, so it runs once the new profile
            // JSON has been handed over.
            AcsBackend.getInstance().requestProfile(2);
        });
    }
}
