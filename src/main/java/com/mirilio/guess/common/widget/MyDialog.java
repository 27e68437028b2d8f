/*
 * A plain Dialog opened with a given theme; callers add its content.
 */
package com.mirilio.guess.common.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 带主题的对话框, 内容由调用者添加
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
