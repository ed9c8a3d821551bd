/*
 * Gives subclasses a fixed default title through initTitle, which they may override in turn.
 */
package com.lanmebex.weizhang.frame;

public abstract class UserValidatorBaseAct extends BaseActivity {
	@Override
	public String initTitle() {
		return "用户验证";
	}
}
