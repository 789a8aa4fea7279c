/*
 * A checked exception whose getMessage adds nothing to Exception's.
 */
package com.renbevik.leju;

public class ProviderException extends Exception {

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
