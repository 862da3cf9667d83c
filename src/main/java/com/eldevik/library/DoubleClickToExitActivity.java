/*
 * Handles the back key for subclasses. The first press stores its time and shows a prompt to press
 * again. A second press within EXIT_INTERVAL opens the home screen, and this activity is not
 * finished.
 */
package com.eldevik.library;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * A top-level screen: back twice within two seconds leaves to the home screen.
 */
public class DoubleClickToExitActivity extends BaseActivity {

    private static final long EXIT_INTERVAL = 2000;

    private long lastBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        long now = System.currentTimeMillis();
        // lastBackTime starts at 0, so the first press always takes this branch; a gap of exactly
        // 2000 ms counts as the second press and exits.
        if (now - lastBackTime > EXIT_INTERVAL) {
            lastBackTime = now;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return true;
    }
}
