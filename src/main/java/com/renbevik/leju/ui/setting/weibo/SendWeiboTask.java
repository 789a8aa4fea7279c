package com.renbevik.leju.ui.setting.weibo;

import android.app.Activity;
import android.os.AsyncTask;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.share.ShareInfo;

/**
 * 同步分享到微博. Posts the share's text, and its image when there is one, with the account's
 * Weibo token and secret. A failure posts 168 to the ShareManager handlers.
 */
public class SendWeiboTask extends AsyncTask<Void, Void, Boolean> {
	private final ShareInfo share;
	private final String imagePath;

	public SendWeiboTask(Activity activity, ShareInfo share, String imagePath) {
		this.share = share;
		this.imagePath = imagePath;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		AccountInfo account = AppManager.instance.getAccountManager()
				.getAccount();
		try {
			return new b.a.d().a(account.getWeiboToken(), account.getWeiboTokenSecret(),
					share.getContent(), imagePath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		if (!sent)
			AppManager.instance.getShareManager().notifyHandlers(168, null);
	}
}
