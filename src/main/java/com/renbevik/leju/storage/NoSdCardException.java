/*
 * Thrown by StorageManager when external storage is not mounted. getMessage always returns the
 * same fixed text.
 */
package com.renbevik.leju.storage;

import com.renbevik.leju.ProviderException;

public final class NoSdCardException extends ProviderException {

	public NoSdCardException() {
		super();
	}

	@Override
	public final String getMessage() {
		return "no sdcard present.";
	}

}
