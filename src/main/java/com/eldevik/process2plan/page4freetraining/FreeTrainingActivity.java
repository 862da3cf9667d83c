/*
 * Shows the free-run plan page: it fills in the image for plan 0 and a fixed introduction, sets
 * the title, and on Start opens the countdown screen with plan id 0. Start clicks within two
 * seconds of the last accepted one are dropped, so a quick double tap launches only one countdown.
 */
package com.eldevik.process2plan.page4freetraining;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.runData.Plan;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;

public class FreeTrainingActivity extends BaseActivity {

    private Button startButton;
    private int planId;
    /**
     * Time of the last accepted Start click in milliseconds. Starting at 0 lets the first click
     * through, since the current time is far more than two seconds later.
     */
    private long startRunningButtonClickTimeStamp = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan_free_training);

        setIntroduction();

        TextView trainingNameView=(TextView)findViewById(R.id.title);
        trainingNameView.setText("自由跑");

        startButton = (Button)findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentMillisecond=System.currentTimeMillis();
                // Example: after an accepted click at t, a click at t+1500 is ignored and leaves
                // the stamp unchanged, while one at t+2500 goes through.
                if (currentMillisecond - startRunningButtonClickTimeStamp < 2000){
                    return ;                  }
                startRunningButtonClickTimeStamp = currentMillisecond;
                planId=0;
                Bundle bundle = new Bundle();
                // Passed under the key planId; 0 is the same plan id whose image setIntroduction
                // shows.
                bundle.putInt("planId", planId);
                Intent intent = new Intent(FreeTrainingActivity.this, CountdownActivity.class);
                intent.putExtras(bundle);
                FreeTrainingActivity.this.startActivity(intent);
            }
        });
    }

    private void setIntroduction(){
        int imageId = Plan.getImageIdentifier(0);
        ImageView trainingPlanImageView =(ImageView)findViewById(R.id.trainingPlanImageView);
        TextView trainingIntroductionTextView = (TextView)findViewById(R.id.trainingIntroductionTextView);
        trainingPlanImageView.setBackgroundResource(imageId);
        trainingIntroductionTextView.setText("自由也是计划，根据自身情况，随心奔跑，量力而行，以身心感到愉悦为准，享受奔跑带来的快乐");

    }


}
