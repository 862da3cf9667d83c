/*
 * Base Activity for a screen that shows a plan title with share, back and finish buttons and
 * uploads the session record. Subclasses must assign finishActivityModel and from before calling
 * setWidgets or sync. sync queues a record request, plus a cursor request for real plans, on
 * MyApp's request queue. When the record callback reports code 0, the stored file is read and
 * handed to OssUploadSync.
 */
package com.eldevik.library.finish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.share.ShareActivity;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.runsdk.sync.OssUploadSync;
import com.eldevik.library.sync.RecordSync;
import com.eldevik.library.sync.SetCursorSync;

import java.io.IOException;

public class BaseFinishActivity extends Activity implements RecordSync.RecordInterface,
        SetCursorSync.UploadCursorInterface, OssUploadSync.OssUploadInterface{
    protected static final String TAG="FinishActivity";

    /**
     * Never assigned here; setWidgets, sync and the record callback all dereference it.
     */
    protected FinishActivityModel finishActivityModel;
    /**
     * Not assigned here; 1 shows only the finish button and routes the back key through
     * finishCurrentActivity.
     */
    protected int from;

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is always consumed by returning true; with from equal to 1 it also sends the
        // speaker broadcast, otherwise it finishes without it. Other keys return false without
        // calling super.
        boolean isExit = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(from==1){
                finishCurrentActivity();
            }else{
                finish();
            }

        } else {
            isExit = false;
        }

        return isExit;
    }

    protected void setWidgets(){
        ImageView shareImageView=(ImageView)findViewById(R.id.shareImageView);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the launching intent to carry extras, since getExtras() returns null
                // without them; the fileName is passed on to ShareActivity.
                String fileName=getIntent().getExtras().getString("fileName");
                Intent intent=new Intent(BaseFinishActivity.this, ShareActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("fileName",fileName);
                bundle.putInt("from",1);
                bundle.putInt("hasFinished",1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ImageView backImageView=(ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrentActivity();
            }
        });

        ImageView finishImageView=(ImageView)findViewById(R.id.finishImageView);
        finishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrentActivity();
            }
        });

        // Both buttons call finishCurrentActivity, so from only picks which one shows; INVISIBLE
        // keeps the hidden one's layout space.
        if(from==1){
            backImageView.setVisibility(View.INVISIBLE);
        }else{
            finishImageView.setVisibility(View.INVISIBLE);
        }

        TextView titleTextView=(TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(finishActivityModel.getPlanName());
    }

    protected void sync(){
        if(NetworkUtils.isConnected(this)){
            String planName=finishActivityModel.getPlanName();
            int planId=0;
            // A plan found by name supplies its id, the custom-training name maps to -1, and every
            // other name, free-training ones included, stays 0.
            if(Plan.selectByPlanName(planName)!=null){
                planId= Plan.selectByPlanName(planName).getPlanId();
            }else if(planName.equals("自定义训练")){
                planId=-1;
            }else if(planName.equals("自由锻炼")||planName.equals("自由跑")||planName.equals("自由训练")){
                planId=0;
            }

            //上传记录
            RecordSync recordSync=new RecordSync(this);
            // The record request is queued on every online call, the cursor request only when
            // Plan.isPlan(planId) holds; both get this activity, which implements their callback
            // interfaces.
            CookieRequest recordSyncRequest=recordSync.getSyncRecordPackageRequest(this);
            MyApp.get().getRequestQueue().add(recordSyncRequest);

            //上传游标
            if(Plan.isPlan(planId)){
                SetCursorSync setCursorSync=new SetCursorSync(this);
                CookieRequest setCursorRequest=setCursorSync.getUploadCursorRequest(this);
                MyApp.get().getRequestQueue().add(setCursorRequest);
            }

        }else{
            // Offline, nothing is queued or retried; the user only sees a toast.
            Toast.makeText(this,"网络未连接，请检查连接",Toast.LENGTH_SHORT).show();
        }
    }

    protected void finishCurrentActivity(){
        // Sent before finish, so receivers registered for SPEAKER_RECEIVER get what=1 while this
        // activity still exists.
        Intent intent=new Intent("SPEAKER_RECEIVER");
        Bundle bundle=new Bundle();
        bundle.putInt("what",1);
        intent.putExtras(bundle);
        sendBroadcast(intent);

        finish();
    }

    @Override
    public void onRecordSyncFinished(int code, String message) {
        // The string compare equals code == 0; only then is the file named by the model read and
        // passed with the model's start time. A read failure is only printed, so no upload happens
        // and nothing is reported.
        if("0".equals(code+"")){//同步成功
            //上传OSS
            try {
                String content=FileUtils.readFile(finishActivityModel.getFileName(),this);
                OssUploadSync ossUploadSync=new OssUploadSync(this,this);
                ossUploadSync.asyncUploadRunningData(finishActivityModel.getStartTime(), content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-op callbacks; subclasses override them to react to cursor and OSS upload results.
     */
    @Override
    public void onUploadCursorFinished(int code, String message) {
    }

    @Override
    public void onAsyncUploadSuccess(int recordId) {

    }

    @Override
    public void onAsyncUploadFailure(int recordId) {

    }
}
