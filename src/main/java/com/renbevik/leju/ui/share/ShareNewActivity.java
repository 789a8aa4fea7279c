/*
 * Composes a new share from text and an optional image, and keeps an unsent draft through
 * ObjectStore. onCreate restores a saved draft into the editor and the image button. onDestroy
 * saves the current text and image path while saveDraft is true, and otherwise saves a null draft.
 * The right button checks the input, builds a ShareInfo, shows progress dialog 1, then uploads the
 * image or creates the share directly, and may also post to Weibo. Images come from the camera or
 * the gallery; onActivityResult sets imagePath and shows a thumbnail on imageButton.
 */
package com.renbevik.leju.ui.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.share.ObjectStore;
import com.renbevik.leju.share.ShareInfo;
import com.renbevik.leju.share.ShareManager;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;
import com.renbevik.leju.ui.setting.SettingWeiboActivity;
import com.renbevik.leju.ui.setting.weibo.SendWeiboTask;
import com.renbevik.leju.util.AudioHelper;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.util.TimeFormat;

public class ShareNewActivity extends CustomActivity {
	private EditText contentEdit;
	private ShareManager shareManager;
	private AccountManager accountManager;

	public Button imageButton;

	private CheckBox weiboCheckBox;
	private AccountInfo userInfo;

	/**
	 * These codes tie startActivityForResult in takePhoto and pickImage to the branches of
	 * onActivityResult.
	 */
	private final int captureRequestCode = 1;
	private final int pickRequestCode = 2;
	private final int optionFirstCode = 1;
	private final int optionSecondCode = 2;

	// 拍照的目标URI 或者 选择的pickImage
	Uri imageUri;
	// 图片path
	String imagePath;

	/**
	 * Added to shareManager in onCreate and removed in onDestroy.
	 */
	private Handler handler = new ShareNewHandler(this);

	/**
	 * Checked only in onDestroy: true saves the current text and image as the draft, and false
	 * saves a null draft.
	 */
	boolean saveDraft = true;
	
	@Override
	protected final void onLeftClick() {

		boolean result;
		// For example, text of "  " with no image gives false, so the screen closes without
		// asking. Any chosen image forces true, and draft dialog 2 is shown.
		result = contentEdit.getText().toString().trim().length() != 0;
		result = imagePath == null ? result : true;

		if (result) {
			showDialog(2);
		} else {
			finish();
		}
	}

