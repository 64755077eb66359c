/*
 * Shows short messages in one Toast that the class builds once and reuses, holding a white
 * TextView inside a LinearLayout with the platform toast frame background. Both overloads share
 * the static toast and child, so whichever runs first builds them. Each later call only swaps the
 * text and shows the same Toast again, which makes a new message replace the one on screen instead
 * of queuing behind it.
 */
package com.talbera.stockdoctor.utils;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MsgBox {
	/**
	 * Shared by both overloads; stays null until the first showMsg call.
	 */
	public static Toast toast = null;
	/**
	 * The text view inside the toast; each call rewrites its text.
	 */
	public static TextView child = null;

	public static void showMsg(Context context, String str) {
		// Built only on the first call, on the application context, so no activity stays held in
		// the static fields.
		context = context.getApplicationContext();
		if (toast == null) {
			toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			child = new TextView(context);// 文本
			child.setTextColor(0xFFFFFFFF);
			LayoutParams cparas = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(cparas);
			LinearLayout parent = new LinearLayout(context);// 将文本包装在布局中
			parent.setBackgroundResource(android.R.drawable.toast_frame);// 设置背景图
			LayoutParams pparas = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			parent.setLayoutParams(pparas);
			parent.addView(child);
			toast.setView(parent);
		}
		// Sets the text before show, so the message that appears is always the one from this call.
		child.setText(str);
		toast.show();
	}

	/**
	 * Builds the toast exactly as the String overload does, so a toast built first by either one
	 * works for both.
	 */
	public static void showMsg(Context context, int resid) {
		context = context.getApplicationContext();
		if (toast == null) {
			toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			child = new TextView(context);// 文本
			child.setTextColor(0xFFFFFFFF);
			LayoutParams cparas = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(cparas);
			LinearLayout parent = new LinearLayout(context);// 将文本包装在布局中
			parent.setBackgroundResource(android.R.drawable.toast_frame);// 设置背景图
			LayoutParams pparas = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			parent.setLayoutParams(pparas);
			parent.addView(child);
			toast.setView(parent);
		}
		// The resource id resolves through the application context.
		child.setText(resid);
		toast.show();

	}

}
