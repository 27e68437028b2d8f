package com.mirilio.guess.common.widget;

/**
 * 滑动按钮的变化接口
 *
 */
public interface OnChangedListener {

	//判断是否滑动
	public void OnChanged(boolean CheckState);
}
