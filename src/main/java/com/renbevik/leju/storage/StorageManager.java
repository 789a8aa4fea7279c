/*
 * Manages the app's folder tree on external storage and writes one file at a time into it. The
 * constructor creates the folders, or throws NoSdCardException when storage is not mounted.
 * createFile picks a folder by FileType, checks that the name stays inside it and makes that file
 * current. write then puts bytes into it through a stream opened on first use. close flushes and
 * resets, so the next createFile starts fresh. copyFile and renameFile are static helpers that
 * work on any path.
 */
package com.renbevik.leju.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageManager {
	/**
	 * All paths are computed once, when the class loads, from the external storage directory at
	 * that moment.
	 */
	private static String sdcardRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static String lejuDir = sdcardRoot + File.separator + "Leju";
	public static String photoDir = lejuDir + File.separator + ".photo";
	public static String fileDir = lejuDir + File.separator + ".file";
	public static String imageDir = lejuDir + File.separator + ".image";
	private static String downloadDir = lejuDir + File.separator + "download";
	public static String voiceDir = lejuDir + File.separator + ".voice";
	private static String thumbnailDir = lejuDir + File.separator
			+ ".thumbnail";
	// 默认保存地址
	public static String saveDir = lejuDir + File.separator + "save";
	// 目前未使用
	private static String configDirName = "config";

	private File currentFile = null;
	@SuppressWarnings("unused")
	private Context context;
	private FileOutputStream outputStream = null;
	@SuppressWarnings("unused")
	private FileInputStream inputStream = null;

	public StorageManager(Context context) throws NoSdCardException {
		super();
		this.context = context;
		// Any state other than MEDIA_MOUNTED, read-only included, is treated as no card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 得到当前外部存储设备的目录
			new File(sdcardRoot).mkdirs();
			// mkdirs also creates missing parents such as the Leju folder, and it leaves folders
			// that already exist untouched.
			new File(photoDir).mkdirs();
			new File(fileDir).mkdirs();
			new File(imageDir).mkdirs();
			new File(downloadDir).mkdirs();
			new File(voiceDir).mkdirs();
			new File(thumbnailDir).mkdirs();
			new File(saveDir).mkdirs();
		} else {
			throw new NoSdCardException();
		}

	}

	public static String getVoiceDir() {
		return voiceDir;
	}

	/**
	 * Copies in 10 KB chunks. Returns true only if every chunk was written and both streams
	 * closed. A missing source or an unopenable target gives false.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		int byteread = 0; // 读取的字节数
		InputStream in = null;
		OutputStream out = null;
		// 结果
		boolean result = false;
		try {
			in = new FileInputStream(new File(oldPath));
			out = new FileOutputStream(new File(newPath));
			byte[] buffer = new byte[10 * 1024];
			try {
				while ((byteread = in.read(buffer)) != -1) {
					out.write(buffer, 0, byteread);
					out.flush();
				}
				result = true;
			} catch (IOException e1) {
				// 读写中断时照常关闭流，结果为 false
				e1.printStackTrace();
			}
			try {
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renames within the same folder: newName is joined to the old file's parent. The rename is
	 * skipped when the canonical parent of the result differs, e.g. for "../x" or "a/b".
	 * renameTo's result is not passed back, so the caller cannot tell whether the rename happened.
	 */
	public static void renameFile(String oldPath, String newName) {

		File oldfile = new File(oldPath);
		String parent = oldfile.getParent();
		String newPath = parent + File.separator + newName;
		File newfile = new File(newPath);

		// When the old path has no parent, the containment check is skipped.
		if (parent != null) {
			try {
				File newParent = newfile.getCanonicalFile().getParentFile();
				if (newParent == null
						|| !newParent.equals(new File(parent).getCanonicalFile()))
					return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		oldfile.renameTo(newfile);
	}

	/**
	 * Builds dir/name and throws IOException unless its canonical path lies under the canonical
	 * dir plus a separator. For example "../x" resolves next to dir and is refused, and "."
	 * resolves to dir itself and is refused too.
	 */
	private static File resolveInside(String dir, String name)
			throws IOException {
		String basePath = new File(dir).getCanonicalPath();
		File file = new File(dir + File.separator + name);
		if (!file.getCanonicalPath().startsWith(basePath + File.separator))
			throw new IOException("Invalid file name: " + name);
		return file;
	}

	/**
	 * Needs a prior createFile. The first call opens the stream, which truncates the file; later
	 * calls add bytes until close. size bytes are taken from index 0.
	 */
	public final void write(byte[] buffer, int size) throws IOException {
		if (currentFile == null)
			throw new NullPointerException("File is null");
		if (outputStream == null)
			outputStream = new FileOutputStream(currentFile);
		outputStream.write(buffer, 0, size);
	}

	/**
	 * Returns true when a new empty file was created and false when the name already exists. An
	 * invalid name throws before currentFile changes.
	 */
	public final boolean createFile(FileType fileType, String name)
			throws IOException {
		switch (fileType) {
		case PHOTO:
			currentFile = resolveInside(photoDir, name);
			break;
		case FILE:
			currentFile = resolveInside(fileDir, name);
			break;
		case IMAGE:
			currentFile = resolveInside(imageDir, name);
			break;
		case DOWNLOAD:
			currentFile = resolveInside(downloadDir, name);
			break;
		case VOICE:
			currentFile = resolveInside(voiceDir, name);
			break;
		case THUMBNAIL:
			currentFile = resolveInside(thumbnailDir, name);
			break;
		case SAVE:
			currentFile = resolveInside(saveDir, name);
			break;
		}
		// The file becomes current even when it already exists, so a following write truncates and
		// overwrites it.
		if (currentFile.exists()) {
			return false;
		} else {
			return currentFile.createNewFile();
		}
	}

	/**
	 * Works only after at least one write, since the stream exists only from then. Clearing both
	 * fields afterwards makes write fail until createFile is called again.
	 */
	public final void close() throws IOException {
		if (outputStream == null)
			throw new NullPointerException("FileOutputStream is null");
		outputStream.flush();
		outputStream.close();
		outputStream = null;
		currentFile = null;
	}

	public final File getCurrentFile() {
		return currentFile;
	}

}
