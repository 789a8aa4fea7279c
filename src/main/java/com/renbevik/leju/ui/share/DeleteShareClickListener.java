/*
 * Runs when a button of the dialog it is attached to is pressed; which button was pressed is not
 * checked. When the account is online, it builds one delete request covering all the selected
 * shares and sends it, with the share manager as the receiver of the reply. When the account is
 * offline, it only shows the offline notice.
 */
package com.renbevik.leju.ui.share;

import android.content.DialogInterface;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.share.ShareManager;

import java.util.ArrayList;

final class DeleteShareClickListener implements
		DialogInterface.OnClickListener {
	/**
	 * Shares chosen for deletion, kept as given and passed unchanged to the request builder.
	 */
	private final ArrayList selectedShares;
	private ShareActivity activity;

	DeleteShareClickListener(ShareActivity activity, ArrayList list) {
		this.activity = activity;
		selectedShares = list;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		ShareManager sharemanager = AppManager.instance.getShareManager();
		Logger.log("deleteshare.");
		// The flag is set in both branches and read only afterwards, so the offline toast appears
		// exactly when no request was sent.
		boolean offline;
		if (AppManager.instance.getAccountManager().isOffline()) {
			offline = true;
		} else {
			Logger.log("send deleteshare.");
			Packet packet = MessageFactory.buildDeleteShareRequest(selectedShares);
			// The request is built from the selected shares, and the share manager receives the
			// response.
			ImcpManager.instance.sendRequest(packet, sharemanager);
			offline = false;
		}
		if (offline) {
			activity.showToast(R.string.notify_offline);
		}
	}
}
