/*
 * Draws a 14 px tall progress bar, with a horizontal gradient from the left edge to progressLength
 * and a translucent flat colour for the rest out to the screen width. setProgress turns a fraction
 * into that pixel length and triggers a redraw; the length stays 0 until setProgress is first
 * called.
 */
package com.eldevik.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sync.MyApp;

public class RunningProgressView extends View {
    private Paint paint;
    private Path path;
    private int progressLength;

    public RunningProgressView(Context context) {
        super(context);
        init(context);
    }

    public RunningProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public RunningProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        path = new Path();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the current length is filled; a shorter progress leaves no trace of a longer one.
        path.reset();
        // These steps trace the rectangle from (0,0) to (progressLength,14) as a closed path.
        path.moveTo(0, 0);
        path.lineTo(0, 14);
        path.lineTo(progressLength, 14);
        path.lineTo(progressLength,0);
        path.close();
        // The gradient spans only the filled length, so its end colour always sits at the bar's
        // current tip.
        Shader mLinearGradient = new LinearGradient(0, 0, progressLength,
          0, Color.rgb(255, 190, 45),
          Color.rgb(255, 120, 45), Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        canvas.drawPath(path,paint);
        // The shader is removed before the remainder is drawn, so that rectangle uses the flat
        // colour set on the next line.
        paint.setShader(null);
        paint.setColor(Color.argb(56,2,170,138));
        canvas.drawRect(progressLength,0, ScreenUtils.getScreenWidth(MyApp.get()),14,paint);
        paint.setAlpha(255);
    }

    public void setProgress(double progress) {
        // The fraction is clamped into [0, 1]; for example, 1.4 becomes 1 and fills the full
        // width.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        WindowManager wm = (WindowManager) MyApp.get().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The length uses the default display width, so 0.5 on a 1080 px display gives 540.
        progressLength = (int) (width * progress);
        invalidate();
    }
}
