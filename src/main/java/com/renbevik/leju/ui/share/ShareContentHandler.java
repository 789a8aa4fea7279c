/*
 * Dispatches the messages sent to ShareContentActivity by their what code. Many codes only call
 * refreshIfPending. Others update the like state and count, request the share or its comment list,
 * swap in a downloaded image for a tagged view, hide the list footer, or apply a comment deletion
 * to the shown count. Codes not listed reach default and are ignored. The handler reads and writes
 * the activity's fields directly (likeView, share, shareId, commentList, footerView,
 * commentAmountView), so those must be set before such messages arrive.
 */
package com.renbevik.leju.ui.share;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.share.ShareInfo;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.helper.ImageUtils;

import java.io.File;

final class ShareContentHandler extends Handler 
{
    private ShareContentActivity activity;
    
    ShareContentHandler(ShareContentActivity shareContentActivity)
    {
        activity = shareContentActivity;
    }
    
    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            default:
                break;

            // These two codes share one branch; like the next few cases, they only trigger
            // refreshIfPending.
            case 129:
            case 88:
                activity.refreshIfPending();
                break;

            case 163:
                activity.refreshIfPending();
                break;

            case 34:
                activity.refreshIfPending();
                break;

            case 139:
                activity.refreshIfPending();
                break;

            case 91:
                activity.showToast("喜欢分享成功");
                // The like view is disabled so the share cannot be liked twice from this screen.
                if (activity.likeView.isEnabled())
                    activity.likeView.setEnabled(false);
                activity.refreshIfPending();
                ((TextView)activity.findViewById(R.id.share_like_amount)).setText(String.valueOf(1 + activity.share.getCount()));
                break;

            case 92:
                activity.showToast("喜欢分享失败");
                break;

            case 93:
                activity.showToast("喜欢分享超时");
                break;

            case 119:
                // The request uses the activity's current shareId.
                activity.shareService.getShare(activity.shareId);
                break;

            case 123:
                // obj must be a two-element String array of a share id and a decimal comment
                // count. parseInt throws on a non-numeric count, and the count is passed as the
                // last argument of queryShareCommentList, after the fixed values 1 and 0L.
                String shareAndCount[] = (String[])msg.obj;
                if (shareAndCount != null)
                {
                    String shareId = shareAndCount[0];
                    int commentCount = Integer.parseInt(shareAndCount[1]);
                    AppManager.instance.getShareManager().queryShareCommentList(shareId, 1, 0L, commentCount);
                }
                break;
                
            case 162:
                String thumb = (String)msg.obj;
                // Looks up the view inside commentList whose tag equals the message string;
                // CommentCursorAdapter tags avatar views with the commenter uid. When no visible
                // row has that tag, nothing is changed. Otherwise the image is decoded from
                // imageDir, a separator and the string.
                ImageView avatarView = (ImageView)activity.commentList.findViewWithTag(thumb);
                if (avatarView != null)
                    avatarView.setImageBitmap(ImageUtils.decodeCardBitmap((new StringBuilder(String.valueOf(StorageManager.imageDir))).append(File.separator).append(thumb).toString()));
                break;
               
            case 155:
                activity.showToast("您已喜欢该分享");
                if (activity.likeView.isEnabled())
                	activity.likeView.setEnabled(false);
                break;
                
            case 142:
                activity.refreshIfPending();
                break;

            case 184:
            {
                ShareInfo share = (ShareInfo)msg.obj;                    
                // A null ShareInfo means the share is gone. A share whose getThumbUrl differs from
                // activity.shareId is ignored, since getThumbUrl is the value used as the share
                // id, as in ShareListAdapter.
                if (share == null)
                {
                    activity.showToast("该分享已经被删除");
                } 
                else if (share.getThumbUrl().compareTo(activity.shareId) == 0)
                {
                    // initList runs before refreshIfPending, so the refresh sees the new share.
                    activity.initList(share);
                    activity.refreshIfPending();
                }
                break;
            }

            case 177:
                activity.footerView.setVisibility(View.GONE);
                break;

            case 148:
            {
                // The toast and refresh happen for every deletion, even for one on another share.
                Toast.makeText(activity, "删除评论成功", Toast.LENGTH_SHORT).show();
                activity.refreshIfPending();                    
                String shareId = (String)msg.obj;
                // getStatus holds the comment count, the same value ShareListAdapter shows as
                // comment amount. For the displayed share it drops by one, for example from 3 to
                // 2.
                if (shareId != null && shareId.compareTo(activity.share.getThumbUrl()) == 0)
                {
                    ShareInfo shareObject = activity.share;
                    shareObject.setStatus(shareObject.getStatus() - 1);
                    activity.commentAmountView.setText(Integer.toString(activity.share.getStatus()));
                }
                break;
            }
        }
    }

}
