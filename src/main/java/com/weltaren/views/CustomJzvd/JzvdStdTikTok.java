/*
 * A JzvdStd player that hides its own top bar, bottom bar and bottom progress, and forwards state
 * changes, progress, resets and screen switches to a VideoFunctionListener. Each override calls
 * the player's version first, so the listener sees the player already in its new state. With no
 * listener set, it behaves like JzvdStd with those bars hidden.
 */
package com.weltaren.views.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;
import com.weltaren.interfaces.VideoFunctionListener;

/**
 * The swipe feed's player. Each state change is handled by the player first and then passed to
 * the VideoFunctionListener, which drives the item's own seek bar and time labels.
 */
public class JzvdStdTikTok extends JzvdStd {
    /**
     * Set through setVideoFunctionListener. While it is null, nothing is forwarded.
     */
    VideoFunctionListener videoFunctionListener;

    public JzvdStdTikTok(Context context) {
        super(context);
    }

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every visibility update from the player passes through here, so the three bars stay GONE
     * whatever state asks for them.
     */
    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int posterImg, int bottomPro, int retryLayout) {
        // The item shows its own title, times and seek bar, so the player's bars stay hidden.
        super.setAllControlsVisiblity(View.GONE, View.GONE, startBtn, loadingPro, posterImg, View.GONE, retryLayout);
    }

    public void setVideoFunctionListener(VideoFunctionListener videoFunctionListener) {
        this.videoFunctionListener = videoFunctionListener;
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        if (videoFunctionListener != null) {
            videoFunctionListener.onStateNormal();
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (videoFunctionListener != null) {
            videoFunctionListener.onStatePreparing();
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (videoFunctionListener != null) {
            videoFunctionListener.onStatePlaying();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (videoFunctionListener != null) {
            videoFunctionListener.onStatePause();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (videoFunctionListener != null) {
            videoFunctionListener.onStateAutoComplete();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // progress is the percentage the player computes from position and duration; for example,
        // 30000 of 120000 gives 25.
        super.onProgress(progress, position, duration);
        if (videoFunctionListener != null) {
            videoFunctionListener.progress(progress, position, duration);
        }
    }

    @Override
    public void resetProgressAndTime() {
        // Forwarded so the listener can clear its own seek bar and time labels along with the
        // player's.
        super.resetProgressAndTime();
        if (videoFunctionListener != null) {
            videoFunctionListener.resetProgressAndTime();
        }
    }

    @Override
    public void gotoScreenFullscreen() {
        // Forwarded after the player has switched, so the listener can adjust its views for
        // fullscreen.
        super.gotoScreenFullscreen();
        if (videoFunctionListener != null) {
            videoFunctionListener.gotoScreenFullscreen();
        }
    }

    @Override
    public void gotoScreenNormal() {
        super.gotoScreenNormal();
        if (videoFunctionListener != null) {
            videoFunctionListener.gotoScreenNormal();
        }
    }
}
