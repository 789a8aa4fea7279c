package b.a;

/**
 * Stand-in for the Sina Weibo SDK's OAuth access token (obfuscated class b.a.b_2): the token
 * and its secret that the client hands back for a verified authorization.
 */
public class b_2 {
	private final String token;
	private final String secret;

	public b_2(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	/** The access token. */
	public String b() {
		return token;
	}

	/** The access token secret. */
	public String a() {
		return secret;
	}
}
