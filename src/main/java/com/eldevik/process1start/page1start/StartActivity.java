/*
 * Runs the start-of-workout screen, which shows a location map, a swipeable list of run types and
 * one start button. Each pager page is backed by a BaseFragment at the same index, and page swipes
 * swap which fragment is shown. The outdoor or treadmill mode, the GPS icon state and the bound
 * device decide what the start button says and what happens on click. Plan progress comes from
 * stored preferences and plan records and is redrawn on resume or when a RefreshPlanProgressEvent
 * arrives. initViews must run before initFragments, because the fragments are built from the page
 * views.
 */
package com.eldevik.process1start.page1start;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.DoubleClickToExitActivity;
import com.eldevik.library.MainActivity;
import com.eldevik.library.ble.OnBindSuccessListenerImpl;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.event.BindEvent;
import com.eldevik.library.event.RefreshPlanProgressEvent;
import com.eldevik.library.gps.GPSUtils;
import com.eldevik.library.login.guide.GuidePagerAdapter;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.ui.PageDots;
import com.eldevik.library.ui.PlanProgressView;
import com.eldevik.process1start.page1start.fragment.BaseFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedDistanceFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedDurationFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedHeartrateFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedPaceFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedStepFrequencyFragment;
import com.eldevik.process1start.page1start.fragment.FreeFragment;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.run.R;
import com.eldevik.util.DialogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes map fixes through AMapLocationListenerImpl, page changes from the ViewPager and GPS
 * strength from GPSUtils. Fragments call back through BaseFragmentInterface to read the current
 * mode.
 */
public class StartActivity extends DoubleClickToExitActivity implements AMapLocationListenerImpl.LocationCallback, ViewPager.OnPageChangeListener, GPSUtils.GPSListener, BaseFragment.BaseFragmentInterface {
    private MapView mapView;
    private AMap aMap;
    private ImageView GPSImageView;
    /**
     * Stays null until the first location fix arrives. It is passed to startRunning as the
     * starting point.
     */
    private LatLng startLatLng;
    private LocationManagerProxy locationManagerProxy;
    private AMapLocationListenerImpl listener;
    private ViewPager vp;
    private Button startButton;
    /**
     * Pager pages in display order, each tagged with its run-type string. Index i here matches
     * index i in fragmentList.
     */
    private List<View> views;
    /**
     * Built from the page tags in views, so fragmentList.get(1) is always the PlanFragment that
     * goes with the plan page inserted at index 1.
     */
    private List<BaseFragment> fragmentList;
    private FragmentManager fragmentManager;
    /**
     * Starts as fragmentList.get(0) and is then changed only by switchContent.
     */
    private BaseFragment currentFragment;
    private ImageView modeImageView;
    private TextView titleTextView;
    private GuidePagerAdapter vpAdapter;
    private PageDots pageDots;

    public static final int MODE_OUTDOOR = 0;
    public static final int MODE_TREADMILL = 1;
    /**
     * Outdoor by default. Only the popup from showPopupWindow changes it, and each change is
     * followed by refreshViews.
     */
    private int currentMode = MODE_OUTDOOR;

