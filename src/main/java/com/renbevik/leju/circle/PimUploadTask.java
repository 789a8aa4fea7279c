/*
 * Reads the phone's contacts through ContactProvider and turns them into a JSON array. It posts
 * the array to the account's chat upload URL, with a CircleDownloadCallback in upload mode to
 * handle the reply.
 */
package com.renbevik.leju.circle;

import com.renbevik.contacts.ContactList;
import com.renbevik.contacts.ContactProvider;
import com.renbevik.contacts.PhoneNumber;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.provider.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 上传手机通讯录：[{"na":显示名,"pn":[号码,…]},…]。The reply is the PIM json and goes to
 * CircleDownloadCallback, which also records the upload time.
 */
final class PimUploadTask implements Runnable
{
	private CircleManager manager;

	PimUploadTask(CircleManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		try
		{
			ContactProvider provider = ContactProvider.getInstance();
			provider.setContentResolver(manager.context.getContentResolver());
			ContactList list = provider.readContacts();

			JSONArray body = new JSONArray();
			for (com.renbevik.contacts.Contact contact : (ArrayList<com.renbevik.contacts.Contact>) list.getContacts())
			{
				JSONArray numbers = new JSONArray();
				// A contact without numbers still gets "pn":[], and a null display name becomes
				// "", so every entry has both keys; e.g. "Ann" with two numbers gives
				// {"na":"Ann","pn":["123","456"]}.
				if (contact.getPhoneNumbers() != null)
				{
					for (PhoneNumber number : (ArrayList<PhoneNumber>) contact.getPhoneNumbers())
					{
						numbers.put(number.getNumber());
					}
				}
				JSONObject jo = new JSONObject();
				jo.put("na", contact.getDisplayName() == null ? "" : contact.getDisplayName());
				jo.put("pn", numbers);
				body.put(jo);
			}

			AccountManager am = AppManager.instance.getAccountManager();
			// Token and uid are appended as query parameters, e.g. chatUpload + "?tk=abc&uid=42".
			String url = am.getConfig().getChatUpload() + "?tk=" + am.getToken()
					+ "&uid=" + am.getAccount().getUid();
			Logger.debug("upload contacts: " + list.getContacts().size());
			ImcpManager.instance.uploadContacts(url, body.toString(),
					new CircleDownloadCallback(manager, true));
		}
		catch (Exception e)
		{
			Logger.log("upload contacts failed: " + e);
			manager.notifyHandlers(45, null);
		}
	}
}
