package com.weltaren.ui.home;

import android.view.View;

import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.fuc.shortvideo.VideoPlayRecyclerView;
import com.weltaren.ui.home.adapter.ShortVideoAdapter;

public class ShortVideoActivity extends BaseActivity {
    VideoPlayRecyclerView videoPlayRecyclerView;
    /**
     * The adapter is created in init and released in onDestroy, so this activity owns it for its
     * whole lifetime.
     */
    ShortVideoAdapter shortVideoAdapter;
    @Override
    public void init() {
        // videoPlayRecyclerView must already be assigned by initView before this runs; otherwise
        // setAdapter is called on null and throws a NullPointerException.
        shortVideoAdapter = new ShortVideoAdapter(this);
        videoPlayRecyclerView.setAdapter(shortVideoAdapter);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewClick(View view) {

    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_short_video;
    }

    @Override
    public void initView() {
        // This lookup only succeeds if the current layout contains a view with this id.
        videoPlayRecyclerView = findViewById(R.id.videoPlayRecyclerView);
    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    protected void onHttpSuccess(int requestCode, InfoResult infoResult) {

    }

    @Override
    protected void onHttpFail(int requestCode, InfoResult infoResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shortVideoAdapter is assigned only in init, so this call assumes init ran before the
        // activity is destroyed.
        shortVideoAdapter.release();
    }
}
