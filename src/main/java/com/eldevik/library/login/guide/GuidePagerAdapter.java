/*
 * Shows a fixed list of prepared Views as ViewPager pages. A View is added to the pager when its
 * page is made and removed when the page is dropped.
 */
package com.eldevik.library.login.guide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one View each.
 */
public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Told when the start button of the guide's last page is pressed.
     */
    public interface GuiderPagerInterface {
        void onViewPagerStartButtonClick();
    }

    private List<View> views;

    public GuidePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the View itself as the page key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View objects are added again each time their page comes back, so each must
        // already be out of the container; destroyItem takes them out.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
