/*
 * Settings screen for the signed-in account. It shows the avatar and the sound and vibrate
 * toggles, opens the card, password, address-upload, weibo and about screens, and asks for
 * confirmation before logout. Changing the avatar runs as a chain of activity results. A pick
 * (code 2) or capture (code 1) result yields a local file path that is sent to CropImage for a 96
 * by 96 square crop. The crop result (code 3) is then written as a JPEG and passed to uploadHead
 * while a progress dialog shows. refreshIfPending copies the account manager's AccountInfo into
 * the avatar view and both check boxes.
 */
package com.renbevik.leju.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbevik.cropimage.CropImage;
import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.util.AudioHelper;
import com.renbevik.leju.util.TimeFormat;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.OfflineActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.helper.AvatarCache;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Settings screen. settingHandler is added in onCreate and removed in onDestroy, and those two calls
 * must stay paired.
 */
public class SettingActivity extends OfflineActivity
{
	/**
	 * 对话框，选择头像的途径
	 */
	private final int headDialog = 1;
	/**
	 * 退出对话框
	 */
	private final int logoutDialog = 2;
	/**
	 * 保存头像对话框
	 */
	final int saveHeadDialog = 3;
	/**
	 * 拍摄请求码
	 */
	private final int requestCapture = 1;
	/**
	 * 拍摄传过来的图片地址
	 */
	Uri photoUri;
	/**
	 * 选择请求码
	 */
	final int requestPick = 2;
	/**
	 * 截图请求码
	 */
	private final int requestCrop = 3;
	/**
	 * 用户设置类
	 */
	private AccountManager userSettings;
	/**
	 * 声音checkbox
	 */
	private CheckBox soundCheckBox;
	/**
	 * 震动checkbox
	 */
	private CheckBox vibrateCheckBox;
	/**
	 * 设置头像的ImageView
	 */
	private ImageView headView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		this.setRightVisibility(View.GONE);
		this.setLeftVisibility(View.GONE);
		this.setTitleText("设置");
		userSettings = AppManager.instance.getAccountManager();
		userSettings.addHandler(settingHandler);
		headView = (ImageView) findViewById(R.id.setting_portrait);
		headView.setOnClickListener(this);
		soundCheckBox = (CheckBox) findViewById(R.id.setting_cb_shound);
		vibrateCheckBox = (CheckBox) findViewById(R.id.setting_cb_vibrate);
		findViewById(R.id.setting_card).setOnClickListener(this);
		findViewById(R.id.setting_password).setOnClickListener(this);
		findViewById(R.id.setting_weibo).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_cancel).setOnClickListener(this);
		findViewById(R.id.setting_ll_sound).setOnClickListener(this);
		findViewById(R.id.setting_ll_vibrate).setOnClickListener(this);
		findViewById(R.id.setting_ll_friend).setOnClickListener(this);
		// Called once here so the avatar and toggles match the stored account on first display.
		refreshIfPending();
	}

	@Override
	protected final void refreshIfPending()
	{
		super.refreshIfPending();
		AccountInfo info = userSettings.getAccount();
		// The avatar is loaded only when the account has a portrait id. Otherwise headView keeps its
		// layout image.
		if (info.getPortraitId() != null)
		{
			Bitmap avatar = AvatarCache.loadAvatar(info.getUid());
			headView.setImageBitmap(avatar);
		}
		// The sound box is checked only when getReceiveSoundMode() is 1. The vibrate box is checked only
		// when getVibrateMode() is 1.
		if (info.getReceiveSoundMode() == 1)
			soundCheckBox.setChecked(true);
		else
			soundCheckBox.setChecked(false);
		if (info.getVibrateMode() == 1)
			vibrateCheckBox.setChecked(true);
		else
			vibrateCheckBox.setChecked(false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		userSettings.removeHandler(settingHandler);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog ids 1, 2 and 3 build the avatar-source list, the logout confirmation and the
		// saving-avatar progress dialog. Any other id goes to the superclass.
		if (id == headDialog)
		{
			DialogBuilder builder = new DialogBuilder(this);
			// The choices come from the setting_head_options array and go to a SettingPickListener
			// bound to this activity. A cancel button is added below them.
			return builder.setItemsResId(R.array.setting_head_options, new SettingPickListener(this)).addCancelButton().getDialog();
		}
		else
			if (id == logoutDialog)
			{
				DialogBuilder builder = new DialogBuilder(this);
				builder.setMessage("确认退出?");
				// Only the confirm button gets a listener. The cancel button is given null.
				builder.setPositiveButton("确认", new LogoutListener(this));
				builder.setNegativeButton("取消", null);
				return builder.getDialog();
			}
			else
				if (id == this.saveHeadDialog)
				{
					ProgressDialogBuilder progressBuilder = new ProgressDialogBuilder(this);
					progressBuilder.setMessage("保存头像");
					return progressBuilder.getDialog();
				}
				else
					return super.onCreateDialog(id);
	}

	/**
	 * Creates a timestamp-named .jpg in photo storage and starts the camera with that file as
	 * EXTRA_OUTPUT under request code 1, then returns the file's Uri. If any step throws, for
	 * example when no storage is available, it shows the no-SD-card toast and returns null, and no
	 * camera is started if the throw came first.
	 */
	public final Uri takePhoto()
	{
		// This local hides the photoUri field, which is not changed here. The capture branch of
		// onActivityResult reads the field, so the caller must store the returned Uri there before
		// the camera returns.
		Uri photoUri = null;
		String fileName = TimeFormat.formatTimestamp(System.currentTimeMillis()) + ".jpg";
		try
		{
			StorageManager storageManager = new StorageManager(this);
			storageManager.createFile(FileType.PHOTO, fileName);
			photoUri = Uri.fromFile(storageManager.getCurrentFile());
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, requestCapture);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			showToast("没有SD卡");
			photoUri = null;
		}
		return photoUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == requestCrop)
			{
				// The crop was asked for with return-data set to true, so the cropped bitmap
				// arrives in the data extra rather than as a file.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				String fileName = "head_" + TimeFormat.formatTimestamp(System.currentTimeMillis()) + ".jpg";
				try
				{
					StorageManager storageManager = new StorageManager(this);
					storageManager.createFile(FileType.PHOTO, fileName);
					OutputStream outputStream = new FileOutputStream(storageManager.getCurrentFile());
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.close();
					// If creating or writing the file throws, the trace is printed and neither the
					// upload nor the progress dialog happens.
					this.userSettings.uploadHead(storageManager.getCurrentFile().getAbsolutePath());
					showDialog(saveHeadDialog);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
				if (requestCode == requestCapture || requestCode == requestPick)
				{
					String path = "";
					if (requestCode == requestPick)
					{
						Uri originUri = data.getData();
						String originPath;
						// A file: URI already holds the path. Any other scheme, such as a content:
						// URI from a gallery app, is resolved through AudioHelper.getPicturePath.
						if (originUri.getScheme().equalsIgnoreCase("file"))
						{
							originPath = originUri.getPath();
						}
						else
						{
							originPath = AudioHelper.getPicturePath(this, originUri);
						}
						// A null path means the picked image could not be resolved, so the flow
						// stops with the cannot-load toast.
						if (originPath == null)
						{
							Toast.makeText(SettingActivity.this, "无法加载图片", Toast.LENGTH_LONG).show();
							return;
						}
						// The picked image is copied into the app's own photo storage under a
						// timestamp name, so the crop reads a local copy and not the source file.
						String fileName = TimeFormat.formatTimestamp(System.currentTimeMillis()) + ".jpg";
						try
						{
							StorageManager storageManager = new StorageManager(this);
							storageManager.createFile(FileType.PHOTO, fileName);
							if (StorageManager.copyFile(originPath, storageManager.getCurrentFile().getAbsolutePath()))
							{
								path = storageManager.getCurrentFile().getAbsolutePath();
							}
							else
							{
								Toast.makeText(SettingActivity.this, "无法加载图片", Toast.LENGTH_LONG).show();
								return;
							}
						}
						catch (Exception e)
						{
							// If copying throws, path stays as the empty string and is still
							// passed to CropImage below.
							e.printStackTrace();
						}
					}
					else
					{
						// For a capture, the camera wrote the image directly to the file named by
						// photoUri, so that path is used as it is.
						path = this.photoUri.getPath();
					}
					// Both sources meet here. CropImage gets the file path and is asked for a 1:1
					// crop scaled to 96 by 96 pixels, returned as bitmap data under request code
					// 3. That result comes back into the crop branch of this method.
					Intent intent = new Intent(this, CropImage.class);
					intent.putExtra("image-path", path);
					intent.putExtra("scale", true);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 96);
					intent.putExtra("outputY", 96);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					this.startActivityForResult(intent, requestCrop);
				}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back is handed to the embedding parent activity. This relies on the screen being
		// embedded, since getParent() is null otherwise.
		getParent().onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.setting_portrait:
			// Changing the avatar is refused with the offline toast whenever isOffline() returns
			// true.
			if (isOffline())
			{
				showToast("离线模式下不能修改个人头像");
				return;
			}
			showDialog(headDialog);
			break;
		case R.id.setting_ll_sound:
			// Tapping the row flips the box and then saves its new state through setSound, so the
			// stored setting follows what the box shows.
			this.soundCheckBox.setChecked(soundCheckBox.isChecked() ? false : true);
			this.userSettings.setSound(soundCheckBox.isChecked());
			break;
		case R.id.setting_ll_vibrate:
			// Same toggle-then-save order as the sound row, stored through setVibrate.
			this.vibrateCheckBox.setChecked(vibrateCheckBox.isChecked() ? false : true);
			this.userSettings.setVibrate(vibrateCheckBox.isChecked());
			break;
		case R.id.setting_card:
			Intent infoIntent = new Intent(SettingActivity.this, SettingCardActivity.class);
			startActivity(infoIntent);
			break;
		case R.id.setting_password:
			Intent pwdIntent = new Intent(SettingActivity.this, SettingPasswordActivity.class);
			startActivity(pwdIntent);
			break;
		case R.id.setting_ll_friend:
			Intent friendIntent = new Intent(SettingActivity.this, UploadAddressActivity.class);
			startActivity(friendIntent);
			break;
		case R.id.setting_weibo:
			Intent weiboIntent = new Intent(SettingActivity.this, SettingWeiboActivity.class);
			startActivity(weiboIntent);
			break;
		case R.id.setting_about:
			Intent aboutIntent = new Intent(SettingActivity.this, SettingAboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.setting_cancel:
			// Only opens the confirmation dialog. The logout itself is left to the LogoutListener
			// on its confirm button.
			showDialog(logoutDialog);
			break;
		}
	}

	/**
	 * Field initialisers run before onCreate, so settingHandler is set when it is registered there.
	 */
	private Handler settingHandler = new SettingHandler(this);
}
