// Stand-in for the video player library (com.jzvd), written from its callers in this tree:
// a player view on JZMediaSystem (android.media.MediaPlayer) with a start/pause button, time
// labels, a fullscreen toggle, and state hooks that subclasses override. One player plays at a
// time (CURRENT_JZVD).
package com.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.R;

public abstract class Jzvd extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {
    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;

    public static final int STATE_IDLE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_AUTO_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    private static final long PROGRESS_INTERVAL = 300;

    /** The player that owns the media engine; null when none does. */
    public static Jzvd CURRENT_JZVD;
    /** The orientation fullscreen asks the activity for. */
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /** Set when goOnPlayOnPause paused a playing video, so that goOnPlayOnResume resumes only that. */
    private static boolean pausedByLifecycle;

    public int state = STATE_IDLE;
    public int screen = SCREEN_NORMAL;
    public JZDataSource jzDataSource;
    public JZMediaInterface mediaInterface;
    public ImageView startButton;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    protected TextView hintTextView;
    protected TextView fullscreenButton;
    protected TextureView textureView;
    private Surface surface;

    // where the view sat before it went fullscreen
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalLayoutParams;
    private View placeholder;
    private int normalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) return;
            long position = mediaInterface.getCurrentPosition();
            long duration = getDuration();
            int percent = duration > 0 ? (int) (position * 100 / duration) : 0;
            onProgress(percent, position, duration);
            progressHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        textureView = findViewById(R.id.jz_texture);
        startButton = findViewById(R.id.jz_start);
        currentTimeTextView = findViewById(R.id.jz_current);
        totalTimeTextView = findViewById(R.id.jz_total);
        hintTextView = findViewById(R.id.jz_hint);
        fullscreenButton = findViewById(R.id.jz_fullscreen);
        textureView.setSurfaceTextureListener(this);
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
    }

    /** Shows the poster and the start button for this address; playback waits for startVideo. */
    public void setUp(String url, String title, int screen) {
        if (this == CURRENT_JZVD) {
            releaseAllVideos();
        }
        jzDataSource = new JZDataSource(url, title);
        this.screen = screen;
        onStateNormal();
    }

    /** Stops any other player, prepares this one's address without blocking, then plays. */
    public void startVideo() {
        if (jzDataSource == null) return;
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            releaseAllVideos();
        }
        if (mediaInterface != null) {
            mediaInterface.release();
        }
        CURRENT_JZVD = this;
        mediaInterface = new JZMediaSystem(this);
        mediaInterface.setSurface(surface);
        onStatePreparing();
        mediaInterface.prepare();
    }

    /** Nothing in this app preloads, so this prepares and plays like startVideo. */
    public void startVideoAfterPreloading() {
        startVideo();
    }

    public long getDuration() {
        return mediaInterface == null ? 0 : mediaInterface.getDuration();
    }

    // media engine callbacks (main thread)

    void onPrepared() {
        if (state != STATE_PREPARING) return;
        mediaInterface.start();
        onStatePlaying();
    }

    void onCompletion() {
        onStateAutoComplete();
    }

    void onError(int what, int extra) {
        Log.w("Jzvd", "media error " + what + "/" + extra + " for " + jzDataSource.getCurrentUrl());
        mediaInterface.release();
        onStateError();
    }

    // state hooks

    public void onStateNormal() {
        state = STATE_NORMAL;
        stopProgress();
        resetProgressAndTime();
        startButton.setImageResource(R.drawable.jz_play);
        hintTextView.setVisibility(GONE);
    }

    public void onStatePreparing() {
        state = STATE_PREPARING;
        stopProgress();
        resetProgressAndTime();
        hintTextView.setText("加载中…");
        hintTextView.setVisibility(VISIBLE);
    }

    public void onStatePlaying() {
        state = STATE_PLAYING;
        startButton.setImageResource(R.drawable.jz_pause);
        hintTextView.setVisibility(GONE);
        stopProgress();
        setKeepScreenOn(true);
        progressHandler.post(progressTick);
    }

    public void onStatePause() {
        state = STATE_PAUSE;
        stopProgress();
        startButton.setImageResource(R.drawable.jz_play);
    }

    public void onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE;
        stopProgress();
        long duration = getDuration();
        onProgress(100, duration, duration);
        startButton.setImageResource(R.drawable.jz_play);
    }

    public void onStateError() {
        state = STATE_ERROR;
        stopProgress();
        startButton.setImageResource(R.drawable.jz_error);
        hintTextView.setText("播放失败，点击重试");
        hintTextView.setVisibility(VISIBLE);
    }

    public void onProgress(int progress, long position, long duration) {
        currentTimeTextView.setText(JZUtils.stringForTime(position));
        totalTimeTextView.setText(JZUtils.stringForTime(duration));
    }

    public void resetProgressAndTime() {
        currentTimeTextView.setText(JZUtils.stringForTime(0));
        totalTimeTextView.setText(JZUtils.stringForTime(0));
    }

    private void stopProgress() {
        progressHandler.removeCallbacks(progressTick);
        setKeepScreenOn(false);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (state == STATE_PLAYING) {
                mediaInterface.pause();
                onStatePause();
            } else if (state == STATE_PAUSE) {
                mediaInterface.start();
                onStatePlaying();
            } else if (state != STATE_PREPARING) {
                // normal, completed or failed: (re)start
                startVideo();
            }
        } else if (v == fullscreenButton) {
            if (screen == SCREEN_FULLSCREEN) {
                gotoScreenNormal();
            } else if (jzDataSource != null) {
                if (this != CURRENT_JZVD) startVideo();
                gotoScreenFullscreen();
            }
        }
    }

    // fullscreen: the view moves onto the activity's decor view, a blank view keeps its place

    public void gotoScreenFullscreen() {
        Activity activity = findActivity(getContext());
        ViewGroup parent = (ViewGroup) getParent();
        if (activity == null || parent == null || normalParent != null) return;
        normalParent = parent;
        normalLayoutParams = getLayoutParams();
        int index = parent.indexOfChild(this);
        placeholder = new View(getContext());
        parent.removeView(this);
        parent.addView(placeholder, index, normalLayoutParams);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        normalOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screen = SCREEN_FULLSCREEN;
        fullscreenButton.setText("退出全屏");
    }

    public void gotoScreenNormal() {
        if (normalParent == null) return;
        ViewGroup decor = (ViewGroup) getParent();
        if (decor != null) decor.removeView(this);
        int index = normalParent.indexOfChild(placeholder);
        normalParent.removeView(placeholder);
        normalParent.addView(this, index, normalLayoutParams);
        normalParent = null;
        placeholder = null;
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(normalOrientation);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        screen = SCREEN_NORMAL;
        fullscreenButton.setText("全屏");
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // statics used by the screens

    /** Stops and releases the playing player, leaving fullscreen first. */
    public static void releaseAllVideos() {
        pausedByLifecycle = false;
        Jzvd jzvd = CURRENT_JZVD;
        if (jzvd == null) return;
        CURRENT_JZVD = null;
        if (jzvd.screen == SCREEN_FULLSCREEN) {
            jzvd.gotoScreenNormal();
        }
        if (jzvd.mediaInterface != null) {
            jzvd.mediaInterface.release();
        }
        jzvd.onStateNormal();
    }

    /** Leaves fullscreen and returns true when the playing player was fullscreen. */
    public static boolean backPress() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.screen == SCREEN_FULLSCREEN) {
            CURRENT_JZVD.gotoScreenNormal();
            return true;
        }
        return false;
    }

    public static void goOnPlayOnPause() {
        Jzvd jzvd = CURRENT_JZVD;
        if (jzvd != null && jzvd.state == STATE_PLAYING) {
            jzvd.mediaInterface.pause();
            jzvd.onStatePause();
            pausedByLifecycle = true;
        }
    }

    public static void goOnPlayOnResume() {
        Jzvd jzvd = CURRENT_JZVD;
        if (jzvd != null && pausedByLifecycle && jzvd.state == STATE_PAUSE) {
            jzvd.mediaInterface.start();
            jzvd.onStatePlaying();
        }
        pausedByLifecycle = false;
    }

    // the video surface

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaInterface != null) mediaInterface.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaInterface != null) mediaInterface.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
