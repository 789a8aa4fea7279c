/*
 * Parses a block-list reply into a version string and a list of BlackListEntry objects. Each entry
 * comes from one user id in the "bl" array and is owned by the username of the current account.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.circle.BlackListEntry;

public final class BlockListResponse extends TextPayload {
	
	private String blockVersion;
	private ArrayList blocks;
	
	public BlockListResponse(String jsonStr){
		blocks = new ArrayList();
		parseJson(jsonStr);
	}
	
	private void parseJson(String jsonStr){
		try{
			JSONObject jsonObj = new JSONObject(jsonStr);
			this.blockVersion = this.getStringOrNull(jsonObj, "blv");
			// A missing "bl" throws JSONException after blockVersion is already set, which leaves
			// blocks empty.
			JSONArray jsonArray = jsonObj.getJSONArray("bl");
			for(int i=0; i<jsonArray.length(); i++) {
				String id = jsonArray.getString(i);
				BlackListEntry blackListEntry = new BlackListEntry();
				// The account is looked up for each element, so the account manager must hold an
				// account whenever the array is non-empty.
				AccountInfo useInfo = AppManager.instance.getAccountManager().getAccount();
				blackListEntry.setUserId(id);
				blackListEntry.setOwnerId(useInfo.getUsername());
				blocks.add(blackListEntry);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

    public final String getBlockVersion() {
        return blockVersion;
    }

    public final ArrayList getBlocks() {
        return blocks;
    }

}
