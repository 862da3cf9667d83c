/*
 * On a device bind, stores the MAC in the shared UserInfo with is-upload set to 0, then sends the
 * profile to the server. Only a zero result sets is-upload to 1 and posts a BindEvent, so any
 * other result leaves it at 0.
 */
package com.eldevik.runsdk.ble;

import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.event.BindEvent;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.SetUserInfoSync;
import com.ypy.eventbus.EventBus;

public class OnBindSuccessListenerImpl implements BindWeCoachDevice.OnBindSuccessListener, SetUserInfoSync.SetUserInfoInterface {

    @Override
    public void onBindSuccess(String macAddress) {
        //更新用户信息：绑定设备，更改is_upload信息
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setBindMac(macAddress);
        userInfo.setIsupload(0);
        userInfo.commit();
        //上传更新至服务器
        SetUserInfoSync setUserInfoSync = new SetUserInfoSync(this);
        CookieRequest request = setUserInfoSync.getSetUserInfoModel();
        // A null request is not queued, so no result callback follows.
        if (request != null) {
            MyApp.get().getRequestQueue().add(request);
        }
    }

    //服务器请求回报
    @Override
    public void onSetUserInfoFinished(int error, String desc) {
        // Same test as error == 0.
        if ("0".equals(error + "")) {
            UserInfo ui = UserInfo.getUserInfo();
            ui.setIsupload(1);
            ui.commit();
            //服务器也绑定成功，绑定操作结束
            EventBus.getDefault().post(new BindEvent());
        }
    }
}
