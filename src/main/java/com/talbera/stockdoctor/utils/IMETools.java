/*
 * Shows or hides the soft keyboard through the InputMethodManager system service; showIME toggles
 * the input state, and hideIME closes it using the window token of the given EditText.
 */
package com.talbera.stockdoctor.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IMETools {
	
	
	public static void showIME(Context context){
		  InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		  // toggleSoftInput flips the current state, so calling this while the keyboard is already
		  // shown hides it.
		  imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void hideIME(Context context , EditText myEditText){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

	}

}
