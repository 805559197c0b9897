// Stand-in for the video player library (com.jzvd), written from its callers in this tree:
// what a player needs from a media engine. Callbacks go back to the player on the main thread.
package com.jzvd;

import android.view.Surface;

public abstract class JZMediaInterface {
    protected final Jzvd jzvd;

    protected JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    /** Opens the player's current url and prepares it without blocking; ends in onPrepared or onError. */
    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setSurface(Surface surface);
}
