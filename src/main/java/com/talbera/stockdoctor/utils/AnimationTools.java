/*
 * Plays slide animation resources on a view: inView starts slide_in_right and outView starts
 * slide_in_left, each loaded from the view's own context.
 */
package com.talbera.stockdoctor.utils;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.talbera.stockdoctor.R;

public class AnimationTools {

	public static void inView(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_in_right));
	}

	public static void outView(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_in_left));
	}

}
