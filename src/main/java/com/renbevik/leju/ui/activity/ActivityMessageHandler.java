/*
 * Dispatches Handler messages for the activity chat screen by their what code. Depending on the
 * code it rebinds the activity details, reloads the chat list, shows a toast, plays sound and
 * vibration and may post a notification, or updates one chat row found by its view tag. Every
 * branch reaches the screen through the ActivityContentActivity passed to the constructor, reading
 * its activityInfo and chatList fields and calling its bind and refresh methods. A Handler built
 * this way delivers to the looper of the thread that creates it, so that thread has to be the one
 * that owns those views.
 */
package com.renbevik.leju.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.ui.helper.SmsNotifier;
import com.renbevik.leju.ui.setting.SettingPrefs;

final class ActivityMessageHandler extends Handler {
    private ActivityContentActivity activity;

    ActivityMessageHandler(ActivityContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 110:
                // The activity is rebound first and onJoinSucceeded runs after it, so the join
                // step sees the rebound state.
                this.activity.bindActivity();
                this.activity.onJoinSucceeded();
                break;
            case 111:// 参加活动失败
                Toast.makeText(this.activity, "参加活动失败", Toast.LENGTH_SHORT).show();
                break;
            case 112:// 参加活动超时
                Toast.makeText(this.activity, "参加活动超时", Toast.LENGTH_SHORT).show();
                break;
            case 116:// 已发出邀请
                this.activity.showToast("已发出邀请");
                break;
            case 117:// 邀请失败
                this.activity.showToast("邀请失败");
                break;
            case 118:// 邀请超时
                this.activity.showToast("邀请超时");
                break;
            case 169:
                // 新消息通知
                Logger.debug("new message notify");
                // obj must be the String id of the activity that received the message. Any other
                // type throws ClassCastException, and null makes gid.equals below throw
                // NullPointerException.
                final String gid = (String) msg.obj;
                Logger.debug("notify  " + gid);
                Logger.debug("account " + this.activity.activityInfo.getActivityId());

                // Sound and vibration play only while this screen reports itself visible, whatever
                // activity the message belongs to.
                if (this.activity.isVisible()) {
                    Logger.debug("iscurrent");

                    SmsNotifier.playReceiveSound();
                    SmsNotifier.vibrateIfEnabled();
                }

                // Other activities get a notification here, but the one on screen does not.
                if (!gid.equals(this.activity.activityInfo.getActivityId()) && SettingPrefs.shouldNotify(gid)) {
                    AppManager.instance.getMessageManager().showNotification(gid);
                }
                break;
            // Each of these codes only rebinds the activity view and ignores msg.obj.
            case 34:
            case 79:
            case 97:
            case 139:
            case 142:
                this.activity.bindActivity();
                break;
            // These codes, like 75 below, only reload the chat list.
            case 72:
            case 73:
            case 74:
                this.activity.refreshChatList();
                break;
            case 101:
                Object newTopic = msg.obj;
                // Only a non-null String id equal to the shown activity's id triggers a rebind;
                // compareTo(...) == 0 here behaves like equals.
                if (newTopic != null) {
                    String id = (String) newTopic;
                    if (id.compareTo(this.activity.activityInfo.getActivityId()) == 0) {
                        this.activity.bindActivity();
                    }
                }
                break;
            case 75:
                this.activity.refreshChatList();
                break;
            case 162:
                String imageId = (String) msg.obj;

                // Chat rows are looked up by a tag equal to the image id. A row that is not
                // currently among the list's views gives null and is skipped.
                View v = this.activity.chatList.findViewWithTag(imageId);
                if (v != null) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.activity_chatting_image);
                    if (imageView != null) {
                        imageView.setImageBitmap(ImageUtils
                                .getCachedImage(imageId));
                    }
                }

                break;
            case 201:
                // obj is an array of a row tag and an Integer divided by 1000 into whole seconds.
                // For example, 4500 shows as 4″, because integer division drops the fraction.
                Object[] arr = (Object[]) msg.obj;

                View v2 = this.activity.chatList.findViewWithTag(arr[0]);
                if (v2 != null) {
                    TextView durationText = (TextView) v2
                            .findViewById(R.id.activity_chatting_tv_content);
                    if (durationText != null) {
                        durationText.setText(new StringBuilder().append(
                                ((Integer) arr[1]) / 1000)
                                .append("″").toString());
                    }
                }
                break;
            default:
                break;
        }
    }
}
