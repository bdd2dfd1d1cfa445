/*
 * Static helpers that read the full screen size through a reflective Display call, convert dp to
 * pixels and force windows and dialogs into immersive full screen. Others read JSON from files or
 * streams, find the unpaused activity by reflecting on ActivityThread, dump the process's open
 * file descriptor targets to a file, and build JSON callback strings. The helpers share no state.
 * Several catch their own failures and log or print them, returning null, -1 or an empty string
 * instead of throwing.
 */
package com.sq.sdk.zennorio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
  private static final String TAG = "Utils";

  /**
   * Looks up Display.getRealMetrics by name and invokes it on the default display, so the sizes
   * include areas taken by system bars. A null context returns null. If the reflective call
   * throws, the trace is printed and a DisplayMetrics whose fields are still at their defaults is
   * returned.
   */
  private static final  DisplayMetrics  getRealDisplayMetricsForAndroid40(Context  context)  {
    if (context == null) {
      return null;
    }
    WindowManager mWindowManager = (WindowManager)
            context.getSystemService(Context.WINDOW_SERVICE);
    Display display = mWindowManager.getDefaultDisplay();

    DisplayMetrics  realDisplayMetrics  =  new  DisplayMetrics();
    try  {
      Class<?>  displayClass  =  Class.forName("android.view.Display");
      Method  mGetRawH  =  displayClass.getMethod("getRealMetrics",  DisplayMetrics .class);
      mGetRawH.invoke(display,  realDisplayMetrics);
    }  catch  (Exception  e)  {
      e.printStackTrace();
    }
    return realDisplayMetrics;
  }

  /**
   * Returns -1 for a null context, and otherwise widthPixels of the real metrics, which is 0 when
   * the reflective lookup failed.
   */
  public static int getScreenWidth(Context context) {
    if (context == null) {
      return -1;
    }

    final DisplayMetrics dm = getRealDisplayMetricsForAndroid40(context);
    return dm.widthPixels;
  }

  /**
   * Follows the same rules as getScreenWidth but gives heightPixels.
   */
  public static int getScreenHeight(Context context) {
    if (context == null) {
      return -1;
    }

    final DisplayMetrics dm = getRealDisplayMetricsForAndroid40(context);
    return dm.heightPixels;
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before the int cast, so 10 dip at density 2.75 is
   * 27.5, plus 0.5 gives 28.
   */
  public static int dip2px(Context context, int dip) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dip * scale + 0.5f);
  }

  /**
   * Sets the fullscreen window flag, then sticky immersive UI flags that hide both status and
   * navigation bars while keeping the layout stable. It then clears FLAG_NOT_FOCUSABLE and makes
   * the navigation bar translucent. A null window or decor view returns early, and any exception
   * is printed, leaving the steps already done in place.
   */
  public static void hideNavigation(Window window) {
    if (window == null) {
      return;
    }

    try {
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      View decor = window.getDecorView();
      if (decor == null) {
        return;
      }
      int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decor.setSystemUiVisibility(uiOptions);
      window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the dialog but does not show it, and a null or empty title falls back to the default
   * text. The window is made immersive before it appears, and on API 28 and up its layout is also
   * allowed into the short-edge display cutout.
   */
  public static AlertDialog createDialog(Context context, String title,
                                         String content, String yesBtn, String noBtn,
                                         DialogInterface.OnClickListener yesBtnListener,
                                         DialogInterface.OnClickListener noBtnListener) {
    AlertDialog dialog = new AlertDialog.Builder(context)
            .setPositiveButton(yesBtn, yesBtnListener)
            .setNegativeButton(noBtn, noBtnListener)
            .setTitle(TextUtils.isEmpty(title) ? "温馨提示" : title)
            .setMessage(content).create();
    Utils.hideNavigation(dialog.getWindow());
    // 刘海屏兼容逻辑
    Window window = dialog.getWindow();
    if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.P){//适配android P刘海屏
      WindowManager.LayoutParams lp = window.getAttributes();
      // Short-edge mode lets the window draw into the cutout area along the short edges of the
      // screen.
      lp.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      window.setAttributes(lp);
      View decorView = window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
              //布局显示延伸到刘海区域
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    // Cleared once more after the cutout changes so the dialog window can take input focus.
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    return dialog;
  }

  /**
   * A missing file is logged and gives null, and otherwise the stream is handed to the other
   * overload, which closes it.
   */
  public static JSONObject readJson(File file) {
    try {
      return readJson(new FileInputStream(file));
    }  catch (FileNotFoundException e) {
      Log.e(TAG, e.toString());
      return null;
    }
  }

  /**
   * Reads line by line, rejoining the lines with "\n", and parses the whole text as one JSON
   * object. Any read or parse error is logged and gives null. The stream is closed in every case,
   * including when the caller passed it in.
   */
  public static JSONObject readJson(InputStream is) {
    JSONObject config = null;
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line = "";
      StringBuilder json = new StringBuilder();
      while ((line = reader.readLine()) != null) {
        json.append(line).append("\n");
      }
      config = new JSONObject(json.toString());
    } catch (Exception e) {
      Log.e(TAG, e.toString());
    } finally {
      safeClose(is);
    }
    return config;
  }

  /**
   * Ignores null and logs a failure to close rather than throwing it.
   */
  public static void safeClose(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        Log.e(TAG, e.toString());
      }
    }
  }

  /**
   * Reads the private mActivities map of the current ActivityThread and returns the activity of
   * the first record whose paused field is false. When more than one record qualifies, the map's
   * iteration order decides. Returns null when no record is unpaused or when any of the caught
   * reflection exceptions occurs.
   */
  public static Activity getCurrentActivity() {
    try {
      Class activityThreadClass = Class.forName("android.app.ActivityThread");
      Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
      Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
      activitiesField.setAccessible(true);

      Map activities = (Map) activitiesField.get(activityThread);
      for (Object activityRecord : activities.values()) {
        Class activityRecordClass = activityRecord.getClass();
        Field pausedField = activityRecordClass.getDeclaredField("paused");
        pausedField.setAccessible(true);
        if (!pausedField.getBoolean(activityRecord)) {
          Field activityField = activityRecordClass.getDeclaredField("activity");
          activityField.setAccessible(true);
          Activity activity = (Activity) activityField.get(activityRecord);
          return activity;
        }
      }


    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * On API 21 and up, where Os.readlink exists, lists /proc/<pid>/fd and writes each descriptor's
   * link target on its own line to <filepath>/fds/<pid>/<HH_mm_ss>-<entry count>.txt. For example,
   * 57 entries at 14:05:09 give 14_05_09-57.txt. Entries whose link cannot be read are skipped,
   * and write failures are printed.
   */
  public static void listFdsTest(String filepath) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      String path = "/proc/" + android.os.Process.myPid() + "/fd/";

      File[] fds = new File(path).listFiles();

      SimpleDateFormat nowTime = new SimpleDateFormat("HH_mm_ss");

      File filedir = new File(filepath + "/fds/" + android.os.Process.myPid());
      String filename = nowTime.format(new Date()) + "-" + fds.length + ".txt";

      // If the folder still cannot be made, opening the file below throws and the catch prints it.
      filedir.mkdirs();

      OutputStream out = null;
      try {
        out = new FileOutputStream(new File(filedir, filename));

        for (File fd : fds) {
          String absolutePath;
          try {
            absolutePath = Os.readlink(fd.getAbsolutePath());
          } catch (Exception e) {
            continue;
          }
          out.write((absolutePath + "\n").getBytes());
        }

      } catch (Exception e) {
        e.printStackTrace();

      } finally {
        if (null != out) {
          try {
            out.close();//关闭输出流
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
  /**
   * Builds {"action", "status", "message"} plus "bundle", an object of its entries, when one is
   * given. Any JSON failure returns an empty string rather than null.
   */
  public static String makeCallbackMessage(String action, int status, String message, Bundle bundle) {
    try {
      JSONObject obj = new JSONObject();
      obj.put("action", action);
      obj.put("status", status);
      // With org.json, putting a null value removes the key, so a null action or message is left
      // out of the output rather than written as null.
      obj.put("message", message);
      if(bundle!= null) {
        JSONObject entries = new JSONObject();
        for (String key : bundle.keySet()) {
          // JSONObject.wrap turns arrays, collections and maps into JSON arrays and objects, so
          // nested bundle values keep their structure.
          entries.put(key, JSONObject.wrap(bundle.get(key)));
        }
        obj.put("bundle", entries);
      }
      return obj.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }
}
