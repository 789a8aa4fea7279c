/*
 * Turns result codes posted from the comment-posting work into feedback on the comment screen.
 * Each known code shows a short toast and dismisses dialog 1, and the success codes also finish
 * the activity. Unknown codes are ignored.
 */
package com.renbevik.leju.ui.share;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CommentPostHandler extends Handler {

	private CommentNewActivity activity;

	CommentPostHandler(CommentNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 113:// 提交成功
			Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
			// The dialog is dismissed in every known case. Only the success branches finish the
			// activity, so after a failure or timeout the user stays on the screen and can post
			// again.
			activity.dismissDialogSafely(1);
			activity.finish();
			break;

		case 114:// 提交失败
			Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(1);
			break;

		case 115:// 提交超时
			Toast.makeText(activity, "发布超时", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(1);
			break;
		// Codes 119, 120 and 121 repeat exactly the handling of 113, 114 and 115, so either set of
		// result codes ends the same way.
		case 119:
			Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(1);
			activity.finish();
			break;

		case 120:
			Toast.makeText(activity, "发布失败", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(1);
			break;

		case 121:
			Toast.makeText(activity, "发布超时", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(1);
			break;
		default:
			break;
		}
	}
}
