/*
 * Shows a swipeable set of full-screen guide pages, then a login or register choice, and passes
 * the chosen screen's result back to its own caller. onCreate picks the image names by whether the
 * package name contains "bike", inflates one page per name, and builds a row of indicator dots
 * with one dot per page. onPageSelected moves the disabled state from dot to dot as the user
 * swipes. The start button on the last page hides the pager and dots and shows the login and
 * register buttons, which start LoginActivity or RegisterActivity for a result. The back key needs
 * two presses within two seconds and then sends the user to the home screen instead of finishing.
 */
package com.eldevik.library.login.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends Activity implements View.OnClickListener
    , ViewPager.OnPageChangeListener {
    /**
     * Result codes that LoginActivity and RegisterActivity set; onActivityResult forwards only
     * these two to this activity's caller and finishes.
     */
    public final static int WELCOME_TO_MAIN = 42;
    public final static int WELCOME_TO_SET_INFORMATION = 43;
    /**
     * Request codes for the two child screens; onActivityResult never reads requestCode, so these
     * only label the calls.
     */
    private final static int GUIDE_TO_LOGIN = 44;
    private final static int GUIDE_TO_REGISTER = 45;
    private ViewPager vp;
    /**
     * Drawable names, one per guide page; its size also sets the number of dots and the position
     * range that setCurDot accepts.
     */
    private ArrayList<String> pics;
    
    private LinearLayout pageDots;
    /**
     * dots[i] stands for page i; the dot at currentIndex is kept disabled and every other dot
     * enabled.
     */
    private ImageView[] dots;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android only accepts window feature requests
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);

        // Final so the last page's start-button listener can reach them; both stay hidden until
        // that button is pressed.
        final Button loginButton = (Button) findViewById(R.id.loginButton);
        final Button registerButton = (Button) findViewById(R.id.registerButton);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setVisibility(View.INVISIBLE);
        registerButton.setVisibility(View.INVISIBLE);

        pics = new ArrayList<String>();

        // A package name containing "bike" gives five pages, and so five dots; any other name
        // gives four.
        if (FileUtils.getPackageName(this).contains("bike")) {
            pics.add("guide_viewpager_bike_1");
            pics.add("guide_viewpager_bike_2");
            pics.add("guide_viewpager_bike_3");
            pics.add("guide_viewpager_bike_4");
            pics.add("guide_viewpager_bike_5");
        } else {
            pics.add("guide_viewpager_run_1");
            pics.add("guide_viewpager_run_2");
            pics.add("guide_viewpager_run_3");
            pics.add("guide_viewpager_run_4");
        }


        List<View> views = new ArrayList<View>();

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for(int i = 0; i < pics.size(); i++){ 
            // Each page takes its image as a background, and only the last page keeps its start
            // button visible.
            View view = this.getLayoutInflater().inflate(R.layout.guide_viewpager_page, null);
            view.setLayoutParams(mParams);
            String imageName = pics.get(i);
            // The drawable is looked up by name in one fixed package, then looked up again in the
            // bike package when the app's package name contains "bike".
            int imageResourceId = getResources().getIdentifier(imageName, "drawable", "com.eldevik.run");

            if (FileUtils.getPackageName(this).contains("bike")) {
                imageResourceId = getResources().getIdentifier(imageName, "drawable", "com.eldevik.bike");
            }
            view.setBackgroundResource(imageResourceId);  
            Button startButton = (Button) view.findViewById(R.id.start);
            // With four pages, i = 0 to 2 hide the button and i = 3 gets the listener.
            if (i < pics.size() - 1) {
                startButton.setVisibility(View.INVISIBLE);
            }
            else {
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the pager and dots instead of leaving the activity, so the login
                        // and register choice is made on this same screen.
                        vp.setVisibility(View.INVISIBLE);
                        pageDots.setVisibility(View.INVISIBLE);
                        loginButton.setVisibility(View.VISIBLE);
                        registerButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            views.add(view);
        }
        // vp is assigned after the loop but before any click can happen, so the start-button
        // listener above finds it set.
        vp = (ViewPager) findViewById(R.id.viewpager);
        GuidePagerAdapter vpAdapter = new GuidePagerAdapter(views);
        vp.setAdapter(vpAdapter);
        // Page changes reach the dots through onPageSelected.
        vp.setOnPageChangeListener(this);
        // Must run after pics is filled, because the dot count is pics.size().
        initDots();
    }

    @Override
        public void onClick(View v) {
            if (v.getId() == R.id.loginButton) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, GUIDE_TO_LOGIN);
            }
            else if (v.getId() == R.id.registerButton) {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, GUIDE_TO_REGISTER);
            }
        }

    @Override
        protected void onActivityResult(int requestCode,int resultCode,Intent data) {
            // Any other result, for example a child closed with the back key, leaves the guide
            // open so the user can choose again.
            if(resultCode == WELCOME_TO_MAIN || resultCode == WELCOME_TO_SET_INFORMATION) {
                setResult(resultCode);
                finish();
            }
        }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean consumed = false;
        // Back is always consumed here, so the default finish never runs; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Static, so the flag is shared by every instance of this activity within the process.
     */
    private static Boolean isExit = false;
    // 退出
    private void exitBy2Click() {
        // The first press sets the flag, shows a toast and schedules a reset after 2000 ms; a
        // second press inside that window goes to the home screen without finishing the activity.
        if (isExit == false) {
            isExit = true; 
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread, not the main thread, and then ends that thread.
                    isExit = false; 
                    tExit.cancel();
                }
            }, 2000); 

        } else {
            // An ACTION_MAIN intent with CATEGORY_HOME opens the launcher, which moves this task
            // to the background.
            Intent i = new Intent();    
            i.setAction(Intent.ACTION_MAIN);    
            i.addCategory(Intent.CATEGORY_HOME);   
            startActivity(i);
        }
    }

    private void initDots() {
        pageDots = (LinearLayout) findViewById(R.id.page_dots);

        // One dot per page, in the same order as pics.
        dots = new ImageView[pics.size()];

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < pics.size(); i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource(R.drawable.pageindicator_bg);
            dots[i].setLayoutParams(mParams);
            dots[i].setPadding(10, 0, 10, 0);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            // The tag keeps the page index each dot stands for.
            dots[i].setTag(Integer.valueOf(i));
            pageDots.addView(dots[i]);
        }

        // Page 0 is shown first, so its dot starts out disabled.
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    private void setCurDot(int position) {
        // Ignores out-of-range positions and a repeat of the current page; for example, moving
        // from 0 to 2 disables dot 2, enables dot 0 and sets currentIndex to 2.
        if (position < 0 || position > pics.size() - 1
                || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }
}
