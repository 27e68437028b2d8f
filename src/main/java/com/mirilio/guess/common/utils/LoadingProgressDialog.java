/*
 * Loading dialog with a rotating image, a message line and an optional close button. Only the
 * constructor taking a theme and a DialogCancel inflates the layout; after the other two, tv_msg
 * stays null and setMsg does nothing. A null DialogCancel hides the close button and its divider.
 * Tapping close calls canceled without dismissing the dialog, leaving that to the callback.
 */
package com.mirilio.guess.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilio.guess.common.R;

public class LoadingProgressDialog extends Dialog {
	private Context context = null;
	private TextView tv_msg;
	private DialogCancel dialogCancel;

	public interface DialogCancel{
		void canceled();
	}
	
	public LoadingProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LoadingProgressDialog(Context context, int theme,DialogCancel dialogCancel) {
		super(context, theme);
		this.context = context;
		this.dialogCancel = dialogCancel;
		View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
		ImageView img_loading = (ImageView) view.findViewById(R.id.img_loading);
		View dividerView = view.findViewById(R.id.dividerView);
		ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
		if(dialogCancel == null){
			img_close.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotate_refresh_drawable_default);
		img_loading.setAnimation(rotateAnimation);
		this.setContentView(view);
		img_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogCancel.canceled();
			}
		});
	}
	
	public LoadingProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	/**
	 * Width and height go straight into the window's layout parameters, so pixel values or
	 * LayoutParams constants such as MATCH_PARENT both work.
	 */
	public void set(int width, int height) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
	}

	public void setMsg(String msg) {
		// Null when the dialog came from a constructor that does not inflate the layout.
		if (tv_msg != null) {
			tv_msg.setText(msg);
		}
	}
	
	public void setMsg(int resId) {
		if (tv_msg != null) {
			tv_msg.setText(context.getString(resId));
		}
	}
}
