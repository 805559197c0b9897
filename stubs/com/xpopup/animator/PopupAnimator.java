package com.xpopup.animator;

import android.view.View;

/**
 * Part of the XPopup stand-in (written from this project's callers): the popup's show animation,
 * a fade in of the popup content.
 */
public class PopupAnimator {
    protected final View target;
    protected final int duration;

    public PopupAnimator(View target, int duration) {
        this.target = target;
        this.duration = duration;
    }

    public void initAnimator() {
        target.setAlpha(0f);
    }

    public void animateShow() {
        target.animate().alpha(1f).setDuration(duration).start();
    }
}