    /**
     * These strings are used both as page labels and as tags that link each page to its fragment
     * in initFragments and refreshViews.
     */
    private static final String RUN_PLAN = "计划";
    private static final String RUN_DISTANCE = "距离跑";
    private static final String RUN_HEARTRATE = "心率跑";
    private static final String RUN_PACE = "配速跑";
    private static final String RUN_STEP_FREQUENCY = "步频跑";
    private static final String RUN_DURATION = "时间跑";
    private static final String RUN_FREE = "自由跑";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        activityType = START_AND_STOP;
        // The order matters: initViews fills views, and initFragments walks that list to build the
        // matching fragments.
        initViews(savedInstanceState);
        initFragments();
        // Registering enables the onEvent handlers below. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        refreshViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The proxy is only set in setUpMap. Location updates are stopped before the proxy is
        // destroyed.
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(listener);
            locationManagerProxy.destory();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * On every fix, stores the position and centres the map on it at zoom 15, with no tilt or
     * bearing.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(startLatLng, 15, 0, 0)));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        pageDots.setCurrentDot(index);
        switchContent(currentFragment, fragmentList.get(index));
        currentFragment.tryRefreshViews();
        refreshStartButton();
    }

    // 用来显示GPS信号，tag为1代表信号弱，2代表信号强
    @Override
    public void setState(final int state) {
        // The icon only becomes visible in outdoor mode, but its tag and image change in either
        // mode, so the strength is already right when the user switches back to outdoor.
        if (currentMode == MODE_OUTDOOR) {
            GPSImageView.setVisibility(View.VISIBLE);
        }
        if (state == 1) {
            GPSImageView.setTag(1);
            GPSImageView.setBackgroundResource(R.drawable.gps_weak);
        } else {
            GPSImageView.setTag(2);
            GPSImageView.setBackgroundResource(R.drawable.gps_strong);
        }
    }

    /**
     * Called by EventBus after a device bind. The label only changes if the current fragment
     * supports the current mode.
     */
    public void onEvent(BindEvent event) {
        if (currentFragment.isStartRunningAllowed(currentMode)) {
            startButton.setText("开始运动");
        }
    }

    /**
     * Redraws the plan page when plan progress changes somewhere else.
     */
    public void onEvent(RefreshPlanProgressEvent event) {
        refreshPlanView();
    }

    @Override
    public int getCurrentMode() {
        return currentMode;
    }

    private void initViews(Bundle savedInstanceState) {
        // 开始按钮
        startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: mode supported, device bound, plan chosen (plan page
                // only), GPS strength (when the icon is shown), then the treadmill hint. For
                // example, outdoor mode with a bound device, a plan chosen and weak GPS opens the
                // confirm dialog, and the run starts only if the user picks "continue".
                if (currentFragment.isStartRunningAllowed(currentMode)) {
                    // An empty bound MAC means no device is bound, so the bind dialog opens
                    // instead of a run starting.
                    if (UserInfo.getUserInfo().getBindMac().equals("")) {
                        BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(StartActivity.this, new OnBindSuccessListenerImpl());
                        bindWecoachService.showDialog();
                    } else {
                        // Only the plan page needs a stored plan id that Plan.isPlan accepts. The
                        // other run types skip this check.
                        if (currentFragment instanceof PlanFragment && !Plan.isPlan(getCurrentPlanId())) {
                            Toast.makeText(StartActivity.this, "请选择计划", Toast.LENGTH_SHORT).show();
                        } else {
                            // Tag 1 means weak, as set in setState. A hidden icon, as in treadmill
                            // mode, skips the warning.
                            if (GPSImageView.getVisibility() == View.VISIBLE && GPSImageView.getTag().equals(1)) {
                                View.OnClickListener okListener = new View.OnClickListener() {
                                    public void onClick(View view) {
                                        currentFragment.startRunning(StartActivity.this, startLatLng);
                                    }
                                };
                                DialogUtil.getSingleTextViewDialog(StartActivity.this,
                                        getString(R.string.weak_signal_title), getString(R.string.weak_signal_hint), "继续运动", okListener, "取消", null).show();
                            } else {
                                if (currentMode == MODE_TREADMILL) {
                                    // The hint shows each time until the user ticks the checkbox
                                    // in showTreadmillHintDialog, which stores 1 under
                                    // isTreadMillHintBanned.
                                    SharedPreferences preferences = getSharedPreferences("AccountPref", MODE_PRIVATE);
                                    int isBanned = preferences.getInt("isTreadMillHintBanned", 0);
                                    if (isBanned == 0) {
                                        showTreadmillHintDialog();
                                    } else {
                                        currentFragment.startRunning(StartActivity.this, startLatLng);
                                    }
                                } else {
                                    currentFragment.startRunning(StartActivity.this, startLatLng);
                                }
                            }
                        }
                    }
                }
            }
        });

        // 室外跑，跑步机切换
        modeImageView = (ImageView) findViewById(R.id.modeImageView);
        modeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
        titleTextView = (TextView) findViewById(R.id.titleTextView);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // On a fresh activity aMap is null, so setUpMap runs and also looks up GPSImageView.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        // The pager is built before the dots, because initDots sizes itself from views.
        initViewPager();
        initDots();
    }

    private void initFragments() {
        // Each page tag maps to exactly one fragment type, and list order follows page order.
        fragmentList = new ArrayList<BaseFragment>();
        for (View view : views) {
            BaseFragment fragment = null;
            if (view.getTag().equals(RUN_PLAN)) {
                fragment = new PlanFragment();
            } else if (view.getTag().equals(RUN_DISTANCE)) {
                fragment = new CustomizedDistanceFragment();
            } else if (view.getTag().equals(RUN_HEARTRATE)) {
                fragment = new CustomizedHeartrateFragment();
            } else if (view.getTag().equals(RUN_PACE)) {
                fragment = new CustomizedPaceFragment();
            } else if (view.getTag().equals(RUN_STEP_FREQUENCY)) {
                fragment = new CustomizedStepFrequencyFragment();
            } else if (view.getTag().equals(RUN_DURATION)) {
                fragment = new CustomizedDurationFragment();
            } else if (view.getTag().equals(RUN_FREE)) {
                fragment = new FreeFragment();
            }
            // The callback lets the fragment read currentMode through getCurrentMode. The tag is
            // what refreshViews uses to match fragments back to their pages.
            fragment.setCallback(this);
            fragment.setBaseFragmentTag((String) view.getTag());
            fragmentList.add(fragment);
        }
        // Only the first fragment is added now. The others are added the first time switchContent
        // shows them.
        fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, fragmentList.get(0));
        ft.commit();
        currentFragment = fragmentList.get(0);
    }

    private void initViewPager() {
        vp = (ViewPager) findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        // Six plain pages are built first. The plan page is then inserted at index 1, giving seven
        // pages: distance, plan, heart rate, pace, step frequency, duration, free.
        List<String> goalList = new ArrayList<String>();
        goalList.add(RUN_DISTANCE);
        goalList.add(RUN_HEARTRATE);
        goalList.add(RUN_PACE);
        goalList.add(RUN_STEP_FREQUENCY);
        goalList.add(RUN_DURATION);
        goalList.add(RUN_FREE);
        for (String goal : goalList) {
            View view = getLayoutInflater().inflate(R.layout.start_viewpager_page, null);
            TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
            goalTextView.setText(goal);
            view.setTag(goal);
            views.add(view);
        }
        // Later code reads the plan page through views.get(1) and fragmentList.get(1), so this
        // index has to stay 1.
        views.add(1, generatePlanView());
        vpAdapter = new GuidePagerAdapter(views);
        // The listener is set before the adapter, so page changes are caught from the start.
        vp.setOnPageChangeListener(this);
        vp.setAdapter(vpAdapter);
    }

    private void initDots() {
        // One dot per page, seven in total.
        pageDots = new PageDots(StartActivity.this, (LinearLayout) findViewById(R.id.page_dots), views.size());
    }

    // 添加显示的fragment，隐藏之前的fragment
    private void switchContent(BaseFragment from, BaseFragment to) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment is added only once, on its first display. After that, show and hide just
        // toggle it, so each fragment keeps its state across swipes.
        if (!to.isAdded()) {
            ft.hide(from).add(R.id.fragment_container, to).commit();
        } else {
            ft.hide(from).show(to).commit();
        }
        // The commit is asynchronous, but currentFragment is updated right away, so later checks
        // such as isStartRunningAllowed use the new fragment.
        currentFragment = to;
    }

    // 基于所选模式更改UI，更改viewPager页面颜色，开始按钮颜色
    private void refreshViews() {
        // Runs on every resume and every mode change, so the button, title and page colours follow
        // the current mode.
        refreshStartButton();
        refreshTitle();
        currentFragment.tryRefreshViews();
        // Each label is reset to green first, then greyed if its fragment does not support the
        // current mode. This way a page greyed in one mode goes back to green after switching
        // back.
        for (View view : views) {
            TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
            if (goalTextView != null) {
                goalTextView.setTextColor(Color.parseColor("#02AA8A"));
                Object tag = view.getTag();
                for (BaseFragment fragment : fragmentList) {
                    // Matches fragment and page by the shared tag string, not by position.
                    if (fragment.getBaseFragmentTag().equals(tag) && !fragment.isStartRunningAllowed(currentMode)) {
                        goalTextView.setTextColor(Color.rgb(204, 204, 204));
                    }
                }
            }
        }
        // The map and GPS icon only matter outdoors, so they are hidden in treadmill mode.
        // INVISIBLE keeps their layout space.
        if (currentMode == MODE_TREADMILL) {
            mapView.setVisibility(View.INVISIBLE);
            GPSImageView.setVisibility(View.INVISIBLE);
        } else {
            mapView.setVisibility(View.VISIBLE);
            GPSImageView.setVisibility(View.VISIBLE);
        }
        vp.invalidate();
        vpAdapter.notifyDataSetChanged();
        // The flag comes from PlanFragment. When it is set, the plan page is redrawn and the plan
        // fragment is brought forward.
        if (PlanFragment.isRefreshingNeeded) {
            refreshPlanView();
            // Skipping the switch when the plan fragment is already current avoids hiding and then
            // reshowing the same fragment.
            if (currentFragment != fragmentList.get(1)) {
                switchContent(currentFragment, fragmentList.get(1));
            }
        }
    }

    private void refreshStartButton() {
        // The label has three states: mode not supported, device not bound (bind prompt), or ready
        // (start).
        if (currentFragment.isStartRunningAllowed(currentMode)) {
            if (UserInfo.getUserInfo().getBindMac().equals("")) {
                startButton.setText(getString(R.string.bind_service));
            } else {
                startButton.setText(getString(R.string.start_sport));
            }
            // On the plan page with no valid plan, the text is dimmed to alpha 150, but the button
            // still takes clicks and shows the choose-plan toast.
            if (currentFragment instanceof PlanFragment) {
                if (!Plan.isPlan(getCurrentPlanId())) {
                    startButton.setTextColor(Color.argb(150, 255, 255, 255));
                } else {
                    startButton.setTextColor(Color.WHITE);
                }
            } else {
                startButton.setTextColor(Color.WHITE);
            }
            startButton.setBackgroundResource(R.drawable.start_button_round_corner_normal);
        } else {
            startButton.setText(getString(R.string.mode_not_supported));
            startButton.setTextColor(Color.argb(150, 255, 255, 255));
            startButton.setBackgroundResource(R.drawable.start_button_round_corner_disabled);
        }
    }

    // 初始化计划view
    private View generatePlanView() {
        // -2 is the default when no plan id is stored. Only an id that Plan.isPlan accepts fills
        // in the name and progress.
        SharedPreferences preferences = getSharedPreferences("AccountPref", MODE_PRIVATE);
        // The click handler below is attached either way, so the button works when the plan is
        // later cleared and the no-plan layout is shown again.
        int currentPlanId = preferences.getInt("currentPlanId", -2);// -2代表未设置计划
        View view = getLayoutInflater().inflate(R.layout.start_viewpager_page_plan, null);
        if (Plan.isPlan(currentPlanId)) {
            view.findViewById(R.id.no_plan_layout).setVisibility(View.INVISIBLE);
            Plan plan = Plan.selectByPlanId(currentPlanId);
            TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
            goalTextView.setText(plan.getPlanName());
            TextView progressTextView = (TextView) view.findViewById(R.id.progressTextView);
            List<PlanPackage> planPackages = PlanPackage.selectByShipPlan(plan.getPlanId());
            // Only the package count is needed, so the list is cleared right after it is read.
            int totalCount = planPackages.size();
            planPackages.clear();
            int finishedCount = 0;
            // With no cursor record for the plan, progress counts as zero finished.
            Cursor cursor = Cursor.selectByPlanId(plan.getPlanId());
            if (cursor != null) {
                finishedCount = cursor.getCursorPlanpackageFinishedCount();
            }
            progressTextView.setText(String.format("%d/%d", finishedCount, totalCount));
            PlanProgressView progressView = (PlanProgressView) view.findViewById(R.id.progressView);
            // For example, 3 finished out of 12 packages shows "3/12" and a progress of 0.25.
            progressView.setProgress((double) finishedCount / totalCount);
        }
        view.findViewById(R.id.planButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the plan tab through static fields on MainActivity, so it relies on
                // that activity having set them up.
                MainActivity.tabHost.setCurrentTab(1);
                MainActivity.radioGroup.check(R.id.main_plan);
            }
        });
        view.setTag(RUN_PLAN);
        return view;
    }

    // 刷新计划view
    private void refreshPlanView() {
        // This takes the plan page that initViewPager put at index 1, attached to the pager or not.
        // With no plan, only the no-plan overlay is shown again.
        View view = views.get(1);
        // Reads the plan id fresh from preferences, so a plan picked or cleared on another tab
        // shows up here.
        Plan plan = Plan.selectByPlanId(getCurrentPlanId());
        if (plan == null) {
            if (view != null) {
                view.findViewById(R.id.no_plan_layout).setVisibility(View.VISIBLE);
            }
        } else {
            // Recomputes the same count and progress as generatePlanView, then also invalidates
            // the views so they redraw.
            TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
            goalTextView.setText(plan.getPlanName());
            TextView progressTextView = (TextView) view.findViewById(R.id.progressTextView);
            List<PlanPackage> planPackages = PlanPackage.selectByShipPlan(plan.getPlanId());
            int totalCount = planPackages.size();
            planPackages.clear();
            int finishedCount = 0;
            Cursor cursor = Cursor.selectByPlanId(plan.getPlanId());
            if (cursor != null) {
                finishedCount = cursor.getCursorPlanpackageFinishedCount();
            }
            progressTextView.setText(String.format("%d/%d", finishedCount, totalCount));
            PlanProgressView progressView = (PlanProgressView) view.findViewById(R.id.progressView);
            progressView.setProgress((double) finishedCount / totalCount);
            progressView.invalidate();
            view.findViewById(R.id.no_plan_layout).setVisibility(View.INVISIBLE);
            // After updating, the pager jumps to the plan page and its dot, so the user sees the
            // new progress.
            vp.invalidate();
            vpAdapter.notifyDataSetChanged();
            vp.setCurrentItem(1);
            pageDots.setCurrentDot(1);
        }
    }

    private void refreshTitle() {
        if (currentMode == MODE_OUTDOOR) {
            titleTextView.setText(getString(R.string.outdoor_run));
        } else {
            titleTextView.setText(getString(R.string.treadmill));
        }
    }

    private void setUpMap() {
        // The map opens at a fixed point at zoom level 1 until the first fix moves it in
        // onLocationChanged.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(34.341568, 108.940174), 1, 0, 0)));
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        listener = new AMapLocationListenerImpl(this);
        // Asks for GPS updates with a 2000 ms minimum interval and a 5 m minimum distance. Fixes
        // reach onLocationChanged through the listener.
        locationManagerProxy.requestLocationData(
                "gps", 2000, 5, listener);
        GPSImageView = (ImageView) findViewById(R.id.GPSImageView);
        // GPSImageView is looked up before the GPS listener is added, because setState writes to
        // it.
        GPSUtils.addGpsListener(locationManagerProxy, this);
    }

    private int getCurrentPlanId() {
        // Read through the application's preferences under the same key as generatePlanView.
        // Returns -2 when no plan is stored.
        return MyApp.get().getSharedPreferences("AccountPref", MODE_PRIVATE).getInt("currentPlanId", -2);
    }

    private void showPopupWindow(View anchorView) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.start_pop_window, null);
        // The popup fills the screen and is focusable, so taps anywhere land on its content,
        // including the root layout that dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        ImageView treadmillImageView = (ImageView) contentView.findViewById(R.id.treadmillImageView);
        // Only the option matching the current mode gets the highlighted background.
        if (currentMode == MODE_TREADMILL) {
            treadmillImageView.setBackgroundResource(R.drawable.start_treadmill_click);
        }
        treadmillImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the mode before refreshViews, so the refresh reads the new value.
                currentMode = MODE_TREADMILL;
                modeImageView.setImageResource(R.drawable.start_switch_treadmill);
                popupWindow.dismiss();
                refreshViews();
            }
        });
        ImageView outdoorImageView = (ImageView) contentView.findViewById(R.id.outdoorImageView);
        if (currentMode == MODE_OUTDOOR) {
            outdoorImageView.setBackgroundResource(R.drawable.start_outdoor_click);
        }
        outdoorImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentMode = MODE_OUTDOOR;
                modeImageView.setImageResource(R.drawable.start_switch_outdoor);
                popupWindow.dismiss();
                refreshViews();
            }
        });
        View rootLayout = contentView.findViewById(R.id.rootLayout);
        // Tapping outside both options closes the popup and leaves the mode unchanged.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        Drawable bg = getResources().getDrawable(R.drawable.about_icon_background);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.showAsDropDown(anchorView);
    }

    private void showTreadmillHintDialog()
    {
        String title = getString(R.string.hint);
        String warnInfo = getString(R.string.treadmill_hint);
        String okString = getString(R.string._continue);
        String cancelString = getString(R.string.cancel);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_treadmill, null);

        TextView warnInfoTextView = (TextView) view.findViewById(R.id.warnInfo);
        warnInfoTextView.setText(warnInfo);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        View customTitle = DialogUtils.getCustomTitle(title);
        AlertDialog alertDialog = new AlertDialog.Builder(this).
                setView(view).setCustomTitle(customTitle).setCancelable(false).create();
        // The run starts before the preference is saved. Ticking the checkbox stops the hint for
        // all later treadmill starts, as the start button checks this value.
        View.OnClickListener okDo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragment.startRunning(StartActivity.this, startLatLng);
                if (checkBox.isChecked()) {
                    SharedPreferences preferences = getSharedPreferences("AccountPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("isTreadMillHintBanned", 1);
                    editor.commit();
                }
            }
        };

        // The dialog is not cancelable, so it can only be closed through these buttons.
        DialogUtils.setButtons(alertDialog, view, okDo, okString, null, cancelString, true);
        alertDialog.show();
    }
}
