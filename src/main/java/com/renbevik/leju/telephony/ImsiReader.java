/*
 * Looks up the subscriber ID through the Context's TelephonyManager, logs it and returns it. A
 * null ID is logged as "null" and returned unchanged.
 */
package com.renbevik.leju.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renbevik.leju.provider.log.Logger;

public final class ImsiReader {
	private Context context;
	
	public ImsiReader(Context context) {
		super();
		this.context = context;
	}

	public final String getImsi() {
		TelephonyManager tm = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		Logger.log("imsi:" + ((imsi == null) ? "null" : imsi));
		return imsi;
	}
}
