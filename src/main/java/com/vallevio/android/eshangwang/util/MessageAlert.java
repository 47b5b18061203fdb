package com.vallevio.android.eshangwang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 提示对话框. 按钮点击后向handler发送消息: 确定按钮为1, 取消按钮(或单按钮)为0.
 */
public class MessageAlert {

	public static void showSingleButtonDialog(Context ctx, String title, String msg, String button,
			final Handler handler) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0);
					}
				}).show();
	}

	public static void showDoubleButtonDialog(Context ctx, String title, String msg, String positive,
			String negative, final Handler handler) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(1);
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0);
					}
				}).show();
	}
}
