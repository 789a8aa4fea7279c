/*
 * Builds a Comment from the typed text, the account's uid and the current time, and sends it
 * through ImcpManager with ShareManager as the receiver of the reply. The screen's handler is
 * registered with ShareManager in onCreate and removed in onDestroy, so results only reach it
 * while the screen exists. Pressing finish checks the text and connectivity first, then opens the
 * progress dialog.
 */
package com.renbevik.leju.ui.share;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.MessageInfo;
import com.renbevik.leju.share.Comment;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;

/**
 * Writes a comment on the share named by the "shareId" extra. CommentPostHandler closes the
 * progress dialog on the result and the screen on success.
 */
public class CommentNewActivity extends CustomActivity {

	private EditText contentEdit;

	private String shareId;

	private int category;

	/**
	 * Registered with ShareManager in onCreate and removed again in onDestroy.
	 */
	private Handler handler = new CommentPostHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_new);

		setLeftButtonText(R.string.back);
		setRightButtonText(R.string.finish);
		setTitleText("评论");

		shareId = getIntent().getStringExtra("shareId");
		// With no "category" extra, the ordinal of CommentKind.ShareComment is used.
		category = getIntent().getIntExtra("category", CommentKind.ShareComment.ordinal());

		contentEdit = (EditText) findViewById(R.id.comment_new_et);
		// The filter stops input at 140 characters and shows the given toast instead of cutting
		// text silently.
		contentEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(this, 140, "评论不能超过140字") });

		AppManager.instance.getShareManager().addHandler(handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.instance.getShareManager().removeHandler(handler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 1 is the progress dialog that onRightClick shows after sending.
		if (id == 1) {
			ProgressDialogBuilder builder = new ProgressDialogBuilder(this);
			builder.setMessage("正在发布...");
			return builder.getDialog();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected final void onLeftClick() {
		finish();
	}

	@Override
	protected final void onRightClick() {
		String content = contentEdit.getText().toString();
		// Text made only of spaces is rejected, but text that passes is sent untrimmed.
		if (content.trim().length() == 0) {
			showToast("评论不能为空");
			return;
		}
		// The offline check comes before the Comment is built, so nothing is sent and no dialog
		// opens while offline.
		if (isOffline()) {
			showToast(R.string.notify_offline);
			return;
		}

		Comment comment = new Comment();
		// The share's id is stored as the comment's activity id.
		comment.setActivityId(shareId);
		comment.setContent(content);
		comment.setUserId(AppManager.instance.getAccountManager().getAccount().getUid());
		comment.setTimestamp(System.currentTimeMillis());

		// ShareManager is passed as the receiver of the reply, and this screen's handler is one of
		// its handlers.
		ImcpManager.instance.sendRequest(MessageFactory.messageInfoRequest(new MessageInfo(comment)),
				AppManager.instance.getShareManager());
		showDialog(1);
	}
}
