/*
 * Handles the server's reply to a voice upload started by MessageManager.sendVoice. onStream reads
 * the reply into an IdentityResponse. Its id becomes the image name and its thread id the
 * thumbnail name, in both the Message2 and its row. The message then goes to
 * MessageManager.sendMessage. Last, the recording is copied into voice storage under the thread id
 * and moved there under the id. onStart and onEnd both write FAILED into the row's status.
 */
package com.renbevik.leju.chat;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.response.IdentityResponse;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;
import com.renbevik.leju.transfer.StreamReader;
import com.renbevik.leju.util.StringUtils;

import java.io.File;
import java.io.InputStream;

final class VoiceUploadListener implements ProgressListener {
	private MessageManager manager;
	private final Message2 message;
	private final String filePath;

	VoiceUploadListener(MessageManager manager, Message2 message,
			String filePath) {
		super();

		this.manager = manager;
		this.message = message;
		this.filePath = filePath;
	}

	@Override
	public final void onStart() {
		final String messageId = message.getMessageId();
		manager.updateStatus(messageId, MessageStatus.FAILED);
	}

	@Override
	public final void onProgress(long progress) {

	}

	@Override
	public final void onStream(InputStream stream, long length) {
		final String result = StreamReader.readToString(stream);
		IdentityResponse ir = new IdentityResponse(result);
		message.setImage(ir.getId());
		message.setThumbnail(ir.getThreadId());

		// update
		ContentResolver cr = manager.context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("image", ir.getId());
		cv.put("thumbnail", ir.getThreadId());

		// Matched on the id insertMessage assigned, so the message must be saved before the upload
		// starts.
		cr.update(Message2.CONTENT_URI, cv, "_id = ?",
				new String[] { message.getMessageId() });

		// The server names are set on the message before this call, so the packet carries them;
		// when offline nothing is sent.
		manager.sendMessage(message);

		// The copy runs before the rename below, since the rename moves filePath away. Separate
		// try blocks let the move run even if the copy fails.
		try {
			// An empty thread id is skipped here before the name check.
			if (!StringUtils.isEmpty(ir.getThreadId())
					&& isPlainFileName(ir.getThreadId())) {
				StorageManager sm = new StorageManager(
						CLApplication.getInstance());
				sm.createFile(FileType.VOICE, ir.getThreadId());
				StorageManager.copyFile(filePath, sm.getCurrentFile()
						.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (isPlainFileName(ir.getId())) {
				StorageManager sm = new StorageManager(CLApplication.getInstance());
				sm.createFile(FileType.VOICE, ir.getId());
				// move file
				new File(filePath).renameTo(sm.getCurrentFile());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only a bare file name: "a/b" fails because new File("a/b").getName() is "b", and
	 * null, empty, "." and ".." fail too.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && name.equals(new File(name).getName());
	}

	@Override
	public final void onEnd() {
		final String messageId = message.getMessageId();
		manager.updateStatus(messageId, MessageStatus.FAILED);
	}
}
