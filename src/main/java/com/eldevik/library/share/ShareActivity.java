/*
 * Builds one share image for a finished workout and hands it to a share dialog. onCreate loads the
 * workout from the file named in the "fileName" extra and passes its data to a route fragment and
 * a line-graph fragment. It adds both fragments and shows a progress dialog that the user cannot
 * cancel. Two tasks are then queued on the shared handler: the progress dialog closes at 2900 ms,
 * and at 3000 ms the scroll view is captured and a map screenshot is requested. The screenshot
 * callback paints the map, top bar and summary onto that capture, compresses it and opens the
 * share dialog.
 */
package com.eldevik.library.share;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.finish.LineGraphFragment;
import com.eldevik.library.finish.RouteFragment;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.BitmapUtils;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sync.MyApp;
import com.eldevik.shareutil.sharedialog.ShareDialogUtil;

import java.util.List;

/**
 * The map screenshot callback arrives because init passes this activity to
 * routeFragment.screenShot, and the cancel callback arrives because the share dialog is given this
 * activity.
 */
public class ShareActivity extends Activity implements AMap.OnMapScreenShotListener,
        ShareDialogUtil.shareDialogUtilInterface{

    // 微信 id
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    // 微博
    public static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    private RouteFragment routeFragment;
    private LineGraphFragment lineGraphFragment;
    /**
     * Holds the capture of scrollView1, which is later replaced by its compressed form. It is null
     * until the 3000 ms task runs.
     */
    private Bitmap shareBmp;
    /**
     * Decoded in the capture task and passed to the share dialog; onDestroy recycles it if it was
     * ever decoded.
     */
    private Bitmap icon;
    /**
     * Set in setWidgets and read by onMapScreenShot, which must therefore run after onCreate.
     */
    private RelativeLayout topBarLayout;
    private FragmentManager fragmentManager;
    /**
     * onDestroy dismisses this dialog, so it depends on onCreate having reached
     * showProgressDialog.
     */
    private ProgressDialog progressDialog;
    /** Runs the delayed dismiss and capture; onDestroy drops what is still pending. */
    private final Handler handler = new Handler();

    static {
        // 根据包名确定 WECHAT_APP_ID 的值
        if (FileUtils.getParentPath(MyApp.get()).contains("bike")) {
            // The static block runs once, when the class loads, so every read of WECHAT_APP_ID
            // sees its result. This includes the read in TreadmillShareActivity. Only a parent
            // path containing "bike" switches the id.
            WECHAT_APP_ID = "YOUR_BIKE_WECHAT_APP_ID";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        // init must run first, because setWidgets adds the fragments it creates and uses the
        // fragmentManager it sets.
        init();
        setWidgets();
        showProgressDialog();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(ShareActivity.this);
        progressDialog.setMessage("正在生成图片，请稍候");
        // The dialog cannot be cancelled, so Back does not close it. It closes only through the
        // delayed task or onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 手动关闭ProgressDialog
        handler.postDelayed(new Runnable() {
            public void run() {
                // The dismiss task runs about 100 ms before the 3000 ms capture task that init
                // queued earlier.
                progressDialog.dismiss();
            }
        }, 2900);
    }

    /**
     * 设置子控件状态
     */
    private void setWidgets() {
        // Commit is asynchronous, so the fragment views appear only later. The 3000 ms delay in
        // init covers that.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container1, routeFragment);
        fragmentTransaction.add(R.id.fragment_container2, lineGraphFragment);
        fragmentTransaction.commit();

        topBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
    }

    private void init() {
        // If the intent has no extras, getExtras returns null and this line throws.
        String fileName = getIntent().getExtras().getString("fileName");
        FinishActivityModel finishActivityModel =
                new FinishActivityModel(fileName, this);

        List<Double> paceList = finishActivityModel.getPaceList();                  // 速度数组
        List<Double> altitudeList = finishActivityModel.getAltitudeList();          // 海拔数组
        List<Double> heartRateList = finishActivityModel.getHeartRateList();        // 心率数组
        List<Double> stepFrequencyList = finishActivityModel.getStepFrequencyList(); // 步频数组
        int totalTime = finishActivityModel.getTotalTime();                       // 总的运动时长
        List<LatLng> locationList = finishActivityModel.getLocationList();            // GPS数组
        double averagePace = finishActivityModel.getAveragePace();                  // 平均速度
        double totalCalorie = finishActivityModel.getTotalCalorie();                // 卡路里
        double totalDistance = finishActivityModel.getTotalDistance();              // 距离（米）
        int startTime = finishActivityModel.getStartTime();
        double averageHeartRate = finishActivityModel.getAverageHeartRate();        // 平均心跳
        double averageStepFrequency = finishActivityModel.getAverageStepFrequency();// 平均步频

        routeFragment = new RouteFragment();
        routeFragment.setData(ShareActivity.this,
                locationList, averagePace, totalCalorie, totalDistance,
                startTime, totalTime, averageStepFrequency,
                averageHeartRate, finishActivityModel.getStartLatLng());

        lineGraphFragment = new LineGraphFragment();
        lineGraphFragment.setData(paceList, altitudeList,
                heartRateList, stepFrequencyList, totalTime);

        fragmentManager = getFragmentManager();


        // RouteFragment 地图加载较耗时，此处 postDelayed 保证图片正确加载。
        handler.postDelayed(new Runnable() {
            public void run() {
                // 获取 ScrollView Bitmap
                ScrollView scrollView = (ScrollView) ShareActivity.this.findViewById(R.id.scrollView1);
                // shareBmp is set here before routeFragment.screenShot is called, because
                // onMapScreenShot draws into it.
                shareBmp = BitmapUtils.getBitmapByView(scrollView);

                // 分享用小图标
                icon = BitmapFactory.decodeResource(ShareActivity.this.getResources(),
                        R.drawable.guide_icon_run);

                // 地图截图，完成后在回调中绘制到分享图片上
                routeFragment.screenShot(ShareActivity.this);
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing everything queued stops the dismiss and capture tasks if the activity ends
        // within 3 s, so they never touch a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        // Each bitmap is checked for null because the capture task may never have run. It is also
        // checked for isRecycled so it is not recycled twice.
        if (shareBmp != null && !shareBmp.isRecycled()) {
            shareBmp.recycle();
        }
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
    }

    /**
     * 地图截图成功回调函数
     *
     * @param bitmap 地图截图
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        RelativeLayout summaryLayout = routeFragment.getSummaryLayout();

        // 生成截图缓存
        topBarLayout.setDrawingCacheEnabled(true);
        summaryLayout.setDrawingCacheEnabled(true);
        // Drawing caches are enabled only for this composition; they are turned off again after
        // the cached bitmaps are recycled.
        Bitmap topBitmap = topBarLayout.getDrawingCache();
        Bitmap summaryBitmap = summaryLayout.getDrawingCache();

        // 绘制图
        Canvas canvas = new Canvas(shareBmp);
        // The map is drawn at the top-left and the top bar is drawn over its top edge. The
        // summary's top is placed dip2px(33) above the map's bottom. For example, with a map 900
        // px high and dip2px returning 99, the summary starts at y 801. Canvas requires shareBmp
        // to be a mutable bitmap.
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        canvas.drawBitmap(topBitmap, 0, 0, new Paint());
        canvas.drawBitmap(summaryBitmap, 0, bitmap.getHeight() - ScreenUtils.dip2px(this, 33), new Paint());
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // 回收资源
        summaryBitmap.recycle();
        topBitmap.recycle();
        summaryLayout.setDrawingCacheEnabled(false);
        topBarLayout.setDrawingCacheEnabled(false);

        // 压缩
        shareBmp = BitmapUtils.compressImage(shareBmp);
        // shareBmp now refers to the compressed bitmap, so that is the one onDestroy recycles.
        // This activity receives the dialog's cancel callback.
        ShareDialogUtil shareDialogUtil = new ShareDialogUtil(this);
        shareDialogUtil.showShareDialog(this, WECHAT_APP_ID, shareBmp, icon);
    }

    @Override
    public void onShareDialogUtilCancel() {
        // Finishing leads to onDestroy, which frees the bitmaps.
        finish();
    }

    /**
     * 监听返回按钮的点击事件，直接结束当前 Activity。
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back finishes the activity and returns true to consume the event. Any other key returns
        // false without calling super.
        boolean rc = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            rc = true;
        }

        return rc;
    }
}
