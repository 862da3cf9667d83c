/*
 * Builds one fragment per run mode and swaps them inside a single container as the user pages
 * between modes. The constructor creates every fragment from the mode list, gives each the shared
 * callback and its mode string as tag, then places the first one in the container as current.
 * switchFragment picks the target by list position, so callers' positions must follow the mode
 * list order. The remaining methods forward refresh, start-permission and start-running calls to
 * whichever fragment is current.
 */
package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.process1start.page1start.fragment.BaseFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedDistanceFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedDurationFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedHeartrateFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedPaceFragment;
import com.eldevik.process1start.page1start.fragment.CustomizedStepFrequencyFragment;
import com.eldevik.process1start.page1start.fragment.FreeFragment;
import com.eldevik.process1start.page1start.fragment.PlanFragment;
import com.eldevik.process1start.page1start.model.TargetMode;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.List;

class FragmentProxy {
    private final FragmentManager fragmentManager;
    /**
     * Holds fragments in mode-list order; switchFragment indexes into it by position, so a
     * position outside the list throws IndexOutOfBoundsException.
     */
    private final List<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * Always one of the entries of fragmentList; switchFragment compares it by reference.
     */
    private BaseFragment currentFragment;

    /**
     * 设置fragment相关内容
     */
    public FragmentProxy(Activity activity, BaseFragment.BaseFragmentInterface callback){
        //首先为每个模式产生fragment
        List<String> modeStringList = TargetMode.generateModeList();
        for (String modeString : modeStringList) {
            BaseFragment baseFragment = generateFragmentByTag(modeString);
            baseFragment.setCallback(callback);
            // The same tag is also set inside generateFragmentByTag; it is the string matched by
            // isStartRunningAllowed(String, int) and returned by getCurrentFragmentTag.
            baseFragment.setBaseFragmentTag(modeString);
            fragmentList.add(baseFragment);
        }

        //以上fragment都产生后，接着设置fragment容器，默认将首个fragment put到container里面，并将它标注为当前选中状态
        fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the first fragment is added here; the others are added lazily by switchContent the
        // first time they are chosen.
        transaction.add(R.id.fragment_container, fragmentList.get(0));
        transaction.commit();
        currentFragment = fragmentList.get(0);
    }

    /**
     * Maps a mode string to its fragment by exact match; a string not among the seven listed
     * yields null.
     */
    private BaseFragment generateFragmentByTag(String s) {
        BaseFragment baseFragment = null;
        if (s.equals("计划")) {
            baseFragment = new PlanFragment();
        } else if (s.equals("距离跑")) {
            baseFragment = new CustomizedDistanceFragment();
        } else if (s.equals("心率跑")) {
            baseFragment = new CustomizedHeartrateFragment();
        } else if (s.equals("配速跑")) {
            baseFragment = new CustomizedPaceFragment();
        } else if (s.equals("步频跑")) {
            baseFragment = new CustomizedStepFrequencyFragment();
        } else if (s.equals("时间跑")) {
            baseFragment = new CustomizedDurationFragment();
        }else if (s.equals("自由跑")) {
            baseFragment = new FreeFragment();
        }

        if (baseFragment != null) {
            baseFragment.setBaseFragmentTag(s);
        }

        return baseFragment;
    }

    public void switchFragment(int position){
        // Reference comparison: choosing the position already shown does nothing, so no
        // transaction is committed and no refresh runs.
        if( currentFragment != fragmentList.get(position)){
            switchContent(currentFragment, fragmentList.get(position));
            // switchContent has already moved currentFragment to the new fragment, so this
            // refreshes the one just shown.
            currentFragment.tryRefreshViews();
        }
    }

    public void refresh() {
        currentFragment.tryRefreshViews();
    }

    public String getCurrentFragmentTag(){
        return currentFragment.getBaseFragmentTag();
    }

    public boolean isPlanFragmentCurrentlySelected(){
        return currentFragment instanceof PlanFragment;
    }

    /**
     * 转换fragment到to
     * @param from fragment切出去
     * @param to fragment切进来
     */
    //TODO 优化该函数的参数
    private void switchContent(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment not yet in the container is added on first use; after that it is only hidden
        // and shown again, keeping its state and views.
        if(!to.isAdded()){
            transaction.hide(from).add(R.id.fragment_container, to).commit();
        }else {
            transaction.hide(from).show(to).commit();
        }

        currentFragment = to;
    }

    public boolean isStartRunningAllowed(int currentMode) {
        return currentFragment.isStartRunningAllowed(currentMode);
    }

    /**
     * Looks up by tag rather than by the current selection; true only if a fragment with that tag
     * allows starting, false when no tag matches.
     */
    public boolean isStartRunningAllowed(String s, int currentMode) {
        for (BaseFragment baseFragment : fragmentList) {
            if (baseFragment.getBaseFragmentTag().equals(s) && baseFragment.isStartRunningAllowed(currentMode)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlanSelectionRequired() {
        // True only when the plan fragment is current and Plan.isPlan does not recognise the
        // current sport id as a plan.
        return currentFragment instanceof PlanFragment && !Plan.isPlan(PreferencesManager.getCurrentSportId());
    }

    public void startRunning(Activity activity, LatLng startLatLng) {
        currentFragment.startRunning(activity, startLatLng);
    }

}
