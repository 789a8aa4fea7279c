/*
 * Selects which StorageManager directory createFile places a new file in.
 */
package com.renbevik.leju.storage;

public enum FileType {
	PHOTO, FILE, IMAGE, DOWNLOAD, VOICE, THUMBNAIL, SAVE;
}
