/*
 * Gives BaseActivity's required title one fixed string, leaving initContext to subclasses.
 */
package com.lanmebex.weizhang.frame;

public abstract class AssisBaseAct extends BaseActivity {
	@Override
	public String initTitle() {
		return "行车助手";
	}
}
