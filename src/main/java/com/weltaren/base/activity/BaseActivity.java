/*
 * Fixes the start-up order shared by the app's activities and routes their callbacks. onCreate
 * registers with the default EventBus and optionally colors the system bars before the subclass
 * hooks run. onDestroy unregisters and drops queued handler work. requestOkhttp delivers each
 * reply on the main thread, keyed by the request's id. One progress dialog reference is kept
 * between showProgress and hideProgress.
 */
package com.weltaren.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.fragment.BaseFragment;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.fuc.immersionbar.ImmersionBar;
import com.weltaren.http.request.OkRequest;
import com.weltaren.ui.dialog.DialogProgress;
import com.weltaren.utils.screen.DensityUtil;
import com.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: setContentView, then initView, init, initListener and loadData. Clicks go
 * to onViewClick, events on the bus to handlerMeg, server replies to onHttpSuccess / onHttpFail,
 * all on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, BaseFragment.FragmentMsgListener {

    /**
     * onDestroy removes what is queued here; a reply posted after that is stopped by the
     * isDestroyed check in requestOkhttp.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Dialog opened by the latest showProgress; null when none is open.
     */
    private DialogProgress dialogProgress;

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract void init();

    public abstract void initListener();

    public abstract void loadData();

    public abstract void onViewClick(View v);

    public abstract boolean isImmersionBarEnabled();

    protected abstract void onHttpSuccess(int requestId, InfoResult result);

    protected abstract void onHttpFail(int requestId, InfoResult result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so subclasses can find their views there.
        setContentView(getLayoutResId());
        // Registers before the hooks run, so events posted from init or loadData already reach
        // handlerMeg. EventBus rejects classes without a @Subscribe method, and handlerMeg
        // provides one for every subclass.
        getEventBus().register(this);
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(this).statusBarColor(R.color.white).navigationBarColor(R.color.white)
                    .statusBarDarkFont(true).fitsSystemWindows(true).init();
        }
        initView();
        init();
        initListener();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the bus no longer holds this destroyed activity.
        getEventBus().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerMeg(MsgBean msgBean) {
    }

    @Override
    public void onFragmentCallBackListener(MsgBean msgBean) {
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void requestOkhttp(OkRequest request) {
        // Whatever thread enqueue calls back on, the hooks run on the main thread through handler.
        request.enqueue(result -> handler.post(() -> {
            // A reply that arrives after destruction is dropped, so the hooks never touch a
            // destroyed screen's views.
            if (isDestroyed()) {
                return;
            }
            if (result.isSuccess()) {
                onHttpSuccess(request.getRequestId(), result);
            } else {
                onHttpFail(request.getRequestId(), result);
            }
        }));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    //finish为true时关闭当前页面
    public void switchTo(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        if (finish) {
            // finishActivity ignores an activity that is already finishing.
            AppHolder.getInstance().finishActivity(activity);
        }
    }

    public int dpToPx(float dp) {
        return DensityUtil.getInstance().dpToPx(dp);
    }

    public boolean isEmpty(String content) {
        // For example, "  " and "null" count as empty, but " a " does not.
        return content == null || content.equals("null") || content.matches("^\\s*$");
    }

    public void showProgress(String msg) {
        // Each call creates a new dialog and overwrites the reference, so hideProgress dismisses
        // only the dialog from the latest call.
        dialogProgress = new DialogProgress(this);
        dialogProgress.setTips(msg);
        // Back presses and touches outside do not close it, so hideProgress has to be called to
        // remove it.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(dialogProgress)
                .show();
    }

    public void hideProgress() {
        if (dialogProgress != null) {
            dialogProgress.dismiss();
            // Cleared so that a second hideProgress does nothing.
            dialogProgress = null;
        }
    }
}
