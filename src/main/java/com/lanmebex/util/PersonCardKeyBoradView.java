/*
 * A KeyboardView subclass with no added behaviour; only the two-argument constructor is public,
 * which lets layout inflation create it.
 */
package com.lanmebex.util;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class PersonCardKeyBoradView extends KeyboardView {

	private PersonCardKeyBoradView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonCardKeyBoradView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
