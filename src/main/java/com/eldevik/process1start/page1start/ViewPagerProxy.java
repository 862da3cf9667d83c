/*
 * Builds the mode pages of the start screen's ViewPager and keeps them and the page indicator in
 * step. Pages are inflated from the mode list, one per mode, each tagged with its mode string; the
 * plan mode gets its own layout showing plan name and progress. Page changes move the indicator
 * dot and are passed to the callback by position. refresh recolours each page's goal text by
 * asking the callback whether that mode may start, and rebuilds the plan page only when
 * PlanFragment.isRefreshingNeeded is set.
 */
package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevik.library.MainActivity;
import com.eldevik.library.login.guide.GuidePagerAdapter;
import com.eldevik.library.ui.PageDots;
import com.eldevik.library.ui.PlanProgressView;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process1start.page1start.model.StartActivityModel;
import com.eldevik.process1start.page1start.model.TargetMode;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.List;

class ViewPagerProxy implements ViewPager.OnPageChangeListener {
    private final ViewPagerProxyInterface callback;

    private final ViewPager vp;
    private final GuidePagerAdapter vpAdapter;
    /**
     * Same order as TargetMode.generateModeList, so a pager position is also an index into that
     * list.
     */
    private final List<View> viewPagerPages;
    private final PageDots pageDots;

    /**
     * 设置viewPager相关内容，包括指示器以及viewPager本身
     */
    public ViewPagerProxy(Activity activity, ViewPagerProxyInterface callback){
        this.callback = callback;

        //产生ViewPager
        vp = (ViewPager) activity.findViewById(R.id.viewpager);

        //设置viewPagerPagers
        viewPagerPages = generatePages(activity);

        //设置ViewPager
        vpAdapter = new GuidePagerAdapter(viewPagerPages);
        vp.setOnPageChangeListener(this);
        vp.setAdapter(vpAdapter);

        //设置指示器
        pageDots = new PageDots(activity, (LinearLayout) activity.findViewById(R.id.page_dots), viewPagerPages.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageDots.setCurrentDot(position);
        // The position is forwarded unchanged; the receiver must map it to the matching mode.
        callback.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface ViewPagerProxyInterface {
        void onPageSelected(int position);

        /**
         * Called with a page's tag, which is its mode string, during refresh.
         */
        boolean isStartRunningAllowed(String mode);
    }

    public void refreshPlanPage(){
        // Finds the plan page by the tag set in generatePlanPage; a null result is skipped by
        // refreshPlanPage(View).
        View planView = vp.findViewWithTag("计划");
        refreshPlanPage(planView);
        vp.invalidate();
        // Redraw and adapter notification follow the direct edits to the page views so the pager
        // shows them.
        vpAdapter.notifyDataSetChanged();

        // Jumps pager and indicator to the plan page, so any refresh taking this path leaves the
        // plan page selected.
        vp.setCurrentItem(TargetMode.PLAN_PAGE_POSITION);
        pageDots.setCurrentDot(TargetMode.PLAN_PAGE_POSITION);
    }

    public void refresh() {
        refreshViewPager();

        vp.invalidate();
        vpAdapter.notifyDataSetChanged();
    }

    private void refreshViewPager() {
        for (View pageView : viewPagerPages) {
            refreshNormalPage(pageView);
        }

        // The static flag is read here but not cleared, so every refresh while it stays set also
        // jumps to the plan page.
        if (PlanFragment.isRefreshingNeeded) {
            refreshPlanPage();
        }
    }

    private void refreshNormalPage(View page) {
        TextView goalTextview = (TextView) page.findViewById(R.id.goalTextView);

        if (goalTextview != null) {
            // Resets to green first because the same view is reused across refreshes; without it a
            // mode greyed once would stay grey after it becomes allowed.
            goalTextview.setTextColor(Color.parseColor("#02AA8A"));
            // Tags are the mode strings set by generatePage and generatePlanPage.
            Object mode = page.getTag();

            /**如果该模式当前不允许开始跑步，将字体颜色变为灰色**/
            if (!callback.isStartRunningAllowed((String) mode)) {
                goalTextview.setTextColor(Color.rgb(204, 204, 204));
            }
        }
    }

    private void refreshPlanPage(View planView) {
        // The no_plan_layout check confirms a plan layout before its plan-only child views are
        // used.
        if (null != planView && null != planView.findViewById(R.id.no_plan_layout)) {
            if (StartActivityModel.hasSelectedPlan()) {
                displayPlanInfo(planView);
            } else {
                // Without a selected plan only the no-plan layout is made visible; text set
                // earlier is not cleared.
                planView.findViewById(R.id.no_plan_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据用户选中的计划更新viewPagerPage
     */
    private void displayPlanInfo(View page) {
        //隐藏no_plan_layout
        page.findViewById(R.id.no_plan_layout).setVisibility(View.INVISIBLE);

        //显示计划名称
        TextView goalTextView = (TextView) page.findViewById(R.id.goalTextView);
        goalTextView.setText(StartActivityModel.getCurrentPlanName());

        //显示计划进度
        TextView progressTextView = (TextView) page.findViewById(R.id.progressTextView);
        int currentDayIndex = StartActivityModel.getCurrentDayIndex();
        int totalDayCount = StartActivityModel.getTotalDayCount();
        // E.g. day 3 of 10 shows "3/10".
        progressTextView.setText(String.format("%d/%d", currentDayIndex, totalDayCount));

        //显示进度条
        PlanProgressView progressView = (PlanProgressView) page.findViewById(R.id.progressView);
        // Double division gives a fraction, e.g. 3 and 10 give 0.3; a zero total yields a
        // non-finite value rather than an exception.
        progressView.setProgress((double) currentDayIndex/(double) totalDayCount);
        progressView.invalidate();
    }

    private List<View> generatePages(Activity activity) {
        List<String> modeList = TargetMode.generateModeList();
        List<View> pages = new ArrayList<>();

        //TODO 是否可以优化以下if语句判断
        for (String mode : modeList) {
            // The plan mode uses its own layout with plan info; every other mode gets the generic
            // page showing its name.
            if(mode.equals("计划")){
                pages.add(generatePlanPage(activity));
            }else{
                pages.add(generatePage(activity, mode));
            }
        }

        return pages;
    }

    private View generatePage(Activity activity, String targetName) {
        //获取根据viewpager页面的view
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.start_viewpager_page, null);

        //设置该页的目标名字（目的是告诉用户本页内容与何关联）
        TextView goalTextView = (TextView) view.findViewById(R.id.goalTextView);
        goalTextView.setText(targetName);
        // The tag equals the mode string; refreshNormalPage passes it to the callback.
        view.setTag(targetName);

        return view;
    }

    private View generatePlanPage(Activity activity) {
        LayoutInflater planInflater = activity.getLayoutInflater();
        View planView = planInflater.inflate(R.layout.start_viewpager_page_plan, null);

        //如果存在正在进行中的plan
        if (StartActivityModel.hasSelectedPlan()) {
            displayPlanInfo(planView);
        }
        //绑定button的跳转跑步计划, with a plan too, for when it is later cleared
        planView.findViewById(R.id.planButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens tab index 1 of the main screen and checks the matching radio button so the
                // two stay in step.
                MainActivity.tabHost.setCurrentTab(1);
                MainActivity.radioGroup.check(R.id.main_plan);
            }
        });

        planView.setTag("计划");
        return planView;
    }
}
