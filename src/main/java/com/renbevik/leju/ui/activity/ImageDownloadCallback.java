package com.renbevik.leju.ui.activity;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.InputStream;

final  class  ImageDownloadCallback implements ProgressListener {
	private ImageHorizontalScrollView scrollView;
	private final String imageId;

	ImageDownloadCallback(ImageHorizontalScrollView scrollView,
			String imageId) {
		this.scrollView = scrollView;
		this.imageId = imageId;
	}

	@Override
	public void onStart() {
		Logger.d("finish download image  timeout.");
	}

	@Override
	public void onEnd() {
		Logger.d("finish download image  failed.");
	}

	@Override
	public void onStream(InputStream inputStream, long length) {
		Logger.d("finish download image  success.");
		// Any failure is only logged and no message is sent, so the view keeps whatever image it
		// had.
		StorageManager sm = null;
		try {
			sm = new StorageManager(CLApplication
					.getInstance());
			// The image id names the stored file and is also posted to the handler, which finds
			// the view tagged with it.
			sm.createFile(FileType.IMAGE, this.imageId);
			byte[] buffer = new byte[512];
			int bytes;
			// Only the byte count actually read is written, so a short last chunk is not padded.
			while ((bytes = inputStream.read(buffer)) != -1) {
				sm.write(buffer, bytes);
			}
			sm.close();
			scrollView.handler.obtainMessage(0, this.imageId)
					.sendToTarget();
		} catch (Exception e) {
			Logger.d("finish download image  failed.");
			e.printStackTrace();
			// The file opened for writing is closed on failure too.
			try {
				sm.close();
			} catch (Exception closeFailure) {
			}
		}

	}

	@Override
	public void onProgress(long progress) {

	}

}
