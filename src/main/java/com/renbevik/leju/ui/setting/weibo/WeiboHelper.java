package com.renbevik.leju.ui.setting.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renbevik.leju.ui.setting.SettingWeiboActivity;

/**
 * 微博绑定
 */
public final class WeiboHelper {
	/**
	 * OAuth callback that the authorization page redirects to.
	 */
	public static final String CALLBACK_URL = "leju://weibo/oauth";

	/**
	 * Starts a Weibo authorization with a new client. The approval comes back to
	 * SettingWeiboActivity (on top, so through onNewIntent) as the callback Uri with its
	 * oauth_verifier.
	 */
	public static void openWeiboSettings(Activity activity) {
		b.a.d client = new b.a.d();
		SettingWeiboActivity.weiboClient = client;
		String verifier = client.a();
		Intent intent = new Intent(activity, SettingWeiboActivity.class);
		intent.setData(Uri.parse(CALLBACK_URL + "?oauth_verifier="
				+ Uri.encode(verifier)));
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
