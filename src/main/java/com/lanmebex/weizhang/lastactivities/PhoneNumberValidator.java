/*
 * Activity that lets the user type a mobile number on an in-app keyboard view and hands it back to
 * the caller with setResult. initContext runs from BaseActivity.onCreate. It prefills the field
 * from the nameOfPhoneNumber extra, blocks the system keyboard and limits the field to 11 digits.
 * It also routes keys from the custom keyboard through onKey, which edits the field, hides the
 * keyboard, or validates and finishes. The keyboard slides in at start and again whenever the
 * field is tapped.
 */
package com.lanmebex.weizhang.lastactivities;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.PersonCardKeyBorad;
import com.lanmebex.util.PersonCardKeyBoradView;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.frame.UserValidatorBaseAct;

/**
 * 
 * @description 录入电话号码
 *
 */
public class PhoneNumberValidator extends UserValidatorBaseAct {

	/** 电话号码 **/
	private EditText edit_phone_number;

	/** 键盘视图 **/
	PersonCardKeyBoradView keyboardView;
	/** 传递过来的电话号码 **/
	String commingResult = "";

	/**
	 * @description 设置当前Activity的title
	 */
	@Override
	public String initTitle() {
		return "电话号码";
	}

	/**
	 * setContentView must come first because every findViewById below depends on the inflated
	 * layout. The base version also hides the back button, which is shown again below.
	 */
	@Override
	public void initContext() {

		setContentView(R.layout.insurance_validater_phone_number_item);

		// 初始化返回按钮
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});

		// 显示返回按钮并设置标题...
		backBtn.setVisibility(View.VISIBLE);
		setTitle(initTitle());

		edit_phone_number = (EditText) findViewById(R.id.edit_phone_number_id);

		// A missing extra gives null and an empty one is skipped, so the field then stays blank
		// and shows only the hint.
		commingResult = getIntent().getStringExtra("nameOfPhoneNumber");

		if (commingResult != null && !commingResult.equals("")) {
			edit_phone_number.setText(commingResult);
		}
		edit_phone_number.setHint("请输入正确的手机号");
		edit_phone_number.setMaxLines(1);
		// TYPE_NULL stops the system soft keyboard from opening, which leaves the custom keyboard
		// view as the input source.
		edit_phone_number.setInputType(InputType.TYPE_NULL);

		// Both filters run on every change, in order. LengthFilter caps the text at 11 characters,
		// so a 12th digit is dropped. The second filter then keeps the inserted piece only if
		// Integer.parseInt accepts it.
		edit_phone_number.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(11), new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// 保证只能输入数字...
						String str = source + "";
						// Returning an empty string rejects the inserted text. For a deletion the
						// source is empty, parseInt fails, and the empty result lets the deletion
						// go through unchanged.
						CharSequence resultString = "";
						try {
							Integer.parseInt(str);
							resultString = str;
						} catch (NumberFormatException e) {

						}
						return resultString;
					}
				}, });

		// Limits hardware key input to the ten digits, and reports TYPE_NULL again so no soft
		// keyboard is requested.
		edit_phone_number.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_NULL;
			}

			/**
			 * @function限定允许输入的字符
			 * @see android.text.method.NumberKeyListener#getAcceptedChars()
			 */
			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9' };
			}
		});

		// Tapping the field brings the keyboard back after Cancel has hidden it.
		edit_phone_number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyBoard();
			}
		});

		keyboardView = (PersonCardKeyBoradView) findViewById(R.id.keyboard_view);
		PersonCardKeyBorad keyboard = new PersonCardKeyBorad(this,
				R.xml.phone_number);
		keyboardView.setKeyboard(keyboard);

		keyboardView.setEnabled(true);

		keyboardView.setPreviewEnabled(true);

		showKeyBoard();

		keyboardView
				.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

					@Override
					public void swipeUp() {
					}

					@Override
					public void swipeRight() {

					}

					@Override
					public void swipeLeft() {

					}

					@Override
					public void swipeDown() {

					}

					@Override
					public void onText(CharSequence text) {

					}

					@Override
					public void onRelease(int primaryCode) {

					}

					@Override
					public void onPress(int primaryCode) {

					}

					// Reads the caret or selection once, before any change, and uses those indices
					// for both deletion and insertion. Keys other than delete end by inserting the
					// pressed code as a character at start.
					@Override
					public void onKey(int primaryCode, int[] keyCodes) {
						Editable editable = edit_phone_number.getText();
						int start = edit_phone_number.getSelectionStart();
						int end = edit_phone_number.getSelectionEnd();

						// 处理键盘上的特殊按键
						switch (primaryCode) {
						case Keyboard.KEYCODE_DELETE:
							// 下面这几个if语句主要是为了处理删除的情况
							// 键盘中的删除按钮
							if ((editable != null)
									&& (editable.length() > 0)) {
								// Without a selection, start equals end. With the caret at 3, the
								// else branch removes the character at index 2, while a selection
								// from 2 to 5 is removed whole.
								if (start != 0) {
									if ((end - start) > 1) {
										editable.delete(start, end);
									} else if (((end - start) < -1) && (end >= 0)) {
										editable.delete(end, start);
									} else {
										editable.delete(start - 1, start);
									}
									if ((editable != null)
											&& (editable.length() > 0)
											&& (start == 0)
											&& (end == editable.length())) {
										editable.delete(0,
												editable.length());
									}
								}

							}
							// The block above skips start 0, so a selection from 0 that is longer
							// than one character, for example 0 to 4, is cleared here.
							if ((editable != null)
									&& (editable.length() > 0)
									&& (start == 0) && ((end - start) > 1)) {
								editable.delete(start, end);
							}
							// 删除后不再插入字符：删除前取得的光标位置可能已超出文本长度
							return;

						// Cancel hides the keyboard and then breaks to the insertion at the end;
						// the digit filter set earlier rejects the character that produces.
						case Keyboard.KEYCODE_CANCEL:
							hideKeyBoard();
							break;

						case 23223: {
							// 当点击done按钮之后，校验并返回号码...
							String data = edit_phone_number.getText()
									.toString();
							if (data != null && !data.equals("")) {
								// Only a trimmed value of exactly 11 characters that also passes
								// LanmebexUtil.isPhone is returned. Anything else keeps the screen
								// open with an error.
								if (data.trim().length() == 11
										&& LanmebexUtil.isPhone(data.trim())) {
									Intent intent = new Intent();
									intent.putExtra("phoneNumber", data);
									// The raw, untrimmed text is returned under "phoneNumber".
									setResult(RESULT_OK, intent);
									finish();
								} else {
									edit_phone_number.setError("请输入正确的手机号");
								}
							} else {
								// An empty field still ends the screen with RESULT_OK, but the
								// result Intent carries no phoneNumber extra.
								if (data.trim().equals("")) {
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
							}
							break;
						}
						}
						// A key whose code is 53 inserts "5" at the caret; the length and digit
						// filters then apply to it.
						String text = Character.toString((char) primaryCode);
						editable.insert(start, text);
					}
				});
	}

	/**
	 * @function 显示键盘
	 */
	private void showKeyBoard() {
		// Only a hidden keyboard is animated in, so repeated taps while it is showing change
		// nothing.
		int visibility = keyboardView.getVisibility();
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_up);
			keyboardView.setAnimation(animation);
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @function 隐藏键盘
	 */
	private void hideKeyBoard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_down);
			keyboardView.setAnimation(animation);
			// GONE frees the keyboard's layout space, and showKeyBoard accepts either GONE or
			// INVISIBLE when showing it again.
			keyboardView.setVisibility(View.GONE);
		}
	}

	/*******************************************************
	 * @function umeng相关配置...
	 *******************************************************/
	@Override
	protected void onResume() {
		// super.onResume also runs BaseActivity's resume hook. The MobclickAgent calls here and in
		// onPause pair up on each visit to the screen.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
