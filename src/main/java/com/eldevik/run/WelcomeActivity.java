/*
 * Gives the shared launcher its two exits, the main screen or the profile form, finishing the
 * launcher each time so Back cannot return to it.
 */
package com.eldevik.run;

import android.content.Intent;

import com.eldevik.process0login.page6setinformation.SetInformationActivity;

public class WelcomeActivity extends com.eldevik.library.login.welcome.WelcomeActivity {

    @Override
    public void toMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void toSetInformationActivity() {
        startActivity(new Intent(this, SetInformationActivity.class));
        finish();
    }
}
