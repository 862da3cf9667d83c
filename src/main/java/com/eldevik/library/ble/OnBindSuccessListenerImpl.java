/*
 * Saves a newly bound device's MAC as not yet uploaded and sends the user info to the server
 * through the app's request queue. On a zero error code, it marks the info uploaded and posts a
 * BindEvent.
 */
package com.eldevik.library.ble;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.event.BindEvent;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetUserInfoSync;
import com.ypy.eventbus.EventBus;

public class OnBindSuccessListenerImpl implements BindWeCoachDevice.OnBindSuccessListener, SetUserInfoSync.SetUserInfoInterface {

    @Override
    public void onBindSuccess(String deviceMac) {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setBindMac(deviceMac);
        userInfo.setIsupload(0);
        userInfo.commit();
        SetUserInfoSync setUserInfoSync = new SetUserInfoSync(this);
        CookieRequest cookieRequest = setUserInfoSync.getSetUserInfoModel(MyApp.get());
        // A null request is not queued, so isupload stays at 0.
        if (cookieRequest != null)
            MyApp.get().getRequestQueue().add(cookieRequest);
    }

    @Override
    public void onSetUserInfoFinished(int errorCode, String errorMessage) {
        String state = errorCode + "";
        // Any non-zero code leaves isupload at 0.
        if (state.equals("0")){
            //设置显示绑定成功
            UserInfo userInfo = UserInfo.getUserInfo();
            userInfo.setIsupload(1);
            userInfo.commit();
            EventBus.getDefault().post(new BindEvent());
        }
    }
}
