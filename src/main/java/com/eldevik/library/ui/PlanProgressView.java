/*
 * Draws a 30 px tall bar across the screen width, with an opaque green part for the progress
 * fraction and a faint part of the same colour for the rest. setProgress stores the fraction and
 * requests a redraw.
 */
package com.eldevik.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sync.MyApp;

public class PlanProgressView extends View {
    private Paint mPaint;
    private int screenWidth;

    private double progress = 540;

    public PlanProgressView(Context context) {
        super(context);
        init();
    }

    public PlanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public PlanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setColor(Color.rgb(5, 229, 157));
        // progress is a fraction of screenWidth: 0.25 on a 1080 px screen fills from 0 to 270, and
        // the faint part covers 270 to 1080.
        canvas.drawRect(0, 0, (int) (progress * screenWidth), 30, mPaint);
        // Alpha 52 of 255 keeps the same RGB but makes the remainder about 20% opaque, and the
        // alpha is set back to 255 afterwards.
        mPaint.setAlpha(52);
        canvas.drawRect((int) (progress * screenWidth), 0, screenWidth, 30, mPaint);
        mPaint.setAlpha(255);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    private void init() {
        mPaint = new Paint();
        WindowManager wm = (WindowManager) MyApp.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The bar width comes from the screen width, not from the view's own measured width.
        screenWidth = ScreenUtils.getScreenWidth(MyApp.get());
    }
}
