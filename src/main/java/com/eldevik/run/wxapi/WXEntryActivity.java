/*
 * Entry screen for the WeChat SDK: it creates the SDK API with the app id, hands the launching
 * intent to the SDK, which calls back onReq or onResp on this activity, and then closes itself.
 * When it is launched with openWeixinActivity set to 1 and WeChat is not installed, a toast is
 * shown first. A later OK result for request 201 is forwarded as this activity's own result.
 */
package com.eldevik.run.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.run.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    private static final int REQUEST_WX_ENTRY = 201;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weixin2);

        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);

        api.handleIntent(getIntent(), this);
        // Every branch below ends in finish, so the screen does not stay open; the flag only
        // decides whether the install check and toast happen.
        int openWeixinActivity = getIntent().getExtras().getInt("openWeixinActivity");
        if (openWeixinActivity == 1){
            //需要判断是否安装微信
            if (!api.isWXAppInstalled()){
                Toast.makeText(this, "微信尚未安装", Toast.LENGTH_SHORT).show();
                finish();
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest launch, which
        // the SDK then parses.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    // 微信发送的请求将回调到onReq方法
    public void onReq(BaseReq arg0) {
    }

    @Override
    // 发送到微信请求的响应结果
    public void onResp(BaseResp arg0) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_WX_ENTRY) && (resultCode == RESULT_OK)){
            Intent intent = new Intent(this, GuideActivity.class);
            // The result sent back carries all extras from the returned data, with GuideActivity
            // as the component of the intent.
            intent.putExtras(data.getExtras());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
