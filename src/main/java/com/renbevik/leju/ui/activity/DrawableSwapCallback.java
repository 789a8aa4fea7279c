/*
 * Runs when voice playback completes: it stops the owning adapter's shared voiceAnimation, puts
 * the stored placeholder drawable back on the image view, and only then calls the adapter's
 * onPlaybackFinished.
 */
package com.renbevik.leju.ui.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renbevik.leju.util.CompletionCallback;

/**
 * 语音播放结束后停止动画并恢复图标
 */
final class DrawableSwapCallback implements CompletionCallback {
    private final ImageView imageView;
    private final Drawable placeholder;
    private ChatMessageAdapter owner;

    DrawableSwapCallback(ChatMessageAdapter owner, ImageView imageView, Drawable placeholder) {
        this.owner = owner;
        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    @Override
    public final void onComplete() {
        owner.voiceAnimation.stop();
        imageView.setImageDrawable(placeholder);
        owner.onPlaybackFinished();
    }
}
