/*
 * Builds one ImageView dot per page inside the given LinearLayout and tracks which page is
 * current; the current dot is marked by being the only disabled one.
 */
package com.eldevik.library.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldevik.library.offlinemap.R;

public class PageDots {

    private ImageView[] dots;
    private int currentIndex;

    /**
     * size must be at least 1, because dot 0 is disabled right after the loop; all the dots share
     * one LayoutParams instance.
     */
    public PageDots(Context context, LinearLayout pageDots, int size) {
        dots = new ImageView[size];
        //布局参数
        LinearLayout.LayoutParams mParams;
        // 创建布局参数
        mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //根据多少个page创建多少个圆点
        for (int i = 0; i < size; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageResource(R.drawable.pageindicator_bg);
            dots[i].setLayoutParams(mParams);
            dots[i].setPadding(10,0,10,0);
            dots[i].setEnabled(true);
            // The tag holds the dot's page index.
            dots[i].setTag(i);
            pageDots.addView(dots[i]);
        }
        // 设置默认的页为第0页
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    /**
     * 这边修改当前page
     */
    public void setCurrentDot(int position) {
        // Positions out of range and the current position are ignored; otherwise the new dot is
        // disabled before the old one is re-enabled, which keeps exactly one dot disabled.
        if (position < 0 || position > dots.length - 1
                || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = position;
    }
}
