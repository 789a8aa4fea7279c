package b.a;

import android.util.Log;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's OAuth client (obfuscated class b.a.d), a sign-in service.
 * Plain and local: no network. An authorization started with {@link #a()} is approved at once and
 * yields a verifier; {@link #b(String)} trades that verifier for an access token; posting only
 * checks its arguments and logs.
 */
public class d {
	private static final String TAG = "WeiboStandIn";

	private String verifier;

	public d() {
	}

	/** Starts an authorization and returns the verifier the approval page would give back. */
	public String a() {
		verifier = UUID.randomUUID().toString().replace("-", "");
		return verifier;
	}

	/** Exchanges the verifier of the pending authorization for an access token. */
	public b_2 b(String oauthVerifier) throws Exception {
		if (verifier == null || !verifier.equals(oauthVerifier))
			throw new Exception("invalid oauth_verifier");
		verifier = null;
		return new b_2("tk" + oauthVerifier, "tks" + oauthVerifier.hashCode());
	}

	/** Posts a status (with an image when imagePath is not null) for the given access token. */
	public boolean a(String token, String secret, String text, String imagePath) {
		if (token == null || secret == null || text == null)
			return false;
		if (imagePath != null && !new File(imagePath).isFile())
			return false;
		Log.i(TAG, "status posted: " + text + (imagePath != null ? " [" + imagePath + "]" : ""));
		return true;
	}
}
