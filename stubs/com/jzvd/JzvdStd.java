// Stand-in for the video player library (com.jzvd), written from its callers in this tree:
// the standard player, which adds a poster image shown until the video plays.
package com.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.weltaren.R;

public class JzvdStd extends Jzvd {
    public ImageView posterImageView;

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        posterImageView = findViewById(R.id.jz_poster);
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        posterImageView.setVisibility(VISIBLE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        posterImageView.setVisibility(VISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        posterImageView.setVisibility(GONE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        posterImageView.setVisibility(VISIBLE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        posterImageView.setVisibility(VISIBLE);
    }
}
