/*
 * Gives a RecyclerView one JzvdStd player per short-video page. The URL list is built once in the
 * constructor from the short_video_paths array, resolved against Constants.BASE_URL. Binding only
 * sets up the player with the URL for that position. The owner calls release when the pages go
 * away.
 */
package com.weltaren.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import com.weltaren.R;
import com.weltaren.utils.Constants;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The short-video pages. The list is the resource array short_video_paths, each path taken
 * relative to the server's base URL.
 */
public class ShortVideoAdapter extends RecyclerView.Adapter<ShortVideoAdapter.VideoHolder> {
    private final Context context;
    private final List<String> urls = new ArrayList<>();

    public ShortVideoAdapter(Context context) {
        this.context = context;
        // URI.create throws on a malformed base. resolve follows URI rules: with a base ending in
        // /api/, path v/a.mp4 becomes .../api/v/a.mp4, while /v/a.mp4 replaces the api segment.
        URI base = URI.create(Constants.BASE_URL);
        for (String path : context.getResources().getStringArray(R.array.short_video_paths)) {
            urls.add(base.resolve(path).toString());
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_short_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // Passes an empty title. Calling setUp again on a recycled holder replaces the player's
        // previous URL.
        holder.jzvdStd.setUp(urls.get(position), "", Jzvd.SCREEN_NORMAL);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    /**
     * Stops and frees the playing video.
     */
    public void release() {
        // A static Jzvd call, so it releases every Jzvd player, not only those of this adapter.
        Jzvd.releaseAllVideos();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        JzvdStd jzvdStd;

        VideoHolder(View itemView) {
            super(itemView);
            jzvdStd = itemView.findViewById(R.id.jzvdStd);
        }
    }
}
