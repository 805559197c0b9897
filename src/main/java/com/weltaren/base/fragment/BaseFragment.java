/*
 * Mirrors BaseActivity for the app's fragments. It registers with the default EventBus in onCreate
 * and unregisters in onDestroy. It builds the view and runs the subclass hooks in onCreateView,
 * and delivers server replies on the main thread. In onAttach the host is picked up as
 * FragmentMsgListener when it implements that interface. Progress dialogs are delegated to the
 * host, which must be a BaseActivity.
 */
package com.weltaren.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.fuc.immersionbar.ImmersionBar;
import com.weltaren.http.request.OkRequest;
import com.weltaren.utils.screen.DensityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every fragment: inflate, then initView, init, initListener and loadData. Messages for
 * the host activity go through fragmentMsgListener.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    //fragment向宿主页面回传消息
    public interface FragmentMsgListener {
        void onFragmentCallBackListener(MsgBean msgBean);
    }

    /**
     * Null when the host does not implement the interface, so check it before calling.
     */
    protected FragmentMsgListener fragmentMsgListener;

    protected Handler handler = new Handler(Looper.getMainLooper());

    public abstract int getLayoutResId();

    public abstract void initView(View rootView);

    public abstract void init();

    public abstract void initListener();

    public abstract void loadData();

    public abstract void onViewClick(View v);

    public abstract boolean isImmersionBarEnabled();

    protected abstract void onHttpSuccess(int requestId, InfoResult result);

    protected abstract void onHttpFail(int requestId, InfoResult result);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // BaseActivity implements FragmentMsgListener, so any BaseActivity host is picked up here.
        if (context instanceof FragmentMsgListener) {
            fragmentMsgListener = (FragmentMsgListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so handlerMeg can still run while the
        // fragment lives without a view, for example on the back stack.
        getEventBus().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        if (isImmersionBarEnabled()) {
            // Colors the host activity's bars, so the change outlasts this fragment.
            ImmersionBar.with(getActivity()).statusBarColor(R.color.white).navigationBarColor(R.color.white)
                    .statusBarDarkFont(true).fitsSystemWindows(true).init();
        }
        // The hooks run each time the view is recreated, for example on return from the back
        // stack, so they must tolerate repeated calls.
        initView(rootView);
        init();
        initListener();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters only when the fragment itself is destroyed, not when just its view goes.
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

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void requestOkhttp(OkRequest request) {
        request.enqueue(result -> handler.post(() -> {
            // isAdded is false once the fragment has left its activity, so late replies are
            // dropped.
            if (!isAdded()) {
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
        // Uses the application context, so a toast can be shown without an attached activity.
        Toast.makeText(AppHolder.getInstance(), msg, Toast.LENGTH_SHORT).show();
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

    //加载框由宿主页面显示
    public void showProgress(String msg) {
        ((BaseActivity) getActivity()).showProgress(msg);
    }

    /**
     * Casts the host to BaseActivity, so the fragment must be attached to one; getActivity returns
     * null once detached.
     */
    public void hideProgress() {
        ((BaseActivity) getActivity()).hideProgress();
    }
}
