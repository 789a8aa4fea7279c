/*
 * Opens ImageViewActivity for the image id stored as the clicked view's tag, passing it as the
 * "imageId" extra. A null tag, or one whose string form is empty, does nothing. Any exception
 * while reading the tag or starting the activity is printed, and a short toast is shown instead.
 */
package com.renbevik.leju.ui.share;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renbevik.leju.util.StringUtils;

public final class ImageClickListener implements View.OnClickListener {

    public ImageClickListener() {
    }

    @Override
    public final void onClick(View view) {
        try {
            Object obj = view.getTag();
            if (obj != null) {
                String s = obj.toString();
                if (!StringUtils.isEmpty(s)) {
                    Intent intent = new Intent(view.getContext(), ImageViewActivity.class);
                    intent.putExtra("imageId", s);
                    view.getContext().startActivity(intent);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(view.getContext(), "\u67E5\u770B\u56FE\u7247\u5931\u8D25", Toast.LENGTH_SHORT).show();
        }
    }
}
