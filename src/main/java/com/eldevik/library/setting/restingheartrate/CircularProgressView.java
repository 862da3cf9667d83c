/*
 * Draws a ring-shaped gauge in four layers. A grey disc sits underneath, and a coloured wedge
 * sweeps clockwise from twelve o'clock by progress degrees. A white disc then covers the wedge's
 * middle, so only a ring of width rim shows, and a bitmap marker rides on the ring's midline.
 * setProgress only stores the angle, so the owner must invalidate the view to repaint it.
 */
package com.eldevik.library.setting.restingheartrate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.setting.R;

public class CircularProgressView extends View {

    private RectF arcRect;
    private Bitmap indicator;
    private Paint paint;
    private float progress;

    private final static double PI = 3.1415926;

    /**
     * These are static, so every instance shares the pixel sizes set by the most recent init; the
     * gauge centre on both axes is radius + margin + rim.
     */
    private static int radius = 500;
    private static int margin = 15;
    private static int rim = 15;

    @SuppressLint("unused")
    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("unused")
    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    @SuppressLint("unused")
    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        radius = ScreenUtils.dip2px(MyApp.get(), 95);
        rim = ScreenUtils.dip2px(MyApp.get(), 10);
        margin = ScreenUtils.dip2px(MyApp.get(), 10);
        indicator = BitmapFactory.decodeResource(MyApp.get().getResources(), R.drawable.setting_heart_rate_circle);
        // A square with half-side radius + rim around the gauge centre, so the wedge reaches the
        // outer edge of the grey disc.
        arcRect = new RectF(margin, margin, radius * 2 + margin + rim * 2, radius * 2 + margin + rim * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the white disc drawn inside drawArc hides the wedge's centre, and the
        // marker is drawn last so it stays on top.
        drawBackgroundCircle(canvas);
        drawArc(canvas);
        drawIndicator(canvas);
    }

    private void drawBackgroundCircle(Canvas canvas) {
        paint.setColor(Color.parseColor("#EBEBEB"));
        canvas.drawCircle(radius + margin + rim, radius + margin + rim, radius + rim, paint);
    }

    private void drawArc(Canvas canvas) {
        paint.setColor(Color.parseColor("#FF418C"));
        // With useCenter true this draws a pie wedge; for example, progress 90 fills the top-right
        // quarter.
        canvas.drawArc(arcRect, -90, progress, true, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius + margin + rim, radius + margin + rim, radius, paint);
    }

    private void drawIndicator(Canvas canvas) {
        int width = indicator.getWidth();
        int height = indicator.getHeight();
        // Degrees to radians. Sin gives the horizontal offset and -cos the vertical, so 0 puts the
        // marker straight above the centre and 90 straight to its right, both at distance radius +
        // rim / 2.
        double arc = 2 * PI * progress / 360;
        canvas.drawBitmap(indicator, radius + margin + rim + (int) (Math.sin(arc) * (radius + rim / 2)) - width / 2,
                radius + margin + rim - height / 2 - (int) (Math.cos(arc) * (radius + rim / 2)), paint);
    }
}
