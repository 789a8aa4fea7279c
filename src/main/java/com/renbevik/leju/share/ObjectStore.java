/*
 * Saves one share object and one activity object with Java serialization, each into its own file
 * in the storage files directory. Saving serializes to bytes first and writes only if that worked.
 * Loading reads the whole file and deserializes it. It returns null when the file can't be read,
 * or when deserializing throws an I/O or class-not-found error. These errors are printed and
 * swallowed, so callers see only null or nothing.
 */
package com.renbevik.leju.share;

import com.renbevik.leju.storage.StorageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Persists share and activity objects as serialized files.
 */
public final class ObjectStore {
	/**
	 * Each file holds exactly one serialized object, and every save overwrites it.
	 */
	private static final String shareFile = StorageManager.fileDir
			+ File.separator + "share";
	private static final String activityFile = StorageManager.fileDir
			+ File.separator + "activity";

	public static ShareInfo loadShare() {
		byte[] bytes = readFile(shareFile);
		return bytes == null ? null : (ShareInfo) deserialize(bytes);
	}

	private static Object deserialize(byte[] data) {
		Object obj = null;
		
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static void saveShare(ShareInfo share) {
		byte[] bytes = serialize(share);
		if (bytes != null)
			writeFile(shareFile, bytes);
	}

	public static void saveActivity(Activity2 activity) {
		byte[] bytes = serialize(activity);
		if (bytes != null)
			writeFile(activityFile, bytes);
	}

	private static boolean writeFile(String path, byte[] bytes) {
		try {
			// Parent folders are made first; FileOutputStream then truncates any existing file
			// before writing.
			new File(path).getParentFile().mkdirs();
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(
					path));
			dos.write(bytes);
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Both save methods ignore this false result.
			return false;
		}
		return true;
	}

	private static byte[] serialize(Object obj) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			// The bytes are taken after flush, so data buffered in the object stream is included.
			byte[] bytes = bos.toByteArray();
			oos.close();
			bos.close();
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] readFile(String path) {
		// Reads in 4096-byte chunks until read returns -1. For example, a 10,000-byte file
		// typically arrives as 4096, 4096 and 1808 bytes.
		byte[] b = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
		try {
			FileInputStream fis = new FileInputStream(path);
			int len = -1;
			while ((len = fis.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			
			byte[] bytes = bos.toByteArray();
			fis.close();
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing file throws FileNotFoundException, which is an IOException, so loading before
		// the first save yields null.
		return null;
	}

	public static Activity2 loadActivity() {
		byte[] bytes = readFile(activityFile);
		return bytes == null ? null : (Activity2) deserialize(bytes);
	}
}
