package com.talbera.stockdoctor.utils;

import android.view.View;

public class AnimationTools {

	public static void inView(View v) {
	}

	public static void outView(View v) {
	}

}
