/*
 * Turns a series of samples and a duration into what a line graph draws: pixel coordinates for
 * each sample and five text labels for each axis. The constructor does all the work once, in a
 * fixed order. Pace data is clamped first, then the rounded minimum and maximum are taken, then
 * the x scale and x labels. A per-mode y slope and intercept follow, and last come the y labels
 * and points, which both depend on them. The getters only return these results.
 */
package com.eldevik.library.finish.model;

import com.eldevik.library.entity.Coordinate;
import com.eldevik.library.ui.LineGraphView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineGraphViewModel {
    private final double displayedMaxValue;
    private final double displayedMinValue;
    private final int mode;
    private double XAxisCoefficient;    // x 坐标的映射系数
    /**
     * Together with intercept this defines the pixel offset y = slope * (value - intercept);
     * setConversionFormula sets both once, and the points and the y labels both use them.
     */
    private double slope;
    private double intercept;
    private final List<Coordinate> coordinateList;
    private final String[] XAxisMarkers;
    private final String[] YAxisMarkers;
    /**
     * Mode values passed to the constructor; each selects a y scaling branch in
     * setConversionFormula.
     */
    public static final int HEART_RATE = 1;
    public static final int PACE = 2;
    public static final int ALTITUDE = 3;
    public static final int STEP_FREQUENCY = 4;
    public static final int SPEED = 5;

    public LineGraphViewModel(List<Double> dataList, int duration, int mode) {
        this.mode = mode;
        if (mode == PACE) {
            // Clamps in place, so the caller's list changes too, and it must run before the min
            // and max are read.
            trimPaceData(dataList);
        }
        displayedMaxValue = getDisplayedMaxDouble(dataList);
        displayedMinValue = getDisplayedMinDouble(dataList);
        XAxisCoefficient = setXAxisCoefficient(duration);
        // Labels span the rounded-up total rather than the raw duration, because dividing by the
        // coefficient undoes it: 87 / (87/90) gives 90.
        XAxisMarkers = setXAxisMarkers((int)Math.round(duration / XAxisCoefficient));
        setConversionFormula(mode);
        YAxisMarkers = setYAxisMarkers(displayedMinValue,displayedMaxValue);
        coordinateList = convertToCoordinateList(dataList);
    }

    /**
     * Rounds duration up to a step of 5 below 100, 25 below 300 and 300 otherwise, then returns
     * duration over that total, so the data covers only that fraction of the width. For example
     * 160 becomes 160 + 25 - 185 % 25 = 175, giving 160/175 ≈ 0.914, while an exact multiple such
     * as 150 gives 1.
     */
    private double setXAxisCoefficient(int duration) {
        int totalDuration = duration;
        if (duration < 100) {
            totalDuration = (duration % 5 == 0) ? duration : duration + 5 - (duration + 5) % 5;
        } else if (duration < 300){
            totalDuration = (duration % 25 == 0) ? duration : duration + 25 - (duration + 25) % 25;
        } else {
            totalDuration = (duration % 300 == 0) ? duration : duration + 300 - (duration + 300) % 300;
        }
        return (double) duration / totalDuration;
    }

    /**
     * Values under 0.00001 or above 20 become 20, which the pace formula maps to a y offset of 0.
     */
    private void trimPaceData(List<Double> dataList) {
        List<Double> newDataList = new ArrayList<>();
        for (double datum : dataList) {
            if (datum < 0.00001 || datum > 20) {
                newDataList.add((double) 20);
            } else {
                newDataList.add(datum);
            }
        }
        // The list is refilled rather than replaced so the caller's reference sees the clamped
        // values.
        dataList.clear();
        for (double datum : newDataList) {
            dataList.add(datum);
        }
    }

    private List<Coordinate> convertToCoordinateList(List<Double> dataList) {
        List<Coordinate> coordinateList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            Coordinate point = convertToCoordinate(i + 1, dataList.size(), dataList.get(i));
            coordinateList.add(point);
        }
        return coordinateList;
    }

    private Coordinate convertToCoordinate(int i, int size, double datum) {
        Coordinate point = new Coordinate();
        // Index runs from 1 to size, so the last point lands at XAxisCoefficient * graphWidth:
        // with 4 points, coefficient 0.9 and width 1000, x is 225, 450, 675, 900. Both casts
        // truncate toward zero.
        point.x = (int) (XAxisCoefficient * LineGraphView.graphWidth * i / size);
        point.y = (int) (slope * (datum - intercept));
        return point;
    }

    private double getDisplayedMinDouble(List<Double> dataList) {
        // For pace the roles swap: the displayed minimum is the largest sample and the displayed
        // maximum the smallest.
        return (mode == PACE) ? getMaxDouble(dataList) : getMinDouble(dataList);
    }

    private double getDisplayedMaxDouble(List<Double> dataList) {
        return (mode == PACE) ? getMinDouble(dataList) : getMaxDouble(dataList);
    }

    /**
     * Empty or null gives 0. Otherwise the result is rounded to at most one decimal through the
     * Locale.US NumberFormat.
     */
    private double getMinDouble(List<Double> dataList){
        double result;
        if (dataList == null || dataList.size() == 0) {
            result = 0;
        } else {
            double min = dataList.get(0);
            for (double data:dataList) {
                if (data < min) {
                    min = data;
                }
            }
            // Formatted with '.' as the decimal point, which is what parseDouble reads.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setGroupingUsed(false);
            // Rounds to one decimal, so 12.34 gives 12.3; grouping is off so a value such as
            // 1234.5 parses without a separator.
            result = Double.parseDouble(numberFormat.format(min));
        }
        return result;      // return the minimum
    }

    private double getMaxDouble(List<Double> dataList) {
        double result;
        if (dataList == null || dataList.size() == 0) {
            result = 0;
        } else {
            double max = dataList.get(0);
            for (double data:dataList) {
                if (data > max) {
                    max = data;
                }
            }
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setGroupingUsed(false);
            result = Double.parseDouble(numberFormat.format(max));
        }
        return result;     // return the maximum
    }

    /**
     * The first branch uses fixed scales when max is near zero or max equals min, where a
     * range-based slope would divide by zero or flatten the graph.
     */
    private void setConversionFormula(int mode) {
        double max = displayedMaxValue;
        double min = displayedMinValue;

        if (Math.abs(max) < 1e-6 || Math.abs(max - min) < 1e-6) {
            switch (mode) {
                case HEART_RATE:
                case STEP_FREQUENCY :
                    // Fixed 25 units per grid line gives labels 0, 25, 50, 75, 100.
                    slope = LineGraphView.horizontalLinePixelInterval / 25.0;
                    intercept = 0;
                    break;
                case PACE:
                    // A negative slope with intercept 20 gives labels 20, 15, 10, 5, 0 going up;
                    // pace uses this same scale in both branches.
                    slope = -LineGraphView.horizontalLinePixelInterval / 5.0;
                    intercept = 20;
                    break;
                case ALTITUDE:
                    slope = LineGraphView.horizontalLinePixelInterval / 5.0;
                    intercept = -10;
                    break;
                case SPEED:
                    slope = LineGraphView.horizontalLinePixelInterval / 10.0;
                    intercept = 0;
                    break;
            }
        } else {
            // The four grid intervals make up the full plotted height.
            double maxHeight = LineGraphView.horizontalLinePixelInterval * 4;
            switch (mode) {
                case HEART_RATE:
                case STEP_FREQUENCY :
                    // The top label is the next multiple of 50 above max, since the int cast
                    // truncates: max 163 gives 50 * (3 + 1) = 200, with labels 0, 50, 100, 150,
                    // 200.
                    slope = maxHeight / (50 * ((int)(max / 50) + 1));
                    intercept = 0;
                    break;
                case PACE:
                    slope = -LineGraphView.horizontalLinePixelInterval / 5.0;
                    intercept = 20;
                    break;
                case ALTITUDE:
                    intercept = getAltitudeMinY(max, min);
                    // The range is padded by getAltitudeMinY and getAltitudeMaxY, then stretched
                    // over the four intervals.
                    slope = maxHeight / (getAltitudeMaxY(max, min) - getAltitudeMinY(max, min));
                    break;
                case SPEED:
                    intercept = min;
                    // Spans exactly from min to max, so the lowest sample sits at offset 0 and the
                    // highest on the top line.
                    slope = LineGraphView.horizontalLinePixelInterval * 4 / (max - min);
                    break;
            }
        }
    }


    /**
     * Pads above max by an amount that grows with the range and, for whole positive values, lands
     * on a multiple of 10: max 123 with range 23 gives 123 + 15 - 128 % 10 = 130.
     */
    private double getAltitudeMaxY(double maxValue, double minValue) {
        double result;
        if (maxValue - minValue < 50) {
            result = maxValue+15-(int)(5+maxValue)%10;
        } else if (maxValue - minValue < 100) {
            result = maxValue+20-(int)(10+maxValue)%10;
        } else if (maxValue - minValue < 500) {
            result = maxValue+30-(int)(maxValue+20)%10;
        } else {
            result = maxValue+60-(int)(maxValue+50)%10;
        }
        return result;
    }

    /**
     * Mirrors getAltitudeMaxY below min: min 100 with range 23 gives 100 - 15 - 95 % 10 = 80.
     */
    private double getAltitudeMinY(double maxValue, double minValue) {
        double result;
        if (maxValue - minValue < 50) {
            result = minValue-15-(int)(minValue-5)%10;
        } else if (maxValue - minValue < 100) {
            result = minValue-20-(int)(minValue-10)%10;
        } else if (maxValue - minValue < 500) {
            result = minValue-30-(int)(minValue-20)%10;
        } else {
            result = minValue-60-(int)(minValue-50)%10;
        }
        return result;
    }

    /**
     * Receives the rounded-up total in seconds. Below 3600 the labels are mm:ss at each quarter,
     * so 90 gives 00:23, 00:45, 01:08, 01:30. From 3600 they are minutes with one decimal, so 3600
     * gives 15.0, 30.0, 45.0 and 60.0, with the suffix only on the last.
     */
    private String[] setXAxisMarkers(int duration) {
        String[] markers = new String[5];
        if (duration == 0) {
            for (int i = 0; i < markers.length; i++) {
                markers[i] = "0";
            }
        } else if (duration >= 3600) {
            for (int i = 1; i < markers.length-1; i++) {
                markers[i] = String.format("%.1f", (float) duration / 60 / 4 * i);
            }
            markers[markers.length-1] = String.format("%.1f分钟", (float) duration / 60);
        } else {
            for (int i = 1; i < markers.length; i++) {
                int time = (int) (Math.round(duration / 4d * i));
                markers[i] = String.format("%02d:%02d", time / 60, time % 60);
            }
        }
        return markers;
    }

    /**
     * Each label inverts the y formula at i grid lines up, value = interval * i / slope +
     * intercept, and is formatted with no decimals in the default locale.
     */
    private String[] setYAxisMarkers(double min, double max) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setGroupingUsed(false);
        String[] markers = new String[5];
        markers[0] = "0";
        for (int i = 0; i <= 4; i++) {
            markers[i] = "" + numberFormat.format(
                    LineGraphView.horizontalLinePixelInterval * i / slope + intercept);
        }
        return markers;
    }

    public List<Coordinate> getCoordinateList() {
        return coordinateList;
    }

    public String[] getXAxisMarkers() {
        return XAxisMarkers;
    }

    public String[] getYAxisMarkers() {
        return YAxisMarkers;
    }
}
