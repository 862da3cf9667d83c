/*
 * Lets the finger lift start a Handler that polls the scroll offset every 5 ms until two readings
 * match, and then makes the snap decision. hasStopped makes each stop act only once, and any later
 * scroll change re-arms it.
 */
package com.eldevik.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eldevik.library.event.ScrollStopEvent;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.ypy.eventbus.EventBus;

/**
 * After the finger lifts, the view snaps to one of two offsets: 0 or graphWidth (720dp). It posts
 * ScrollStopEvent PAUSE or RESUME to match.
 */
public class SwipeHorizontalScrollView extends HorizontalScrollView {

    /**
     * This is the snap offset in pixels, converted from 720 dp by each constructor.
     */
    private int graphWidth;

    public SwipeHorizontalScrollView(Context context) {
        super(context);
        graphWidth = ScreenUtils.dip2px(context, 720);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        graphWidth = ScreenUtils.dip2px(context, 720);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        graphWidth = ScreenUtils.dip2px(context, 720);
    }

    // Polls the scroll offset until it stops changing
    private Handler scrollStopHandler = new Handler() {
        // This holds the offset from the previous poll; it starts at 0, so a lift at offset 0
        // counts as stopped on the first poll.
        private int lastX = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (lastX == computeHorizontalScrollOffset()) {
                    onScrollStop();
                } else {
                    // The handler reposts before recording the new offset, and the next poll
                    // compares against that offset 5 ms later.
                    scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 5);
                    lastX = computeHorizontalScrollOffset();
                }
            }
        }
    };

    private boolean hasStopped = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super performs the scrolling itself; this method returns true for every action except
        // ACTION_UP, which returns false after starting the poll.
        boolean handle = true;
        super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //用户松手，开始判断是滑到了哪里
            scrollStopHandler.sendMessageDelayed(scrollStopHandler.
              obtainMessage(1), 5);
            handle = false;
        }
        return handle;
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any scroll movement, including the snap animation itself, clears the flag.
        hasStopped = false;
    }

    public void swipeToEnd() {
        // This animates the move to the end offset, while scrollToEnd jumps there without
        // animation; neither of them posts an event.
        smoothScrollTo(graphWidth, 0);
    }

    public void scrollToEnd() {
        scrollTo(graphWidth, 0);
    }

    private void onScrollStop() {
        if (!hasStopped) {
            hasStopped = true;
            // The threshold is half the snap width minus 100 px; with graphWidth at 1440 px, a
            // stop below offset 620 snaps to 0 and posts PAUSE, and any other stop snaps to
            // graphWidth and posts RESUME.
            if (computeHorizontalScrollOffset() < graphWidth / 2 - 100) {
                smoothScrollTo(0, 0);
                EventBus.getDefault().post(new ScrollStopEvent(ScrollStopEvent.PAUSE));
            } else {
                smoothScrollTo(graphWidth, 0);
                EventBus.getDefault().post(new ScrollStopEvent(ScrollStopEvent.RESUME));
            }
        }
    }
}
