/*
 * Collects a name for a new circle. When online, it sends an add-circle packet through ImcpManager
 * with CircleManager as the response target, then shows a progress dialog. updateHandler is
 * registered with CircleManager in onCreate and removed in onDestroy; handling of the reply lives
 * in CircleNewHandler.
 */
package com.renbevik.leju.ui.setting.circle;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;
import com.renbevik.leju.util.StringUtils;

/**
 * 新建圈子
 * 
 */
public class CircleNewActivity extends CustomActivity {
	private EditText nameEdit;
	private static String NAME_KEY = "name";

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_new);
		
		circleManager = AppManager.instance.getCircleManager();
		circleManager.addHandler(updateHandler);
		
		setLeftButtonText(R.string.back);
		setRightButtonText(R.string.finish);
		
		nameEdit = (EditText)findViewById(R.id.circle_new_et_name);
		
		// Input is capped at 16 characters, and the filter shows the toast when the limit is hit.
		nameEdit.setFilters(new InputFilter[]{new MaxLengthToastFilter(this, 16, "长度不能超过16")});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		// progressDialogId is the id of the progress dialog shown after the add request.
		case progressDialogId:
		{
			ProgressDialogBuilder builder = new ProgressDialogBuilder(this);
			builder.setMessage("新建圈子...");
			dialog = builder.getDialog();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		circleManager.removeHandler(updateHandler);
	}

	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onRightClick()
	 */
	@Override
	protected final void onRightClick() {
		super.onRightClick();

		// An offline state reported by isOffline() stops here with a toast.
		if(isOffline()) {
			showToast(R.string.notify_offline);
		} else if(StringUtils.isEmpty(nameEdit.getText().toString().trim())){
			showToast("名称不能为空");
		} else {
			String name = nameEdit.getText().toString();
			
			Circle circle = new Circle();
			circle.setName(name);
			
			Logger.debug("addCircle.");
			// The packet is sent only if the account manager also reports online; the progress
			// dialog below is shown in either case.
			if (!AppManager.instance.getAccountManager().isOffline()) {
				Logger.debug("send addCircle.");
				Packet packet = MessageFactory.createAddCircle(circle.getName());
				ImcpManager.instance.sendRequest(packet, circleManager);
			}
			
			// showDialog routes to the progressDialogId case in onCreateDialog.
			showDialog(progressDialogId);
		}
	}
	
	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onLeftClick()
	 */
	@Override
	protected final void onLeftClick() {
		super.onLeftClick();
		finish();
	}
	

	private CircleManager circleManager;

	private Handler updateHandler = new CircleNewHandler(this);
	
	private final int progressDialogId = 1;
}
