/*
 * A Button whose text is light gray at rest and turns white while it is pressed.
 */
package com.talbera.stockdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.talbera.stockdoctor.R;

public class IphoneButton extends Button {

	public IphoneButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setTextColor(getContext().getResources().getColor(R.color.lightgray));
	}

	public IphoneButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTextColor(getContext().getResources().getColor(R.color.lightgray));
	}

	public IphoneButton(Context context) {
		super(context);

		setTextColor(getContext().getResources().getColor(R.color.lightgray));
	}

	/**
	 * Down and move events turn the text white, and up and cancel restore light gray. Other
	 * actions leave the colour as it is, and every event is still passed to Button so clicks work.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()
				|| MotionEvent.ACTION_MOVE == event.getAction()) {
			setTextColor(getContext().getResources().getColor(R.color.white));
		} else if (MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {
			setTextColor(getContext().getResources().getColor(R.color.lightgray));
		}
		return super.onTouchEvent(event);
	}
}
