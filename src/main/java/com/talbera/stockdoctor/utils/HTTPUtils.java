/*
 * Fetches a URL over HttpURLConnection, either as text decoded from GBK or as a decoded Bitmap.
 * The outcome goes into the shared static resultCode: 1000 when a call finished without an
 * exception and 2000 when one threw. There is a single field for both methods, so it holds
 * whichever call finished last, and callers must read it right after their own call.
 */
package com.talbera.stockdoctor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPUtils {

	/**
	 * Milliseconds, so 30000 is 30 seconds; getResult uses it for both connect and read, getNetImg
	 * only for connect.
	 */
	private static final int TIMEOUTTIME = 30000;

	public static int resultCode = 1000;

	public static String getResult(String urlstr) {
		Log.d("HTTPUtils", "URL:" + urlstr);
		URL url;
		// Stays empty on any failure, so an empty body and an error can only be told apart through
		// resultCode.
		String result = "";
		InputStream in = null;
		StringBuffer sb = new StringBuffer();
		try {
			url = new URL(urlstr);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(TIMEOUTTIME);
			http.setReadTimeout(TIMEOUTTIME);
			in = http.getInputStream();
			BufferedReader read = new BufferedReader(new InputStreamReader(in, "GBK"));
			// Reads up to 1024 chars per pass until read returns -1; passes that read 0 chars add
			// nothing.
			int len = 1024;
			char[] buf = new char[len];
			int res;
			do {
				res = read.read(buf, 0, len);
				if (res > 0) {
					String temp = new String(buf, 0, res);
					sb.append(temp);
				}
			} while (res != -1);
			result = sb.toString();
			Log.d("HTTPUtils", "result:" + result);
			resultCode = 1000;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 2000;
		} finally {
			try {
				if(in!=null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}

		return result;
	}

	public static Bitmap getNetImg(String urlstr) {
		URL url;
		Bitmap img = null;
		InputStream in = null;
		try {
			url = new URL(urlstr);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(TIMEOUTTIME);
			// The image read times out after 5 seconds rather than the 30 used for connecting.
			http.setReadTimeout(5000);
			// A non-200 status throws nothing, so the method returns null while resultCode is
			// still set to 1000.
			if (http.getResponseCode() == 200) {
				in = http.getInputStream();
				img = BitmapFactory.decodeStream(in);
			}
			resultCode = 1000;
		} catch (Exception e) {
			e.printStackTrace();
			img = null;
			resultCode = 2000;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}
		return img;
	}

}
