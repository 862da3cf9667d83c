/*
 * Shares a bitmap as an image message through the WeChat SDK. It registers the app id and stops
 * with a toast when the app is missing. An image whose PNG bytes exceed 600,000 is downsampled, a
 * thumbnail is attached, and the request goes to the given scene. The five-argument overload uses
 * a fixed title.
 */
package com.eldevik.shareutil.wechatshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatShareUtil {
    /**
     * share pictures to wechat
     *
     * @param context      any context
     * @param targetBitMap bitmap to be shared
     */
    public static void shareToWeixin(Context context, String appID, Bitmap targetBitMap, Bitmap sharedIconBitmap,
                                     int scene) {
        shareToWeixin(context, appID, targetBitMap, sharedIconBitmap, scene, "ExampleApp");
    }

    public static void shareToWeixin(Context context, String appID, Bitmap targetBitMap, Bitmap sharedIconBitmap,
                                     int scene, String contents) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appID);
        api.registerApp(appID);

        //wechat installed?
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "Wechat has not been installed", Toast.LENGTH_SHORT).show();
            return;
        }

        //compress image
        final int THUMB_PIC_WIDTH = 120;
        final int THUMB_PIC_HEIGHT = 120;
        final int USE_BYTE = 600*1000;

        byte[] picBytes = bmpToByteArray(targetBitMap);
        // The sample size is the byte ratio truncated plus one. For example, 1,500,000 bytes gives
        // a rate of 2.5 and a sample size of 3. An image at exactly 600,000 bytes is kept as is.
        if (picBytes.length > USE_BYTE) {
            float imageRate = (float) picBytes.length / USE_BYTE;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) imageRate + 1;
            targetBitMap = BitmapFactory.decodeByteArray(picBytes, 0,
                    picBytes.length, options);
        }

        WXImageObject imgObj = new WXImageObject(targetBitMap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = contents;
        msg.mediaObject = imgObj;

        // Chat sessions build the thumbnail from the shared image itself. Above 30,000 PNG bytes
        // it is downsampled by the same rule rather than scaled, so 90,000 bytes gives a sample
        // size of 4. Otherwise it is scaled to 120x120.
        if (scene == SendMessageToWX.Req.WXSceneSession) {
            final int USE_BYTE_THUMB = 30*1000;
            picBytes = bmpToByteArray(targetBitMap);
            Bitmap thumbBmp;
            if (picBytes.length > USE_BYTE_THUMB) {
                float imageRate = (float) picBytes.length / USE_BYTE_THUMB;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = (int) imageRate + 1;
                thumbBmp = BitmapFactory.decodeByteArray(picBytes, 0,
                        picBytes.length, options);
            } else {
                thumbBmp = Bitmap.createScaledBitmap(targetBitMap, THUMB_PIC_WIDTH, THUMB_PIC_HEIGHT, true);
            }

            msg.thumbData = bmpToByteArray(thumbBmp);
        }
        else {
            // Other scenes take the thumbnail from sharedIconBitmap, so that bitmap must be
            // non-null for them.
            Bitmap thumbBmp= Bitmap.createScaledBitmap(sharedIconBitmap, THUMB_PIC_WIDTH, THUMB_PIC_HEIGHT, true);
            msg.thumbData = bmpToByteArray(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock gives each request its own transaction id.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;

        api.sendReq(req);
    }

    /**
     * PNG is lossless, so the quality value of 100 does not change the output size.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

}
