/*
 * Receives WeChat's payment callback and turns the PayResp error code into SUCCESS, CANCEL or
 * FAIL. It posts the result as a WeChatPayEvent on EventBus and closes at once, with no layout of
 * its own.
 */
package com.pelnevo.farmer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnevo.farmer.event.WeChatPayEvent;
import com.pelnevo.farmer.utils.WeChatUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * description：微信支付回调页：微信支付结束后由微信启动，把支付结果（PayResp）以 WeChatPayEvent 交给 OrderPayActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatUtils.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A callback that arrives while the activity is open is handled the same way as in
        // onCreate.
        if (!WeChatUtils.getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * errCode 0 成功，-2 用户取消，其它为失败；只有 "SUCCESS" 让支付页去查订单状态
     */
    @Override
    public void onResp(BaseResp resp) {
        // Responses that are not PayResp post no event, so subscribers only ever receive payment
        // results.
        if (resp instanceof PayResp) {
            // FAIL is the default, so any code other than OK or user cancel, for example -1,
            // reports failure.
            String result = "FAIL";
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = "SUCCESS";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = "CANCEL";
            }
            EventBus.getDefault().post(new WeChatPayEvent(result));
        }
        // finish() runs for every response type, so the activity never stays on screen.
        finish();
    }
}
