/*
 * Receives notifications from the share, activity and message managers that MineActivity registers
 * it with. It runs on the looper of the thread that built it, the one that constructed
 * MineActivity. Every listed code except 187 calls refreshIfPending. For 187, a status other than
 * 25 or 10 is only logged, and unlisted codes are ignored.
 */
package com.renbevik.leju.ui.mine;

import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.provider.log.Logger;

final class MineHandler extends Handler {
	
	private MineActivity activity;
	
	MineHandler(MineActivity mineActivity) {
		super();
		activity = mineActivity;
	}
	
	@Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 75:
            case 171:
            case 172:
            	activity.refreshIfPending();
                break;
            case 76:
            	activity.refreshIfPending();
                break;
            case 79:
            case 101:
            case 199:
            	activity.refreshIfPending();
                break;
            case 82:
            case 123:
            	activity.refreshIfPending();
                break;
            case 136:
            	activity.refreshIfPending();
                break;
            case 162:
            	activity.refreshIfPending();
                break;
            case 163:
            	activity.refreshIfPending();
                break;
            case 187: {
            	// Senders of 187 must put a SessionListResponse in obj, or this cast throws.
            	int status = ((SessionListResponse) message.obj).getStatus();
            	if (status != 25 && status != 10) {
            		Logger.log("not update or getmore AtAll");
            	}
            	break;
            }
            default:
            	break;
        }
    }

}
