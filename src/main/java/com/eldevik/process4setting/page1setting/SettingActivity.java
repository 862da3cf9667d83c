package com.eldevik.process4setting.page1setting;

import android.content.Intent;

import com.eldevik.run.WelcomeActivity;

public class SettingActivity extends com.eldevik.library.setting.SettingActivity {

    /**
     * After logout or an expired session: back to the launcher, which shows the guide again.
     */
    @Override
    public void toWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

}
