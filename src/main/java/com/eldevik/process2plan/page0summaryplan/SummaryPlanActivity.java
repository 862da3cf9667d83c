/*
 * Shows the plan summary list and routes each tap: the fourth row opens free training, the last
 * row opens action customisation, and any other row opens the plan screen with that row's plan
 * index. The back key is intercepted, so a first press only shows a toast and a second press
 * within two seconds sends the user to the home screen. A static flag, reset by a timer, records
 * the first press.
 */
package com.eldevik.process2plan.page0summaryplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.eldevik.process2plan.page1plan.PlanActivity;
import com.eldevik.process2plan.page3customizeaction.CustomizeActionActivity;
import com.eldevik.process2plan.page4freetraining.FreeTrainingActivity;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;

import java.util.Timer;
import java.util.TimerTask;

public class SummaryPlanActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan);
        ListView contentListView = (ListView) this.findViewById(R.id.contentListView);
        final SummaryPlanAdapter planAdapter = new SummaryPlanAdapter(this);
        contentListView.setAdapter(planAdapter);
        contentListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Position 3 is the free-training summary the adapter adds fourth, so this must
                // follow the adapter's order.
                final int freeTrainingIndex = 3;
                if (position == freeTrainingIndex)
                {
                    startActivity(new Intent(SummaryPlanActivity.this, FreeTrainingActivity.class));
                }
                else
                {
                    // Tested after position 3, so this branch covers the trailing placeholder row;
                    // with the adapter's five rows that is position 4.
                    final int customizePlan = planAdapter.getCount() - 1;
                    if (position == customizePlan)
                    {

                        startActivity(new Intent(SummaryPlanActivity.this,
                                CustomizeActionActivity.class));
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        // Remaining positions 0 to 2 pass the stored plan index, e.g. position 0
                        // sends 1001.
                        bundle.putInt("planIndex", planAdapter.getSummaryPlanList().get(position).
                                getPlanIndex());
                        Intent intent = new Intent(SummaryPlanActivity.this, PlanActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    @Override
    protected void onStart()
    {
        // Set before super.onStart() so the value is already in place when the base class's
        // onStart runs.
        activityType = 2;
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is consumed; other keys return false without reaching the superclass
        // handler.
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitBy2Click();
            result = true;
        }

        return result;
    }

    /**
     * Static, so the pressed-once state is shared by every instance of this activity.
     */
    private static Boolean isExit = false;

    private void exitBy2Click()
    {
        Timer tExit = null;
        if (isExit == false)
        {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    isExit = false;
                }
            }, 2000);
        }
        else
        {
            // A second press within the window opens the home screen without finishing this
            // activity.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

}