	@Override
	protected final void onRightClick() {
		String content = contentEdit.getText().toString();

		// Whitespace-only text counts as empty, but an image alone is enough to send.
		if (content.trim().length() == 0 && imagePath == null) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		ShareInfo share = new ShareInfo();
		share.setShareId(AppManager.instance.getAccountManager().getAccount().getUid());
		// An image-only share is sent with the fixed text "分享图片". Other text is sent untrimmed.
		share.setContent(content.trim().length() == 0 ? "分享图片" : content);

		// The offline check comes after the share is built but before the progress dialog, so
		// going offline leaves only a toast.
		if (isOffline()) {
			showToast("离线不能发送");
			return;
		}
		showDialog(1);

		String uploadPath = null;
		if (imagePath != null) {
			// saveShareImage produces the upload path. The same path goes to SendWeiboTask, which
			// receives null when there is no image.
			uploadPath = ImageUtils.saveShareImage(imagePath);
			shareManager.uploadShareImage(uploadPath, share);
		} else {
			shareManager.createShare(share);
		}

		// Weibo posting needs both a non-null account Weibo token and the box checked.
		if (accountManager.getAccount().getWeiboToken() != null) {
			if (weiboCheckBox.isChecked()) {
				new SendWeiboTask(this, share, uploadPath).execute();
			}
		} else {
			Logger.info("weibo.token is null");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			ProgressDialogBuilder builder = new ProgressDialogBuilder(this);
			builder.setMessage("正在发布...");
			dialog = builder.getDialog();
			break;
		case 2:
			dialog = new DialogBuilder(this).setMessage("是否保存草稿?")
					.setPositiveButton("确认", new ShareNewConfirmListener(this))
					.setNegativeButton("取消", new ShareNewCancelListener(this)).getDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The handler is removed before the draft is written, so no reply reaches this screen
		// during teardown.
		shareManager.removeHandler(handler);

		if (saveDraft) {
			String content = contentEdit.getText().toString();
			ShareInfo share=new ShareInfo();
			share.setContent(content);
			share.setDescription(imagePath);
			ObjectStore.saveShare(share);
		} else {
			ObjectStore.saveShare((ShareInfo) null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_new);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setLeftButtonText(R.string.back);
		setRightButtonText(R.string.finish);

		contentEdit = (EditText) findViewById(R.id.newshare_et);
		// Input is capped at 140 characters, and the filter shows the given toast when text goes
		// past the cap.
		contentEdit.setFilters(new InputFilter[]{new MaxLengthToastFilter(this, 140, "分享不能超过140字")});

		View weiboButton = findViewById(R.id.oauth_weibo_ll);
		weiboButton.setOnClickListener(this);
		weiboCheckBox = (CheckBox) findViewById(R.id.weibo_cb);

		findViewById(R.id.share_image).setOnClickListener(this);

		accountManager = AppManager.instance.getAccountManager();
		shareManager = AppManager.instance.getShareManager();
		shareManager.addHandler(handler);

		imageButton = (Button) findViewById(R.id.share_image);

		userInfo = accountManager.getAccount();

		// The checkbox is preset only when a Weibo token exists. Sync 1 means checked.
		if (!StringUtils.isEmpty(userInfo.getWeiboToken())) {
			weiboCheckBox.setChecked(userInfo.getWeiboSync() == 1 ? true
					: false);
		}

		ShareInfo draft = ObjectStore.loadShare();
		if (draft != null) {
			contentEdit.setText(draft.getContent());
			// In a draft, the description field holds the local image path, matching what
			// onDestroy stores.
			imagePath = draft.getDescription();

			if (imagePath != null) {
				Drawable d = new BitmapDrawable(
						ImageUtils.getCachedThumbnail(imagePath));
				imageButton.setBackgroundDrawable(d);
				imageButton.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.oauth_weibo_ll:
			// Without a Weibo token, a tap opens the weibo settings instead of toggling the box.
			if (StringUtils.isEmpty(userInfo.getWeiboToken())) {
				Intent intent = new Intent(this, SettingWeiboActivity.class);
				intent.putExtra("fromActivity", 0);
				startActivity(intent);
				break;
			} else {
				weiboCheckBox.setChecked(weiboCheckBox.isChecked() ? false
						: true);
			}
			break;
		case R.id.share_image:
			 // Before an image is chosen, the setting_head_options menu is offered. Once one is
			 // set, pick_photo_options is offered instead.
			 if (imagePath == null) {
			 new DialogBuilder(this).setItemsResId(R.array.setting_head_options,
			 new ShareNewPickListener(this))
			 .addCancelButton().show();
			 } else {
			 new DialogBuilder(this).setItemsResId(R.array.pick_photo_options,
			 new ShareNewPhotoDialogListener(this)).addCancelButton().show();
			 }
			break;
		default:
			break;
		}
	}

	/**
	 * 拍摄一张图片
	 */
	public final Uri takePhoto() {
		// The file name is the current time formatted by TimeFormat, plus ".jpg". If creating the
		// file or starting the camera throws, the method returns null. takePhoto does not set
		// imageUri itself, although onActivityResult reads the capture's path from imageUri.
		String picName = TimeFormat
				.formatTimestamp(System.currentTimeMillis()) + ".jpg";

		Uri photoUri = null;

		try {
			StorageManager storageManager = new StorageManager(this);
			storageManager.createFile(FileType.IMAGE, picName);

			photoUri = Uri.fromFile(storageManager.getCurrentFile());

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, captureRequestCode);

		} catch (Exception e) {
			e.printStackTrace();
			photoUri = null;
		}

		return photoUri;
	}

	public final void pickImage() {
		// The result comes back to onActivityResult with pickRequestCode.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, pickRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and unknown request codes leave imagePath and the button unchanged.
		if (resultCode != RESULT_OK || (requestCode != captureRequestCode && requestCode != pickRequestCode)) {
			return;
		}

		// If a capture arrives with imageUri null, imagePath becomes "" rather than null.
		String filePath = "";
		if (requestCode == pickRequestCode) {
			Uri uri = data.getData();

			String path = null;

			// A file URI gives its path directly. Any other scheme is resolved to a file path
			// through AudioHelper.getPicturePath.
			if (uri.getScheme().equalsIgnoreCase("file")) {
				path = uri.getPath();
			} else {
				path = AudioHelper.getPicturePath(this, uri);
			}

			if (path == null) {
				Toast.makeText(this, "无法加载图片", Toast.LENGTH_LONG).show();
				return;
			}
			String picName = TimeFormat.formatTimestamp(System.currentTimeMillis())
					+ ".jpg";
			try {
				StorageManager storageManager = new StorageManager(this);
				storageManager.createFile(FileType.IMAGE, picName);

				// The picked file is copied into a new timestamped app file, so imagePath and the
				// saved draft point at the copy, not the gallery original.
				if (!StorageManager.copyFile(path, storageManager.getCurrentFile().getAbsolutePath())) {
					Toast.makeText(this, "无法加载图片", Toast.LENGTH_LONG).show();
					return;
				}

				filePath = storageManager.getCurrentFile().getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "无法加载图片", Toast.LENGTH_LONG).show();
				return;
			}
		} else if (imageUri != null) {
			filePath = imageUri.getPath();
		}

		this.imagePath = filePath;

		// The thumbnail becomes the button background, and the button text is cleared so it does
		// not cover the image.
		Drawable d = new BitmapDrawable(ImageUtils.getCachedThumbnail(filePath));
		imageButton.setBackgroundDrawable(d);
		imageButton.setText("");
	}
	@Override
	public void onBackPressed() {
		// Back follows the same path as the left button, so unsaved input prompts the draft
		// dialog.
		onLeftClick();
	}
}
