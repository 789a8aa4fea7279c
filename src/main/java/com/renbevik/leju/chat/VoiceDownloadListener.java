/*
 * Stores the voice file for a received message. onStream refuses names with directory parts, then
 * writes the stream under fileName in 512-byte chunks. It reads the clip length with MediaPlayer,
 * saves it in the row's duration column, and posts event 201 with the file name and length to the
 * Handlers. Any exception is logged and ends the call after closing the file.
 */
package com.renbevik.leju.chat;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.File;
import java.io.InputStream;

final class VoiceDownloadListener implements ProgressListener {

	private MessageManager manager;
	private final String fileName;
	private final String messageId;

	VoiceDownloadListener(MessageManager manager, String fileName,
			String messageId) {
		super();

		this.manager = manager;
		this.fileName = fileName;
		this.messageId = messageId;
	}

	@Override
	public final void onStart() {
		Logger.debug("finish download voice  timeout.");
	}

	@Override
	public final void onProgress(long progress) {

	}

	@Override
	public final void onStream(InputStream stream, long length) {
		// Rejects null, empty, "." and ".." as well as names like "a/b" whose last path part
		// differs from the whole name.
		if (!isPlainFileName(fileName)) {
			Logger.debug("finish download voice  failed.");
			return;
		}
		StorageManager sm = null;
		try {
			sm = new StorageManager(CLApplication.getInstance());
			sm.createFile(FileType.VOICE, fileName);
			byte[] buffer = new byte[512];
			int l = 0;
			while ((l = stream.read(buffer)) != -1) {
				sm.write(buffer, l);
			}

			// get duration
			Uri uri = Uri.parse(sm.getCurrentFile().getAbsolutePath());
			MediaPlayer mp = MediaPlayer.create(manager.context, uri);
			int duration = mp.getDuration();
			mp.release();
			
			ContentValues cv = new ContentValues();
			cv.put("duration", duration);
			manager.context.getContentResolver().update(Message2.CONTENT_URI,
					cv, "_id = ?",
					new String[] { messageId });

			sm.close();
			
			// Handlers get an Object[] holding the name and the length in milliseconds.
			manager.notifyHandlers(201, new Object[]{fileName, duration});
		} catch (Exception e) {
			Logger.debug("finish download voice  failed.");
			e.printStackTrace();
			// The file opened for writing is closed on failure too.
			try {
				sm.close();
			} catch (Exception closeFailure) {
			}
		}
	}

	@Override
	public final void onEnd() {
		Logger.debug("finish download voice  failed.");
	}

	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && name.equals(new File(name).getName());
	}
}
