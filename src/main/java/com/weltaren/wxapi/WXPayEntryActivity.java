/*
 * Receives WeChat's responses through the open SDK: onCreate and onNewIntent both pass the
 * incoming intent to handleIntent with this activity as handler. onResp reacts only to pay
 * responses. Success posts a MsgBean flagged pay_finish on the default EventBus; a cancel or any
 * other error shows a toast instead.
 */
package com.weltaren.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weltaren.R;
import com.weltaren.bean.base.MsgBean;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its pay result to this screen. A paid result posts pay_finish, which the
 * membership screen waits for; then this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // finish is called right after handling, whatever response did or didn't arrive.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as paid. Every other code except a user cancel gets the generic
            // failure toast.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                MsgBean msgBean = new MsgBean();
                msgBean.setFlag(R.id.pay_finish);
                EventBus.getDefault().post(msgBean);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
