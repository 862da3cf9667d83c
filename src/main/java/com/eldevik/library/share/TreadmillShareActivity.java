/*
 * Produces a share image for a treadmill workout from views only and shows it in the share dialog.
 * onCreate sets the layout and calls setWidgets. setWidgets loads the workout named by the
 * "fileName" extra, feeds the heart-rate and step-frequency graphs, and fills the date, time,
 * totals and plan-name text fields. After 50 ms a task captures the scroll view into shareBmp and
 * opens the share dialog. Cancelling the dialog recycles the capture and finishes the activity.
 */
package com.eldevik.library.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldevik.library.finish.BaseFinishActivity;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.finish.LineGraphViewModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.BitmapUtils;
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.library.ui.LineGraphView;
import com.eldevik.shareutil.sharedialog.ShareDialogUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * finishActivityModel is inherited from BaseFinishActivity. setWidgets overrides the base method
 * and assigns that field.
 */
public class TreadmillShareActivity extends BaseFinishActivity implements ShareDialogUtil
        .shareDialogUtilInterface {

    private static final String TAG = "TreadmillShareActivity";
    /**
     * Set by the delayed capture task and recycled when the share dialog is cancelled.
     */
    private Bitmap shareBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_treadmill_share);
        setWidgets();

        // The Handler is created on the main thread in onCreate, so the task runs there after
        // setWidgets has filled the views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 获取 ScrollView 图形
                ScrollView scrollView = (ScrollView) TreadmillShareActivity.this.findViewById(R.id.scrollView);
                // The bitmap passed to the share dialog is the one held in shareBmp.
                shareBmp = BitmapUtils.getBitmapByView(scrollView);
                BitmapUtils.compressImage(shareBmp);
                ShareDialogUtil shareDialogUtil = new ShareDialogUtil(TreadmillShareActivity.this);
                Bitmap icon = BitmapFactory.decodeResource(TreadmillShareActivity.this.getResources(),
                        R.drawable.guide_icon_run);
                // Reading ShareActivity.WECHAT_APP_ID loads ShareActivity if needed, so its static
                // block has already chosen the id.
                shareDialogUtil.showShareDialog(TreadmillShareActivity.this,
                        ShareActivity.WECHAT_APP_ID, shareBmp, icon);

            }
        }, 50);
    }


    @Override
    public void onShareDialogUtilCancel() {
        // The null check covers a cancel arriving before the capture task has run, and isRecycled
        // prevents recycling twice.
        if (shareBmp != null && !shareBmp.isRecycled()) {
            shareBmp.recycle();
        }
        finish();
    }

    @Override
    protected void setWidgets() {
        // Throws if the intent carries no extras, since getExtras then returns null.
        String fileName = getIntent().getExtras().getString("fileName");
        finishActivityModel =
                new FinishActivityModel(fileName, this);

        List<Double> heartRateList = finishActivityModel.getHeartRateList();        // 心率数组
        List<Double> stepFrequencyList = finishActivityModel.getStepFrequencyList(); // 步频数组
        int totalTime = finishActivityModel.getTotalTime();                       // 总的运动时长

        // 设置心率图形
        LineGraphView heartRateLineGraphView = (LineGraphView) findViewById(R.id.heartRateLineGraphView);
        heartRateLineGraphView.setData(heartRateList,
                totalTime, LineGraphViewModel.HEART_RATE);
        // Each graph is given the full workout duration so the sample series spans totalTime.
        // invalidate then requests a redraw with the new data.
        heartRateLineGraphView.invalidate();

        // 设置步频图形
        LineGraphView stepFrequencyLineGraphView = (LineGraphView) findViewById(R.id.stepFrequencyLineGraphView);
        stepFrequencyLineGraphView.setData(stepFrequencyList,
                totalTime, LineGraphViewModel.STEP_FREQUENCY);
        stepFrequencyLineGraphView.invalidate();

        // 显示文字信息
        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
        TextView distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        TextView durationTextView = (TextView) findViewById(R.id.durationTextView);
        TextView paceTextView = (TextView) findViewById(R.id.paceTextView);
        TextView heatTextView = (TextView) findViewById(R.id.heatTextView);
        TextView averageHeartRateTextView = (TextView) findViewById(R.id.averageHeartRateTextView);
        TextView maximumHeartRateTextView = (TextView) findViewById(R.id.maximumHeartRateTextView);
        TextView averageStepFrequencyTextView = (TextView) findViewById(R.id.averageStepFrequencyTextView);
        TextView maximumStepFrequencyTextView = (TextView) findViewById(R.id.maximumStepFrequencyTextView);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

        double averagePace = finishActivityModel.getAveragePace();                  // 平均速度
        double totalCalorie = finishActivityModel.getTotalCalorie();                // 卡路里
        double totalDistance = finishActivityModel.getTotalDistance();              // 距离（米）
        int startTime = finishActivityModel.getStartTime();
        totalTime = finishActivityModel.getTotalTime();                       // 总的运动时长
        double averageHeartRate = finishActivityModel.getAverageHeartRate();        // 平均心跳
        double maximumHeartRate = finishActivityModel.getMaximumHeartRate();        // 最大心跳
        double averageStepFrequency = finishActivityModel.getAverageStepFrequency();// 平均步频
        double maximumStepFrequency = finishActivityModel.getMaximumStepFrequency();// 最大步频

        Calendar cal = Calendar.getInstance();
        // The cast to long comes before the multiplication. A start of 1,500,000,000 seconds times
        // 1000 exceeds the int maximum of 2,147,483,647.
        Date date = new Date((long) startTime * 1000);
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Calendar.MONTH counts from 0, so a month value of 2 is shown as 3. Hour and minute are
        // zero-padded, so 7 and 5 become "07:05".
        dateTextView.setText(String.format("%d月%d日", month + 1, day));
        timeTextView.setText(String.format("%02d:%02d", hour, minute));
        // Meters become kilometers with two decimals, so 5234 becomes "5.23".
        distanceTextView.setText(String.format("%.2f", totalDistance / 1000));//公里
        durationTextView.setText("" + TimeUtils.intToTime(totalTime));
        // averagePace is scaled by 60 and truncated before intToPace, so 5.5 becomes 330.
        paceTextView.setText("" + TimeUtils.intToPace((int) (averagePace * 60)));
        // Integer truncation after dividing by 1000 turns 234567 into 234. The casts below
        // likewise drop fractions, so 72.9 is shown as 72.
        heatTextView.setText("" + (int) (totalCalorie / 1000));
        averageHeartRateTextView.setText("" + (int) averageHeartRate);
        maximumHeartRateTextView.setText("" + (int) maximumHeartRate);
        averageStepFrequencyTextView.setText("" + (int) averageStepFrequency);
        maximumStepFrequencyTextView.setText("" + (int) maximumStepFrequency);
        titleTextView.setText(finishActivityModel.getPlanName());
    }
}
