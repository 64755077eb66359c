/*
 * Manages one interstitial ad whose markup is loaded into a shared WebView and then shown either
 * as InterstitialAdActivity or as a PopupWindow over the calling Activity. The constructor first
 * checks that the needed activities and service resolve, and only then creates the static
 * adManager. loadAd builds the HTML, loads it into a new WebView and registers a callback that
 * records the image URL and notifies the listener. The manager, WebView, listener and isShowing
 * flag are static, so all instances share them, and isShowing stops show and showAsPopupWindown
 * from opening a second ad until onBack, closePopupWindow or the close callback clears it.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.qq.e.comm.DownloadService;

public class InterstitialAd {

  private Context context;
  private String adImageUrl;

  /**
   * Static, so each successful construction replaces it for every instance; a() and the callbacks
   * registered later all use this one value.
   */
  private static m adManager;
  private static com.qq.e.comm.d adWebView;
  private static InterstitialAdListener adListener;
  /**
   * Set before an ad is launched; cleared on failure, onBack, closePopupWindow or the popup's
   * close callback.
   */
  private static boolean isShowing = false;

  // for PopupWindow
  private PopupWindow popupWindow = null;
  /**
   * Orientation the Activity requested before the popup locked it; it is restored when the popup
   * closes.
   */
  int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

  public InterstitialAd(Context context, String appId, String adUnitId) {
    this.context = context;
    // Failures in this block are only logged, so construction still goes on to the manifest
    // checks.
    try {
      if (com.qq.e.b.b.b) {
        com.qq.e.a.a.a();
        com.qq.e.a.a.a(context, appId);
        com.qq.e.a.a.a();
        com.qq.e.a.a.a("adinit", "inters");
      }
    } catch (Throwable e) {
      Log.e("gdt_mob_log", "UNKNOWN Exception", e);
    }

    // InterstitialAdActivity, GdtBrowserActivity and DownloadService must be declared in AndroidManifest.xml
    try {
      Intent i = new Intent();
      i.setClass(context, InterstitialAdActivity.class);
      // Each missing component passes its own code to com.qq.e.comm.a.a and returns early, so this
      // call never assigns adManager.
      if (context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
        com.qq.e.comm.a.a(307);
        return;
      }
      i.setClass(context, GdtBrowserActivity.class);
      if (context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
        com.qq.e.comm.a.a(306);
        return;
      }
      i.setClass(context, DownloadService.class);
      if (context.getPackageManager().resolveService(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
        com.qq.e.comm.a.a(305);
        return;
      }
      AdSize adSize = new AdSize(300, 250, "inte");
      adManager = new m(context, adSize, adUnitId);
    } catch (Throwable e) {
      Log.e("gdt_mob_log", "UNKNOWN Exception", e);
    }
  }

  protected static m a() {
    return adManager;
  }

  public static WebView getAdWebView() {
    return adWebView;
  }

  public static void onBack() {
    isShowing = false;
    if (adListener != null) {
      adListener.onBack();
    }
  }

  public void closePopupWindow() {
    isShowing = false;
    // Requires context to be an Activity, since the cast throws ClassCastException otherwise.
    Activity mainActivity = (Activity) context;
    mainActivity.setRequestedOrientation(savedOrientation);
    if (popupWindow != null) {
      popupWindow.dismiss();
      popupWindow = null;
      mainActivity.setRequestedOrientation(savedOrientation);
    }
  }

  public void loadAd() {
    AdRequest adRequest = new AdRequest();
    String adHtml = adManager.a(adRequest);
    adWebView = new com.qq.e.comm.d(adManager);
    // Callback stored under the key "/receiveAdImg": it saves the apurl query parameter, which
    // show and showAsPopupWindown pass on, and tells the listener that the ad arrived.
    adManager.l().put("/receiveAdImg", new com.qq.e.comm.l() {

      @Override
      public final void a(Uri uri, com.qq.e.comm.f container, WebView view) {
        adImageUrl = uri.getQueryParameter("apurl");
        if (adListener != null) {
          adListener.onAdReceive();
        }
      }
    });
    adWebView.loadDataWithBaseURL("http://e.qq.com/", adHtml, "text/html", "utf-8", null);
  }

  public void setAdListener(InterstitialAdListener adListener) {
    // Stored statically, so it replaces the listener for every instance and is the one that the
    // static onBack calls.
    InterstitialAd.adListener = adListener;
  }

  // show as a new Activity
  public synchronized void show() {
    if (isShowing) {
      return;
    } else {
      try {
        isShowing = true;
        Intent activityIntent = new Intent();
        activityIntent.setClass(context, InterstitialAdActivity.class);
        // Holds null if the /receiveAdImg callback has not run yet.
        activityIntent.putExtra("apurl", adImageUrl);
        context.startActivity(activityIntent);
      } catch (Throwable e) {
        // Reset so that a later call can try again after startActivity fails.
        isShowing = false;
        Log.e("gdt_mob_log", "UNKNOWN Exception", e);
      }
    }
  }

  private static String jsString(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
          || ch == '-' || ch == '_' || ch == '.' || ch == '/' || ch == ':' || ch == '?' || ch == '=' || ch == '&') {
        sb.append(ch);
      } else {
        sb.append(String.format("\\u%04x", (int) ch));
      }
    }
    return sb.toString();
  }

  public synchronized void showAsPopupWindown() {
    if (isShowing) {
      return;
    } else {
      try {
        isShowing = true;
        popupWindow = new PopupWindow(context.getApplicationContext());
        popupWindow.setHeight(m.b);
        popupWindow.setWidth(m.a);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A View can have only one parent, so the shared WebView is detached from any earlier
        // container before it becomes the popup content.
        if (adWebView.getParent() != null) {
          ((ViewGroup) adWebView.getParent()).removeView(adWebView);
        }
        popupWindow.setContentView(adWebView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        final Activity mainActivity = (Activity) context;
        savedOrientation = mainActivity.getRequestedOrientation();
        // Locks the screen to its present orientation, worked out from the configuration and the
        // display rotation. In portrait, ROTATION_0 or ROTATION_270 gives PORTRAIT and any other
        // rotation gives REVERSE_PORTRAIT. In landscape, ROTATION_0 or ROTATION_90 gives
        // LANDSCAPE, so ROTATION_270 gives REVERSE_LANDSCAPE. Any other configuration requests
        // UNSPECIFIED.
        if (savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
          int rotation = mainActivity.getWindowManager().getDefaultDisplay().getRotation();
          int configOrientation = mainActivity.getResources().getConfiguration().orientation;
          int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
          if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation =
                ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_270)) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          } else if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation =
                ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90)) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          }
          mainActivity.setRequestedOrientation(orientation);
        }
        popupWindow.showAtLocation(mainActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // String.valueOf turns a null adImageUrl into the text "null" before it is escaped.
        adWebView.loadUrl("javascript:GDTInterstitialAd.expandAd('" + jsString(String.valueOf(adImageUrl)) + "');");
        // The close callback clears isShowing, restores savedOrientation and dismisses the window.
        adManager.l().put("/closeInterstitialAd", new com.qq.e.comm.l() {

          @Override
          public final void a(Uri uri, com.qq.e.comm.f container, WebView view) {
            isShowing = false;
            mainActivity.setRequestedOrientation(savedOrientation);
            popupWindow.dismiss();
            popupWindow = null;
          }
        });
      } catch (Throwable e) {
        isShowing = false;
        Log.e("gdt_mob_log", "UNKNOWN Exception", e);
      }
    }
  }

}
