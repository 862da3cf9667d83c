/*
 * Builds the pages of a guide pager and appends them to the list the caller supplies, one inflated
 * page per image name. init must be called after construction. It picks five bike or four run
 * image names, depending on whether the package name contains bike. It then resolves each name as
 * a drawable and wires the start button on the last page to the callback.
 */
package com.eldevik.library.login.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerInitiator {
    private final Activity activity;
    private final GuidePagerAdapter.GuiderPagerInterface callback;
    private List<String> pics;
    private final List<View> pagerViews;
    private final LinearLayout.LayoutParams params;

    {
        // A single LayoutParams instance, filling the parent both ways, is shared by every page.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public GuidePagerInitiator(Activity activity,
                               GuidePagerAdapter.GuiderPagerInterface callback,
                               List<View> pagerViews) {
        this.activity = activity;
        this.callback = callback;
        this.pagerViews = pagerViews;
    }

    public void init() {
        pics = initPics();
        // Appends to pagerViews without clearing it, so a second call adds duplicate pages.
        for (int i = 0; i<pics.size(); i++) {
            addView(i);
        }
    }

    private ArrayList<String> initPics() {
        ArrayList<String> pics = new ArrayList<>();
        if (FileUtils.getPackageName().contains("bike")) {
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
        return pics;
    }

    private void addView(int i) {
        View view = activity.getLayoutInflater().inflate(R.layout.guide_viewpager_page,null);
        view.setLayoutParams(params);
        String imageName = pics.get(i);

        // The drawable is looked up by name at run time, and getIdentifier returns 0 when nothing
        // matches. The bike package replaces this lookup when the package name contains bike.
        int imageResourceId =
                activity.getResources().getIdentifier(imageName ,"drawable","com.eldevik.run");

        if (FileUtils.getPackageName().contains("bike")) {
            imageResourceId =
                    activity.getResources().getIdentifier(imageName, "drawable", "com.eldevik.bike");
        }
        view.setBackgroundResource(imageResourceId);
        Button startButton = (Button) view.findViewById(R.id.start);
        // Earlier pages keep the button's space but hide it, so only the last page can fire
        // onViewPagerStartButtonClick.
        if (i < pics.size() - 1) {
            startButton.setVisibility(View.INVISIBLE);
        } else {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onViewPagerStartButtonClick();
                }
            });
        }
        pagerViews.add(view);
    }
}
