/*
 * Draws a line chart: a grid of five horizontal lines and five dashed vertical lines, axis labels
 * from a LineGraphViewModel, and the data curve both as a gradient-filled area and as a stroked
 * outline. setData builds the model that every draw reads, so it must be called before the first
 * onDraw. The layout sizes are static fields that each constructor rescales from dp through init,
 * so all instances share the grid geometry and the last one created sets it. The curve colours
 * depend on whether the package name contains "run".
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

import com.eldevik.library.entity.Coordinate;
import com.eldevik.library.finish.LineGraphViewModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sync.MyApp;

import java.util.List;

public class LineGraphView extends View {

    public static final int HORIZONTAL_LINE_COUNT = 4;
    //纵轴的线数
    public static final int VERTICAL_LINE_COUNT = 4;
    /**
     * This is static and mutable: init overwrites it and the other sizes below in pixels, so these
     * literal values only hold until the first instance is constructed.
     */
    public static int horizontalLinePixelInterval = 68;
    private static int verticalLinePixelInterval = 180;
    private static int leftSpaceWidth = 80;
    private static int topSpaceWidth = 80;
    private static int textSize = 30;
    /**
     * graphHeight is the y of the bottom grid line, the baseline, and the top line sits at
     * graphHeight - 4 × interval = topSpaceWidth; with the initial values 68 × 4 + 80 = 352, so
     * the lines fall at 352, 284, 216, 148 and 80.
     */
    private static int graphHeight = horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth;
    /**
     * This is the width of the plotted area right of leftSpaceWidth; four columns of 180 give 720
     * px with the initial values.
     */
    public static int graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT;
    private LineGraphViewModel lineGraphViewModel;

    private Paint paint = new Paint();
    private Paint rimPaint = new Paint();
    private Path path = new Path();
    private Path rimPath = new Path();

    public LineGraphView(Context context) {
        super(context);
        init(context);
    }

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public LineGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every size is converted from dp first, and then graphHeight and graphWidth are recomputed,
     * because they are derived from the updated intervals.
     */
    private void init(Context context) {
        horizontalLinePixelInterval = ScreenUtils.dip2px(context, 23);
        verticalLinePixelInterval = ScreenUtils.dip2px(context, 60);
        leftSpaceWidth = ScreenUtils.dip2px(context, 27);
        topSpaceWidth = ScreenUtils.dip2px(context, 27);
        graphHeight = horizontalLinePixelInterval * HORIZONTAL_LINE_COUNT + topSpaceWidth;
        graphWidth = verticalLinePixelInterval * VERTICAL_LINE_COUNT;
        textSize = ScreenUtils.dip2px(context, 10);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#C8C8C8"));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // The outline colour is chosen on each draw by package name, here through the application
        // from MyApp, while the fill colour below uses this view's context.
        if (FileUtils.getPackageName(MyApp.get()).contains("run")){
            rimPaint.setColor(Color.parseColor("#0EAA7A"));
        }else{
            rimPaint.setColor(Color.parseColor("#e5a21c"));
        }
        rimPaint.setStrokeWidth(3);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setAntiAlias(true);
        //draw y axis
        for (int i = 0; i <= HORIZONTAL_LINE_COUNT; i++) {
            //绘制线条
            paint.setStrokeWidth(2);
            canvas.drawLine(leftSpaceWidth, graphHeight - horizontalLinePixelInterval * i
              , graphWidth + leftSpaceWidth, graphHeight - horizontalLinePixelInterval * i, paint);
            //绘制文字
            paint.setColor(Color.parseColor("#808080"));
            // getYAxisMarkers must hold at least HORIZONTAL_LINE_COUNT + 1 entries; index 0 labels
            // the baseline, and the indices increase upward.
            String text = "" + lineGraphViewModel.getYAxisMarkers()[i];
            // The label is right-aligned 6 px left of the grid and shifted down by half the text
            // size, so it sits roughly centred on its line.
            canvas.drawText(text, leftSpaceWidth - paint.measureText(text) - 6,
              graphHeight + textSize / 2 - horizontalLinePixelInterval * i, paint);
            paint.setColor(Color.parseColor("#C8C8C8"));
        }
        //draw x axis
        for (int i = 0; i <= VERTICAL_LINE_COUNT; i++) {
            paint.setStrokeWidth(2);
            //绘制虚线
            for (int j = 0; j < graphHeight - topSpaceWidth; j += 10) {
                // The dashes are 5 px long and repeat every 10 px from the baseline up to the top
                // line; with an interval of 68 that span is 272 px, so each column gets 28 dashes.
                canvas.drawLine(leftSpaceWidth + verticalLinePixelInterval * i,
                  graphHeight - j, leftSpaceWidth + verticalLinePixelInterval * i,
                  graphHeight - j - 5, paint);
            }
            //绘制文字
            paint.setColor(Color.parseColor("#808080"));
            // getXAxisMarkers also needs VERTICAL_LINE_COUNT + 1 entries, even though entry 0 is
            // read and then skipped.
            String text = lineGraphViewModel.getXAxisMarkers()[i];
            if (i != 0) {
                //第一个不显示，显示了X轴可能会超出左边
                canvas.drawText(text, leftSpaceWidth + verticalLinePixelInterval * i -
                  paint.measureText(text) / 2, graphHeight + textSize, paint);
            }
            paint.setColor(Color.parseColor("#C8C8C8"));
        }
        if (FileUtils.getPackageName(getContext()).contains("run")) {
            paint.setColor(getResources().getColor(R.color.run_main_color));
        }else{
            paint.setColor(getResources().getColor(R.color.bike_main_color));
        }
        paint.setAlpha(120);
        // The fill path starts at the bottom-left corner and follows the points. It then returns
        // along the baseline, so it closes around the area under the curve. rimPath has no closing
        // segments, so only the curve is stroked.
        // Both paths start afresh on each draw, so earlier curves are not drawn again.
        path.reset();
        rimPath.reset();
        path.moveTo(leftSpaceWidth, graphHeight);
        rimPath.moveTo(leftSpaceWidth,graphHeight);
        List<Coordinate> coordinateList = lineGraphViewModel.getCoordinateList();
        for (Coordinate point : coordinateList) {
            // Coordinates are pixel offsets, with x measured from the grid's left edge and y
            // measured upward from the baseline, which is why y is subtracted from graphHeight.
            path.lineTo(leftSpaceWidth + point.x, graphHeight - point.y);
            rimPath.lineTo(leftSpaceWidth + point.x,graphHeight - point.y);
        }
        // The fill closes along the baseline at the grid's right edge, whatever the last point's x
        // is, and then returns to the origin.
        path.lineTo(leftSpaceWidth + graphWidth, graphHeight);
        path.lineTo(leftSpaceWidth, graphHeight);
        path.close();
        // The gradient runs vertically from the baseline to the top line, with lower alpha at the
        // bottom; while this shader is attached it supplies the fill colours in place of the
        // colour set above.
        Shader mLinearGradient = new LinearGradient(leftSpaceWidth, graphHeight, leftSpaceWidth,
          topSpaceWidth, Color.parseColor("#2806BA98"),
          Color.parseColor("#A806BA98"), Shader.TileMode.CLAMP);
        paint.setShader(mLinearGradient);
        canvas.drawPath(path, paint);
        canvas.drawPath(rimPath,rimPaint);
        // The shader is cleared so that the next draw's grid lines use plain colours again.
        paint.setShader(null);
    }

    /**
     * This replaces the model without calling invalidate, so the new data appears on the next
     * draw.
     */
    public void setData(List<Double> dataList, int duration, int mode) {
        lineGraphViewModel = new LineGraphViewModel(dataList, duration, mode);
    }
}
