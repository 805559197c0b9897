package com.weltaren.fuc.shortvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import com.weltaren.ui.home.tiktalk.OnViewPagerListener;
import com.weltaren.ui.home.tiktalk.ViewPagerLayoutManager;

/**
 * A vertical list that turns one page per swipe and plays the video of the page in view. Each
 * page holds a player (a Jzvd) that the adapter has set up; a page that leaves the screen, or the
 * list leaving the window, releases it.
 */
public class VideoPlayRecyclerView extends RecyclerView {

    public VideoPlayRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(context, OrientationHelper.VERTICAL);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // called during layout, so playback starts right after it
                post(new Runnable() {
                    @Override
                    public void run() {
                        playPage(getChildAt(0));
                    }
                });
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                playPage(layoutManager.findViewByPosition(position));
            }
        });
        setLayoutManager(layoutManager);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // A fullscreen player has left its page, so it is not found here and keeps playing.
                Jzvd player = findPlayer(view);
                if (player != null && player == Jzvd.CURRENT_JZVD) {
                    Jzvd.releaseAllVideos();
                }
            }
        });
    }

    private void playPage(View page) {
        Jzvd player = findPlayer(page);
        if (player != null && player != Jzvd.CURRENT_JZVD) {
            player.startVideo();
        }
    }

    private static Jzvd findPlayer(View view) {
        if (view instanceof Jzvd) {
            return (Jzvd) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Jzvd player = findPlayer(group.getChildAt(i));
                if (player != null) {
                    return player;
                }
            }
        }
        return null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // the screen went to the background or came back
        if (visibility == VISIBLE) {
            Jzvd.goOnPlayOnResume();
        } else {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the player of this screen, also when it is fullscreen
        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.getContext() == getContext()) {
            Jzvd.releaseAllVideos();
        }
    }
}
