/*
 * A soft keyboard whose key layout comes entirely from the XML resource id the caller passes in.
 */
package com.lanmebex.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * 号码输入键盘
 */
public class PersonCardKeyBorad extends Keyboard {

	public PersonCardKeyBorad(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
}
