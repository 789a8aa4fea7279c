package com.renbevik.leju.provider;

/**
 * Carries no details. ProviderImpl logs the cause before notifying.
 */
public abstract interface ExceptionListener {
	/**
	 * Implemented by the user agent to handle connecting exception
	 */
	public abstract void onError();
}
