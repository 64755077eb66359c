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

  private Context b_3;
  private String f;

  private static m d;
  private static com.qq.e.comm.d e;
  private static InterstitialAdListener c;
  private static boolean g = false;

  // for PopupWindow
  private PopupWindow h = null;
  int a_3 = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

  public InterstitialAd(Context context, String appId, String adUnitId) {
    this.b_3 = context;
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
      d = new m(context, adSize, adUnitId);
    } catch (Throwable e) {
      Log.e("gdt_mob_log", "UNKNOWN Exception", e);
    }
  }

  protected static m a() {
    return d;
  }

  public static WebView getAdWebView() {
    return e;
  }

  public static void onBack() {
    g = false;
    if (c != null) {
      c.onBack();
    }
  }

  public void closePopupWindow() {
    g = false;
    Activity mainActivity = (Activity) b_3;
    mainActivity.setRequestedOrientation(a_3);
    if (h != null) {
      h.dismiss();
      h = null;
      mainActivity.setRequestedOrientation(a_3);
    }
  }

  public void loadAd() {
    AdRequest adRequest = new AdRequest();
    String adHtml = d.a(adRequest);
    e = new com.qq.e.comm.d(d);
    final InterstitialAd ad = this;
    d.l().put("/receiveAdImg", new com.qq.e.comm.l() {

      @Override
      public final void a(Uri uri, com.qq.e.comm.f container, WebView view) {
        ad.f = uri.getQueryParameter("apurl");
        if (InterstitialAd.c != null) {
          InterstitialAd.c.onAdReceive();
        }
      }
    });
    e.loadDataWithBaseURL("http://e.qq.com/", adHtml, "text/html", "utf-8", null);
  }

  public void setAdListener(InterstitialAdListener adListener) {
    InterstitialAd.c = adListener;
  }

  // show as a new Activity
  public synchronized void show() {
    if (g) {
      return;
    } else {
      try {
        g = true;
        Intent activityIntent = new Intent();
        activityIntent.setClass(b_3, InterstitialAdActivity.class);
        activityIntent.putExtra("apurl", f);
        b_3.startActivity(activityIntent);
      } catch (Throwable e) {
        g = false;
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
    if (g) {
      return;
    } else {
      try {
        g = true;
        h = new PopupWindow(b_3.getApplicationContext());
        h.setHeight(m.b);
        h.setWidth(m.a);
        h.setBackgroundDrawable(new ColorDrawable(0x00000000));
        final WebView adWebView = getAdWebView();
        if (adWebView.getParent() != null) {
          ((ViewGroup) adWebView.getParent()).removeView(adWebView);
        }
        h.setContentView(adWebView);
        h.setOutsideTouchable(false);
        h.setTouchable(true);
        h.setFocusable(false);
        final Activity mainActivity = (Activity) b_3;
        a_3 = mainActivity.getRequestedOrientation();
        if (a_3 == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
          Activity currentActivity = (Activity) b_3;
          int rotation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();
          int configOrientation = currentActivity.getResources().getConfiguration().orientation;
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
        h.showAtLocation(mainActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        adWebView.loadUrl("javascript:GDTInterstitialAd.expandAd('" + jsString(String.valueOf(f)) + "');");
        final InterstitialAd ad = this;
        d.l().put("/closeInterstitialAd", new com.qq.e.comm.l() {

          @Override
          public final void a(Uri uri, com.qq.e.comm.f container, WebView view) {
            InterstitialAd.g = false;
            mainActivity.setRequestedOrientation(ad.a_3);
            ad.h.dismiss();
            ad.h = null;
          }
        });
      } catch (Throwable e) {
        g = false;
        Log.e("gdt_mob_log", "UNKNOWN Exception", e);
      }
    }
  }

}
