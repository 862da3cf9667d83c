/*
 * Supplies the four tab activity classes to the library main screen and, on each resume, reads the
 * isLogin flag from the AccountPref preferences.
 */
package com.eldevik.run;

import android.content.SharedPreferences;

import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0currentplan.CurrentPlanActivity;
import com.eldevik.process3history.page1history.HistoryActivity;
import com.eldevik.process4setting.page1setting.SettingActivity;

public class MainActivity extends com.eldevik.library.MainActivity {

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences accountPref = MainActivity.this.getSharedPreferences("AccountPref", 0);
        int isLogin = accountPref.getInt("isLogin",0);
        // With no stored flag or a stored 0, the first tab is selected; any other value causes 1
        // to be written back with a synchronous commit, so a stored 2 becomes 1.
        if (isLogin == 0){
            tabHost.setCurrentTab(0);
        } else {
            SharedPreferences.Editor editor = accountPref.edit();
            editor.putInt("isLogin", 1);
            editor.commit();
        }
    }

    @Override
    public Class<?> getStartActivity() {
        return StartActivity.class;
    }

    @Override
    public Class<?> getPlanActivity() {
        return CurrentPlanActivity.class;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return HistoryActivity.class;
    }

    @Override
    public Class<?> getSettingActivity() {
        return SettingActivity.class;
    }
}
