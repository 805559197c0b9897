// Stand-in for the video player library (com.jzvd), written from its callers in this tree:
// the media engine on android.media.MediaPlayer. Every failure (bad address, unreachable file,
// a call in the wrong state) ends in the player's error state instead of an exception.
package com.jzvd;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class JZMediaSystem extends JZMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;

    public JZMediaSystem(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(String.valueOf(jzvd.jzDataSource.getCurrentUrl()));
            player.prepareAsync();
        } catch (Exception e) {
            // reported after the caller has entered the preparing state
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer == player) {
                        jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        prepared = true;
        jzvd.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        jzvd.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            jzvd.onError(what, extra);
        }
        return true;
    }

    @Override
    public void start() {
        try {
            if (prepared) mediaPlayer.start();
        } catch (IllegalStateException e) {
            jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void pause() {
        try {
            if (prepared) mediaPlayer.pause();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long time) {
        try {
            if (prepared) mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void release() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            // -1 for a live stream
            return prepared ? Math.max(mediaPlayer.getDuration(), 0) : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        try {
            if (mediaPlayer != null) mediaPlayer.setSurface(surface);
        } catch (RuntimeException ignored) {
        }
    }
}
