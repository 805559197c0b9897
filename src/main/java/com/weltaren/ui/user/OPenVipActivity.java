/*
 * A membership purchase screen. loadData fills the header from the cached user info and requests
 * two lists: membership plans and payment modes. onHttpSuccess preselects the first entry of each
 * list, which sets price, commodityId and payMethod. Taps on list rows then overwrite those
 * values. The pay button sends them to appSubmitPay. Its response either posts a free-membership
 * event when price is 0, or hands the order to Alipay or WeChat. A successful Alipay result posts
 * pay_finish. handlerMeg reacts to it by posting pay_success 500 ms later and closing the screen.
 */
package com.weltaren.ui.user;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.base.activity.BaseActivity;
import com.weltaren.bean.AppSubmitPayBean;
import com.weltaren.bean.PayResult;
import com.weltaren.bean.SelectMemberListBean;
import com.weltaren.bean.SelectPayModeList;
import com.weltaren.bean.WeChatResultBean;
import com.weltaren.bean.base.InfoResult;
import com.weltaren.bean.base.MsgBean;
import com.weltaren.bean.user.MemberInfoBean;
import com.weltaren.fuc.decorator.GridSpanMarginDecoration;
import com.weltaren.fuc.immersionbar.ImmersionBar;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasicAdapter;
import com.weltaren.http.request.OkEntityListRequest;
import com.weltaren.http.request.OkEntityRequest;
import com.weltaren.ui.user.adapter.SelectMemberListAdapter;
import com.weltaren.ui.user.adapter.SelectPayModeListAdapter;
import com.weltaren.utils.Constants;
import com.weltaren.utils.RxAliPay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class OPenVipActivity extends BaseActivity {

    LinearLayout linearTop;
    LinearLayout linearBack;
    LinearLayout linearTimeDesc;
    LinearLayout linearIntro;

    RecyclerView recyclerViewMoney;
    RecyclerView recyclerViewPay;
    SelectMemberListAdapter selectMemberListAdapter;
    List<SelectMemberListBean> list = new ArrayList<>();
    List<SelectPayModeList> selectPayModeLists = new ArrayList<>();
    SelectPayModeListAdapter selectPayModeListAdapter;

    LinearLayout linearPayMoney;
    TextView tvPayMoney;
    TextView tvRoleDesc;
    TextView tvRoleId;
    TextView tvTimeDesc;

    /**
     * These three fields hold the current choice that appSubmitPay sends. They start as 0, 0 and
     * "" and stay that way until a list response or a row tap sets them. That is why the pay
     * button does nothing before both lists have loaded.
     */
    double price;
    int commodityId = 0;
    String payMethod = "";

    /**
     * msgApi is created and registered in init. wechatPay reuses it, so init must run before any
     * WeChat payment.
     */
    IWXAPI msgApi;
    PayReq req;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_open_vip;
    }

    @Override
    public void initView() {
        linearTop = findViewById(R.id.linear_top);
        linearBack = findViewById(R.id.linear_back);
        recyclerViewMoney = findViewById(R.id.recyclerView_money);
        recyclerViewPay = findViewById(R.id.recyclerView_pay);
        linearPayMoney = findViewById(R.id.linear_pay_money);
        tvPayMoney = findViewById(R.id.tv_pay_money);
        tvRoleDesc = findViewById(R.id.tv_role_desc);
        tvRoleId = findViewById(R.id.tv_role_id);
        tvTimeDesc = findViewById(R.id.tv_time_desc);
        linearTimeDesc = findViewById(R.id.linear_time_desc);
        linearIntro = findViewById(R.id.linear_intro);
    }

    @Override
    public void initListener() {
        linearPayMoney.setOnClickListener(this);
        linearBack.setOnClickListener(this);
        linearIntro.setOnClickListener(this);
        // This method uses both adapters, which are only built in init. If it runs before init, it
        // throws a NullPointerException.
        selectMemberListAdapter.setOnItemChildClickListener(new RecyclerviewBasicAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object item, int position) {
                if (view.getId() == R.id.linear_type){
                    // The price and id come from the tapped row of the adapter's current list, not
                    // from the item argument.
                    price = selectMemberListAdapter.getDataSource().get(position).getPrice();
                    commodityId = selectMemberListAdapter.getDataSource().get(position).getMemberId();
                    // Every row is cleared except the tapped position. notifyDataSetChanged then
                    // redraws the grid, so only one plan looks selected.
                    for (int i = 0; i < selectMemberListAdapter.getDataSource().size(); i++) {
                        selectMemberListAdapter.getDataSource().get(i).setSelect(position == i ? true : false);
                    }
                    selectMemberListAdapter.notifyDataSetChanged();
                    // price is a double, so %s prints its decimal form. For example, 98 becomes
                    // "¥98.0/年".
                    tvPayMoney.setText(String.format("%s%s%s","¥",price,"/年"));
                }
            }
        });
        selectPayModeListAdapter.setOnItemChildClickListener(new RecyclerviewBasicAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object item, int position) {
                if (view.getId() == R.id.linear_pay){
                    // Only the value string is stored. appSubmitPay sends it as paymentMode, and
                    // onHttpSuccess compares it with "alipay".
                    payMethod = selectPayModeListAdapter.getDataSource().get(position).getValue();
                    // Same single-selection pass as the plan grid: the tapped row is marked and
                    // every other row is cleared.
                    for (int i = 0; i < selectPayModeListAdapter.getDataSource().size(); i++) {
                        selectPayModeListAdapter.getDataSource().get(i).setSelect(position == i ? true : false);
                    }
                    selectPayModeListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void init() {
        // The status bar is black with light icons, and fitsSystemWindows keeps the content below
        // the bar.
        ImmersionBar.with(this)
                .statusBarColor(R.color.absolute_black)
                .navigationBarColor(R.color.barColor)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();

        // Both adapters start with the empty field lists. The real lists arrive later through
        // setDataSource in onHttpSuccess.
        selectMemberListAdapter = new SelectMemberListAdapter(this,list,R.layout.item_money);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        recyclerViewMoney.setLayoutManager(gridLayoutManager);
        // The plan grid has two columns, with 15 dp of spacing converted to pixels.
        recyclerViewMoney.addItemDecoration(new GridSpanMarginDecoration(dpToPx(15.0F), dpToPx(15.0F), gridLayoutManager, null));
        recyclerViewMoney.setAdapter(selectMemberListAdapter);


        selectPayModeListAdapter = new SelectPayModeListAdapter(this,selectPayModeLists,R.layout.item_pay);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewPay.setLayoutManager(linearLayoutManager);
        recyclerViewPay.setAdapter(selectPayModeListAdapter);

        // The same app id is used to create the API object and to register it. wechatPay later
        // sends PayReq through this object.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    public void loadData() {
        // If there is no cached user, the header is left as the layout defines it, but both lists
        // are still requested.
        if (AppHolder.getInstance().getUserInfo() != null){
            MemberInfoBean memberInfo = AppHolder.getInstance().getUserInfo().getMemberInfo();
            if (memberInfo != null){
                // Members see their expiry row, their identity label and their date. Each text is
                // only set when its value is non-empty, so an empty value keeps whatever text the
                // view had.
                linearTimeDesc.setVisibility(View.VISIBLE);

                if (!isEmpty(AppHolder.getInstance().getUserInfo().getPhone())){
                    tvRoleId.setText(hidePhoneNumber(AppHolder.getInstance().getUserInfo().getPhone()));
                }else{
                    tvRoleId.setText("");
                }

                if (!isEmpty(memberInfo.getIdentityTypeLabel())){
                    tvRoleDesc.setText(memberInfo.getIdentityTypeLabel());
                }

                if (!isEmpty(memberInfo.getMemberDate())){
                    tvTimeDesc.setText(memberInfo.getMemberDate());
                }


            }else{
                // Users without member info get the fixed label and a hidden expiry row. The phone
                // is masked the same way as for members.
                linearTimeDesc.setVisibility(View.GONE);
                tvRoleDesc.setText("普通用户");
                if (!isEmpty(AppHolder.getInstance().getUserInfo().getPhone())){
                    tvRoleId.setText(hidePhoneNumber(AppHolder.getInstance().getUserInfo().getPhone()));
                }else{
                    tvRoleId.setText("");
                }
            }
        }
        // The two requests run independently. The defaults in onHttpSuccess are set in whichever
        // order the responses arrive.
        selectProgramaList();
        selectPayModeList();
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.linear_back){
            AppHolder.getInstance().finishActivity(this);
        }else if (v.getId() == R.id.linear_pay_money){
            // Payment only starts when a pay mode and a non-zero plan id are both set. Otherwise
            // the tap is silently ignored.
            if (!isEmpty(payMethod) && commodityId != 0){
                appSubmitPay();
            }
        }else if (v.getId() == R.id.linear_intro){
            switchTo(this,UserVipActivity.class,false);
        }
    }

    @Override
    public void handlerMeg(MsgBean mag) {
        super.handlerMeg(mag);
        // pay_finish is posted by the Alipay success callback. After a 500 ms delay this screen
        // announces pay_success and closes itself.
        if (mag.getFlag() == R.id.pay_finish) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MsgBean msgBean = new MsgBean();
                    msgBean.setFlag(R.id.pay_success);
                    getEventBus().post(msgBean);
                    AppHolder.getInstance().finishActivity(OPenVipActivity.this);
                }
            },500);
        }
    }

    @Override
    protected void onHttpSuccess(int what, InfoResult InfoResult) {
        if (what == R.id.selectMemberList){
            // The field list is replaced by the response entity. A null or empty result leaves
            // price and commodityId unchanged, so paying stays blocked until a plan exists.
            list = InfoResult.getEntity();
            if (list != null && !list.isEmpty()){
                // The first plan is marked selected before setDataSource, so the grid first draws
                // with that plan highlighted. Its price and id become the defaults.
                list.get(0).setSelect(true);
                selectMemberListAdapter.setDataSource(list);
                price = list.get(0).getPrice();
                commodityId = list.get(0).getMemberId();
                tvPayMoney.setText(String.format("%s%s%s","¥",price,"/年"));
            }
        }else if (what == R.id.selectPayModeList){
            // As with plans, the first pay mode becomes the default payMethod and is shown as
            // selected.
            selectPayModeLists = InfoResult.getEntity();
            if (selectPayModeLists != null && !selectPayModeLists.isEmpty()){
                payMethod = selectPayModeLists.get(0).getValue();
                selectPayModeLists.get(0).setSelect(true);
                selectPayModeListAdapter.setDataSource(selectPayModeLists);
            }
        }else if (what == R.id.appSubmitPay){
            // price is the locally selected plan's price, not a value from the response. A price
            // of exactly 0 skips both payment apps and only posts pay_success_vip.
            if (price == 0){
                MsgBean msgBean = new MsgBean();
                msgBean.setFlag(R.id.pay_success_vip);
                getEventBus().post(msgBean);
            }else{
                AppSubmitPayBean appSubmitPayBean = InfoResult.getEntity();
                if (appSubmitPayBean != null){
                    // Any payMethod other than "alipay" takes the WeChat branch. A null entity
                    // skips payment without any message.
                    if (payMethod.equals("alipay")) {
                        // 支付宝支付
                        if (isAlipayInstalled()) {
                            aLiPay(appSubmitPayBean.getAlipayResult());
                        } else {
                            showToast("请安装支付宝客户端");
                        }
                    }else{
                        // 微信支付
                        if (isWeChatInstalled()) {
                            wechatPay(appSubmitPayBean.getWeChatResult());
                        } else {
                            showToast("请安装微信客户端");
                        }
                    }
                }

            }
        }
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void onHttpFail(int what, InfoResult InfoResult) {

    }

    /**
     * An 11-character number keeps its first three and last four characters. For example,
     * "12345678901" becomes "123****8901". Any other length, or null, is returned as is.
     */
    public String hidePhoneNumber(String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() == 11) {
            return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
        } else {
            return phoneNumber;
        }
    }

    private boolean isWeChatInstalled() {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. The catch
            // turns that into false.
            packageManager.getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isAlipayInstalled() {
        PackageManager packageManager = getPackageManager();
        try {
            // This works the same way as the WeChat check. The GET_ACTIVITIES flag does not change
            // the result, which only depends on whether the lookup throws.
            packageManager.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void wechatPay(WeChatResultBean weChatResultBean) {
        // Each PayReq field is copied unchanged from the server's response. The client computes
        // nothing itself, including the sign.
        req = new PayReq();
        req.appId = weChatResultBean.getAppId(); // 应用程序的唯一标识
        req.partnerId = weChatResultBean.getPartnerId(); // 商户号
        req.prepayId = weChatResultBean.getPrepayId(); // 预支付订单号
        req.packageValue = weChatResultBean.getPackAge();
        req.nonceStr = weChatResultBean.getNonceStr(); // 随机字符串
        req.timeStamp = weChatResultBean.getTimeStamp(); // 时间戳
        req.sign = weChatResultBean.getSign(); // 签名

        // sendReq hands the request to the WeChat app. This class has no result callback for
        // WeChat payments.
        msgApi.sendReq(req);
    }

    private void aLiPay(String payInfo) {
        // RxAliPay wraps the Alipay call as an Observable that emits a PayResult. This code reacts
        // only to onNext and onError.
        RxAliPay rxAliPay = new RxAliPay();
        rxAliPay.with(this, payInfo)
                .requestPay()
                .subscribe(new Observer<PayResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PayResult payResult) {
                        // Any emitted PayResult is treated as success, without checking its
                        // contents. This toast is followed by pay_finish, which drives handlerMeg.
                        showToast("支付成功");
                        MsgBean msgBean = new MsgBean();
                        msgBean.setFlag(R.id.pay_finish);
                        getEventBus().post(msgBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception's message is shown directly as the toast text.
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void selectProgramaList(){
        // userId is added only when a user is cached. Without it, the request goes out with no
        // user parameter.
        OkEntityListRequest<SelectMemberListBean> request = new OkEntityListRequest<>(R.id.selectMemberList, Constants.selectMemberList, SelectMemberListBean.class);
        if (AppHolder.getInstance().getUserInfo() != null){
            request.addParams("userId",AppHolder.getInstance().getUserInfo().getUserId());
        }
        requestOkhttp(request);
    }

    private void selectPayModeList(){
        OkEntityListRequest<SelectPayModeList> request = new OkEntityListRequest<>(R.id.selectPayModeList, Constants.selectPayModeList, SelectPayModeList.class);
        // commodityType 1 is the same value that appSubmitPay sends. It keeps the pay modes
        // consistent with the membership order.
        request.addParams("commodityType",1);
        requestOkhttp(request);
    }

    private void appSubmitPay(){
        // The order carries the userId when present, plus payMethod, commodityId and commodityType
        // 1. The response is handled in the appSubmitPay branch of onHttpSuccess.
        OkEntityRequest<AppSubmitPayBean> request = new OkEntityRequest<>(R.id.appSubmitPay, Constants.appSubmitPay, AppSubmitPayBean.class);
        if (AppHolder.getInstance().getUserInfo() != null){
            request.addParams("userId",AppHolder.getInstance().getUserInfo().getUserId());
        }
        request.addParams("paymentMode",payMethod);
        request.addParams("commodityId",commodityId);
        request.addParams("commodityType",1);
        requestOkhttp(request);
    }

}
