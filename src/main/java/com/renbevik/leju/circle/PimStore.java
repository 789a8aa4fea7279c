/*
 * Parses a PIM reply with PimJson and puts the current account's username on every circle, contact
 * and link. It then bulk-inserts circles, contacts and links in that order, and last writes the
 * reply's "clv" version for that user.
 */
package com.renbevik.leju.circle;

import android.content.Context;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.persistence.ProviderDao;
import com.renbevik.leju.protocol.json.PimJson;

import java.util.ArrayList;

/**
 * 保存PIM数据：联系圈、联系人及其对应关系，都属于当前用户。
 */
final class PimStore
{
	static void save(Context context, String json)
	{
		PimJson pim = new PimJson(json);
		String ownerId = AppManager.instance.getAccountManager().getAccount()
				.getUsername();

		// The owner is set on the objects in the lists PimJson returns, and those same lists are
		// inserted below, so every row carries it.
		ArrayList circles = pim.getCircles();
		for (Circle circle : (ArrayList<Circle>) circles)
		{
			circle.setOwnerId(ownerId);
		}
		ArrayList contacts = pim.getContacts();
		for (Contact contact : (ArrayList<Contact>) contacts)
		{
			contact.setOwnerId(ownerId);
		}
		ArrayList links = pim.getLinks();
		for (CircleContactLink link : (ArrayList<CircleContactLink>) links)
		{
			link.setOwnerId(ownerId);
		}

		ProviderDao dao = new ProviderDao(context);
		dao.bulkInsertCircles(circles);
		dao.bulkInsertContacts(contacts);
		dao.bulkInsertContactCircles(links);
		dao.updateUserClv(pim.getVersion(), ownerId);
	}
}
