package com.weltaren.interfaces;

/**
 * Player events passed on by JzvdStdTikTok, each after the player has handled it.
 */
public interface VideoFunctionListener {
    void gotoScreenFullscreen();

    void gotoScreenNormal();

    void onStateNormal();

    void onStatePreparing();

    void onStatePlaying();

    void onStatePause();

    void onStateAutoComplete();

    /**
     * @param progress        percent played, 0..100
     * @param currentPosition ms
     * @param duration        ms
     */
    void progress(int progress, long currentPosition, long duration);

    void resetProgressAndTime();
}
