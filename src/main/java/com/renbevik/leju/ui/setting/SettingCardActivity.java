/*
 * Profile card editor that shows the avatar, the account username and an editable name capped at
 * 16 characters, and saves changes through the shared account manager. headPath starts as photoDir
 * plus the portrait id. Picking or capturing an image leads through CropImage to a cropped JPEG
 * whose path replaces headPath. On save, headPath is compared with its starting value to choose
 * between updateAccount and uploadPortrait. A SettingCardHandler is added to the account manager
 * in onCreate and removed in onDestroy.
 */
package com.renbevik.leju.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.cropimage.CropImage;
import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.util.AudioHelper;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.util.TimeFormat;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.helper.AvatarCache;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SettingCardActivity extends CustomActivity
{
	/**
	 * 编辑姓名框
	 */
	private EditText nameEditText;
	/**
	 * 显示手机号码的TextView
	 */
	private TextView numberTextView;
	/**
	 * 设置头像的ImageView
	 */
	private ImageView headView;
	/**
	 * 头像路径
	 */
	private String headPath;
	/**
	 * 用户设置类
	 */
	private AccountManager userSettings;
	/**
	 * 拍摄请求码
	 */
	private final int requestCapture = 1;
	/**
	 * 选择请求码
	 */
	final int requestPick = 2;
	/**
	 * 截图请求码
	 */
	private final int requestCrop = 3;
	/**
	 * 拍摄传过来的图片地址
	 */
	Uri photoUri;

	/**
	 * Account snapshot taken in refreshIfPending. onRightClick rebuilds the original avatar path
	 * from its portrait id, so it must be set before any save.
	 */
	private AccountInfo userInfo;
	
	/**
	 * 保存等待进度对话框
	 */
	final int savingDialog = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_card);
		userSettings = AppManager.instance.getAccountManager();
		// handler is a field initialiser at the end of the class, so it is already built when it
		// is registered here.
		userSettings.addHandler(handler);
		// Keeps the soft keyboard hidden when the screen opens, even though the name box can be
		// edited.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		numberTextView = (TextView) findViewById(R.id.setting_card_tv_num);
		headView = (ImageView) findViewById(R.id.setting_card_iv_head);
		nameEditText = (EditText) findViewById(R.id.setting_card_et_name);
		// The name is capped at 16 characters, and the toast message names the cap.
		nameEditText.setFilters(new InputFilter[] { new MaxLengthToastFilter(this, 16, "长度不能超过16") });
		this.setLeftButtonText(R.string.back);
		this.setRightButtonText(R.string.save);
		findViewById(R.id.setting_card_ll_head).setOnClickListener(this);
		refreshIfPending();
	}

	@Override
	protected final void refreshIfPending()
	{
		super.refreshIfPending();

		userInfo = userSettings.getAccount();

		// For portrait id abc this gives photoDir + "/" + "abc", and onRightClick treats that
		// exact value as an unchanged avatar. A null id appends the text null, and that value
		// still matches the same comparison.
		headPath = StorageManager.photoDir + File.separator + userInfo.getPortraitId();
		// The avatar is loaded by uid whether or not a portrait id is set.
		Bitmap avatar = AvatarCache.loadAvatar(userInfo.getUid());
		headView.setImageBitmap(avatar);

		// The name box is filled from getName(). A null value shows an empty box, and the
		// cursor then goes to the end.
		String name = userInfo.getName();
		if (name != null)
		{
			nameEditText.setText(name);
		}
		else
		{
			nameEditText.setText("");
		}
		nameEditText.setSelection(nameEditText.length());
		numberTextView.setText(userInfo.getUsername());
	}

	@Override
	protected final void onLeftClick()
	{
		super.onLeftClick();
		this.finish();
	}

	@Override
	protected final void onRightClick()
	{
		super.onRightClick();
		// Saving is refused with the offline toast whenever isOffline() returns true.
		if (isOffline())
		{
			showToast("离线模式下不能修改个人信息");
			return;
		}
		// Trimming before the check refuses names made only of spaces. The untrimmed text is what
		// gets saved below.
		if (StringUtils.isEmpty(nameEditText.getText().toString().trim()))
		{
			showToast("姓名不能为空");
			return;
		}
		showDialog(savingDialog);
		// If headPath is still photoDir/portrait id, only the name and portrait id are updated. If it
		// points at a cropped file, the portrait is uploaded together with the name.
		if (headPath.compareTo(StorageManager.photoDir + File.separator + userInfo.getPortraitId()) == 0)
		{
			this.userSettings.updateAccount(nameEditText.getText().toString(), userInfo.getPortraitId());
		}
		else
		{
			// uploadPortrait receives the cropped file path set in onActivityResult, together with
			// the name.
			this.userSettings.uploadPortrait(headPath, nameEditText.getText().toString());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		userSettings.removeHandler(handler);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only id 1 builds a dialog here, and every other id goes to the superclass. savingDialog
		// can be a case label because it is final and initialised with a literal, which makes it a
		// compile-time constant.
		switch (id)
		{
		case savingDialog:
			ProgressDialogBuilder progressBuilder = new ProgressDialogBuilder(this);
			progressBuilder.setMessage("正在保存");
			return progressBuilder.getDialog();
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Same camera start as in the other settings screen. On failure it only prints the trace and
	 * returns null, with no toast.
	 */
	public final Uri takePhoto()
	{
		// This local hides the photoUri field. The capture branch below reads the field, so the
		// caller must store the returned Uri there.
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
			photoUri = null;
		}
		return photoUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == requestCrop)
			{
				// The crop was requested with return-data set to true, so the bitmap arrives in
				// the data extra.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				String fileName = "head_" + TimeFormat.formatTimestamp(System.currentTimeMillis()) + ".jpg";
				try
				{
					StorageManager storageManager = new StorageManager(this);
					storageManager.createFile(FileType.PHOTO, fileName);
					OutputStream outputStream = new FileOutputStream(storageManager.getCurrentFile());
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.close();
					// Storing the new file path makes headPath differ from its starting value,
					// which switches the next save to uploadPortrait. If writing throws before
					// this line, headPath keeps its old value.
					headPath = storageManager.getCurrentFile().getAbsolutePath();
					// The preview is decoded back from the written file, so it shows the JPEG that
					// will be uploaded.
					headView.setImageBitmap(BitmapFactory.decodeFile(storageManager.getCurrentFile().getAbsolutePath()));
					this.setRightEnabled(true);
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
						// A file: URI already holds the path. Other schemes are resolved through
						// AudioHelper.getPicturePath, and a null result stops the flow with the
						// cannot-load toast.
						if (originUri.getScheme().equalsIgnoreCase("file"))
						{
							originPath = originUri.getPath();
						}
						else
						{
							originPath = AudioHelper.getPicturePath(this, originUri);
						}
						if (originPath == null)
						{
							Toast.makeText(SettingCardActivity.this, "无法加载图片", Toast.LENGTH_LONG).show();
							return;
						}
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
								Toast.makeText(SettingCardActivity.this, "无法加载图片", Toast.LENGTH_LONG).show();
								return;
							}
						}
						catch (Exception e)
						{
							// If copying throws, path stays as the empty string and is still
							// passed to CropImage.
							e.printStackTrace();
						}
					}
					else
					{
						// The camera wrote straight to the file named by the photoUri field, so
						// that path goes to the crop.
						path = this.photoUri.getPath();
					}
					// Requests a 1:1 crop scaled to 96 by 96 pixels, returned as bitmap data under
					// request code 3, which comes back into the crop branch above.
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
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.setting_card_ll_head:
			// Changing the avatar is refused with the offline toast whenever isOffline() returns
			// true.
			if (isOffline())
			{
				showToast("离线模式下不能修改个人头像");
				return;
			}
			DialogBuilder builder = new DialogBuilder(this);
			// The source list is built and shown again on each tap, not through onCreateDialog.
			// The choice goes to a SettingCardPickListener bound to this activity.
			builder.setItemsResId(R.array.setting_head_options, new SettingCardPickListener(this)).addCancelButton().show();
			break;
		}
	}

	/**
	 * Built before onCreate runs, because field initialisers run at construction, so the
	 * registration in onCreate never sees null.
	 */
	private Handler handler = new SettingCardHandler(this);
}
