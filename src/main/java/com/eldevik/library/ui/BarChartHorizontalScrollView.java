/*
 * Hosts a BarChartView in a horizontal scroll view that snaps to whole bars and reports the bar at
 * the current scroll offset. While scrolling, onScrollChanged turns the offset into a bar index
 * and posts a RefreshBarChartEvent with that bar's values whenever the index changes. After the
 * finger lifts, a Handler polls the offset every 5 ms until it stops moving. onScrollStop then
 * selects that bar and smooth-scrolls to line it up. setBarChartView must be called, and the chart
 * must have data, before the user can scroll, since both paths read its bar list.
 */
package com.eldevik.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eldevik.library.entity.Bar;
import com.eldevik.library.event.RefreshBarChartEvent;
import com.ypy.eventbus.EventBus;

public class BarChartHorizontalScrollView extends HorizontalScrollView {
    public BarChartHorizontalScrollView(Context context) {
        super(context);
    }

    public BarChartHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BarChartHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Last bar index reported. It starts at 0, so scrolling within the first bar posts nothing.
     */
    private int offset = 0;
    private BarChartView barChartView;

    // 每5ms检查一次滚动位置, 位置不再变化时视为滚动停止
    private Handler scrollStopHandler = new Handler(){
        // Offset seen at the previous poll. Two equal readings 5 ms apart count as stopped.
        private int lastX = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (lastX == computeHorizontalScrollOffset()) {
                    onScrollStop();
                }else {
                    scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 5);
                    lastX = computeHorizontalScrollOffset();
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        super.onTouchEvent(ev);
        // Only lifting the finger starts the polling. Fling momentum after that keeps the offset
        // changing, so polling continues until the fling ends.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            scrollStopHandler.sendMessageDelayed(scrollStopHandler.obtainMessage(1), 5);
            return false;
        }
        return true;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Integer division picks the bar, e.g. offset 250 with barInterval 82 gives index 3.
        int off = computeHorizontalScrollOffset() / BarChartView.barInterval;
        // With no bars there is nothing to select.
        if (off != offset && barChartView.getBarList().size() > 0) {
            offset = off;
            RefreshBarChartEvent refreshBarChartEvent = new RefreshBarChartEvent();
            // Past the last bar, the event reports the last bar. offset keeps the unclamped index,
            // so further scrolling past the end posts again only when that index changes.
            if (off >= barChartView.getBarList().size()) {
                off = barChartView.getBarList().size() - 1;
            }

            refreshBarChartEvent.interval = barChartView.getInterval();
            refreshBarChartEvent.date = barChartView.getBarList().get(off).date;
            refreshBarChartEvent.heat = barChartView.getBarList().get(off).heat;
            refreshBarChartEvent.distance = barChartView.getBarList().get(off).distance;
            refreshBarChartEvent.duration = barChartView.getBarList().get(off).duration;
            refreshBarChartEvent.heartRate = barChartView.getBarList().get(off).heartRate;
            refreshBarChartEvent.pace = barChartView.getBarList().get(off).pace;

            EventBus.getDefault().post(refreshBarChartEvent);
        }

        // Any scroll movement, including the snap itself, re-arms onScrollStop for the next
        // detected stop.
        hasStopped = false;
    }

    public void setBarChartView(BarChartView barChartView) {
        this.barChartView = barChartView;
    }

    /**
     * Selects and scrolls to the last bar. With an empty list the selection becomes -1 and the
     * scroll target is -barInterval.
     */
    public void scrollToEnd() {
        int lastPosition = barChartView.getBarList().size() - 1;
        barChartView.setSelectedPosition(lastPosition);
        barChartView.invalidate();
        this.smoothScrollTo(lastPosition * BarChartView.barInterval, 0);
    }

    /**
     * Keeps one stop from snapping repeatedly. It is cleared by onScrollChanged.
     */
    private boolean hasStopped = false;
    private void onScrollStop(){
        int position = computeHorizontalScrollOffset() / BarChartView.barInterval;
        if (!hasStopped) {
            hasStopped = true;
            int numOfBars = barChartView.getBarList().size();
            // Three cases: an index inside the list is selected as-is, an index beyond the end
            // falls back to the last bar, and an empty list clears the selection to -1 and scrolls
            // to 0.
            if (position < numOfBars) {
                barChartView.setSelectedPosition(position);
                barChartView.invalidate();
                this.smoothScrollTo(position * BarChartView.barInterval, 0);
            } else if (numOfBars > 0) {
                barChartView.setSelectedPosition(numOfBars - 1);
                barChartView.invalidate();
                this.smoothScrollTo((numOfBars - 1) * BarChartView.barInterval, 0);
            } else {
                barChartView.setSelectedPosition(-1);
                barChartView.invalidate();
                this.smoothScrollTo(numOfBars * BarChartView.barInterval, 0);
            }
        }
    }
}
