package com.eldevik.library.finish;

import com.eldevik.library.entity.Coordinate;
import com.eldevik.library.ui.LineGraphView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***
 * Get the data for the Line Graph View Finish(数据处理，准备传递到View层进行显示).
 */
public class LineGraphViewModel {

    /**
     * Mode codes 1 to 5. Any other value leaves slope at 0 when the data is flat.
     */
    public final static int HEART_RATE = 1;
    public final static int PACE = 2;
    public final static int ALTITUDE = 3;
    public final static int STEP_FREQUENCY = 4;
    public final static int SPEED = 5;
    private int mode;  // one of the 5 modes described above

    // Linear conversion from data value to pixel: y = slope * (value - intercept).
    private double intercept;
    private double slope;

    private List<Coordinate> coordinateList;
    private String[] XAxisMarkers;
    private String[] YAxisMarkers;

    // Represent the min and max values in the data list.
    // (表示数据列表中的最小值和最大值)
    private double displayedMinValue;
    private double displayedMaxValue;

    /**
     * Build line graph data from the data list, with the mode as one of the 5 modes.
     * (模式为1~5 中的一种)
     *
     * @param dataList data List
     * @param duration total duration
     * @param mode     mode
     */
    public LineGraphViewModel(List<Double> dataList, int duration, int mode) {
        // Order matters: mode is read by the min/max helpers, trimming must precede min/max, and
        // slope and intercept must be set before the y markers and coordinates use them.
        this.mode = mode;

        // Pace values out of range are replaced by 25.
        if (mode == PACE) {
            // Rewrites the caller's list in place, so the caller's list must be mutable.
            trimPaceData(dataList);
        }

        // register the maximum and minimum value of dataList.
        displayedMaxValue = getDisplayedMaxDouble(dataList);
        displayedMinValue = getDisplayedMinDouble(dataList);

        // calculate markers and conversion formula
        XAxisMarkers = setXAxisMarkers(duration);

        // update data list to a coordinate list, using right unit of measure
        setConversionFormula(mode);

        YAxisMarkers = setYAxisMarkers(displayedMinValue, displayedMaxValue, slope, intercept);

        // convert data list to display
        coordinateList = convertToCoordinateList(dataList);
    }  // end constructor LineGraphViewModel

    /**
     * Replace out-of-range pace values with 25.
     * 对跑步的数据进行清洗处理。
     *
     * @param dataList array list
     */
    private void trimPaceData(List<Double> dataList) {
        List<Double> newDataList = new ArrayList<Double>();
        for (double datum : dataList) {
            // Zero, negative and over-25 paces become 25, the slowest value, which plots at y = 0
            // in both the flat and ranged scales.
            if (datum < 0.00001 || datum > 25) { // if pace < 0.00001 min/km or if pace > 25 min/km
                newDataList.add(25.0);  // placeholder for invalid values
            } else {
                newDataList.add(datum);
            }
        }
        // Refills the same list object rather than replacing it, so the caller sees the trimmed
        // values.
        dataList.clear();
        for (double datum : newDataList) {
            dataList.add(datum);
        }
    }

    /**
     * Convert data list to coordinate list for line graph.
     *
     * @param dataList data list
     * @return List
     */
    private List<Coordinate> convertToCoordinateList(List<Double> dataList) {
        List<Coordinate> coordinateList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            double datum = dataList.get(i);
            // Uses i + 1 so the last point lands at graphWidth. Example: graphWidth 400, 4 points
            // gives x = 100, 200, 300, 400.
            Coordinate point = convertToCoordinate(i + 1, dataList.size(), datum);
            coordinateList.add(point);
        }
        return coordinateList;
    }  // end convertToCoordinateList

    /**
     * Utility for converting data point value to coordinate point, used in convertToCoordinateList().
     *
     * @param i    data index
     * @param size data size
     * @param datum    data value
     * @return coordinate
     */
    private Coordinate convertToCoordinate(int i, int size, double datum) {
        Coordinate point = new Coordinate();
        point.x = LineGraphView.graphWidth * i / size;
        // Example: heart rate 100 to 180 bpm, interval 50px gives slope 4 * 50 / 80 = 2.5, and 140
        // bpm plots at y = 100.
        point.y = (int) (slope * (datum - intercept));
        return point;
    }  // end convertToCoordinate

    /**
     * Helper method for getting the representing min value.
     * special treatment for pace: use the max value to represent min value.
     *
     * @param dataList data list
     * @return double
     */
    private double getDisplayedMinDouble(List<Double> dataList) {
        // For pace the slowest value acts as the minimum. This makes max - min negative, so the
        // slope comes out negative and faster paces plot higher.
        if (mode == PACE) {
            return getMaxDouble(dataList);
        }
        return getMinDouble(dataList);
    }  // end getDisplayedMinDouble

    /**
     * Helper method for getting the representing max value.
     * special treatment for pace: use the min value to represent max value.
     *
     * @param dataList data list
     * @return double
     */
    private double getDisplayedMaxDouble(List<Double> dataList) {
        if (mode == PACE) {
            return getMinDouble(dataList);
        }
        return getMaxDouble(dataList);
    }  // end getDisplayedMaxDouble

    /**
     * Get min value from data list.
     *
     * @param dataList data list
     * @return double
     */
    private double getMinDouble(List<Double> dataList) {
        double value = 0;
        // An empty or null list yields 0, which sends setConversionFormula to the fixed-scale
        // branch.
        if (dataList == null || dataList.size() == 0) {
            return value;
        }
        double min = dataList.get(0);
        for (double val : dataList) {
            if (val < min) {
                min = val;
            }
        }

        // get rid of extra digits, with '.' as the decimal point, which is what parseDouble reads
        NumberFormat nf = NumberFormat.getInstance(Locale.US); // 实例化数字格式器
        nf.setMinimumFractionDigits(0); // 小数部分默认0位
        nf.setMaximumFractionDigits(1); // 小数部分的最大数字个数设为1
        nf.setGroupingUsed(false); // 隐藏分组信息
        return Double.parseDouble(nf.format(min));
    }  // getMinDouble

    /**
     * Get max value from dataList.
     *
     * @param dataList data list.
     * @return double
     */
    private double getMaxDouble(List<Double> dataList) {
        double value = 0;
        if (dataList == null || dataList.size() == 0) {
            return value;
        }
        double max = dataList.get(0);
        for (double val : dataList) {
            if (val > max) {
                max = val;
            }
        }
        // 得到格式化数据。 get rid of extra digits
        NumberFormat nf = NumberFormat.getInstance(Locale.US); // 实例化数字格式器
        nf.setMinimumFractionDigits(0); // 小数部分默认0位
        nf.setMaximumFractionDigits(1); // 小数部分的最大数字个数设为1
        nf.setGroupingUsed(false); // 隐藏分组信息
        return Double.parseDouble(nf.format(max));
    }  // getMaxDouble

    /**
     * Set the conversion formula(slope and intercept) based on mode.
     *
     * @param mode mode
     */
    private void setConversionFormula(int mode) {
        // Predefined data presets for the 5 modes, pace as an exception.
        final int horizontalLineNumber = 5;
        double max = displayedMaxValue;
        double min = displayedMinValue;
        // Covers a zero maximum or flat data, where max - min would divide by zero, by using a
        // fixed scale per mode.
        if (Math.abs(max) < 0.000001 || Math.abs(max - min) < 0.000001) {
            // special case: max is zero or all data is equal

            switch (mode) {
                case HEART_RATE:
                    // each horizontal line interval represents 20bpm
                    // unit is "bpm"
                    slope = (double) LineGraphView.horizontalLinePixelInterval / 20; // linear scale
                    intercept = 0;
                    break;

                case PACE:
                    // each horizontal line interval represents 5min/km, starting from 25min/km at the bottom
                    // unit is "min/km"
                    slope = (double) -LineGraphView.horizontalLinePixelInterval / 5; // linear scale
                    // The negative slope with intercept 25 puts 25 min/km at y = 0 and 20 min/km
                    // one interval up.
                    intercept = 25;
                    break;

                case ALTITUDE:
                    // each horizontal line interval represents 10m
                    // unit is "m"
                    slope = (double) LineGraphView.horizontalLinePixelInterval / 10; // linear scale
                    intercept = 0;
                    break;

                case STEP_FREQUENCY:
                    // each horizontal line interval represents 50steps/min
                    // unit is "steps/min"
                    slope = (double) LineGraphView.horizontalLinePixelInterval / 50; // linear scale
                    intercept = 0;
                    break;

                case SPEED:
                    // each horizontal line interval represents 10km/h
                    slope = (double) LineGraphView.horizontalLinePixelInterval / 10; // linear scale
                    intercept = 0;
                    break;
                default:
                    break;
            }
        } else {
            // case: data has a range
            // graph displays the range
            slope = (double) (horizontalLineNumber - 1) * LineGraphView.horizontalLinePixelInterval / (max - min); // linear scale
            intercept = min;
        }
    }  // end setConversionFormula

    /**
     * Set x-axis markers, only depend on course duration.
     *
     * @param duration course duration
     * @return String[]
     */
    private String[] setXAxisMarkers(int duration) {
        final int horizontalLineNumber = 5;
        String[] markers = new String[horizontalLineNumber];
        // A zero duration labels every marker "0".
        if (duration == 0) {
            for (int i = 0; i < markers.length; i++) {
                markers[i] = "0";
            }
        } else if (duration >= 3600) { // time >= 1 hour
            // x-axis should only display the minutes unit, in one decimal point
            for (int i = 1; i < markers.length - 1; i++) {
                final float units = 60.0F;
                final float parts = 4.0F;
                // Example: 5400s gives 22.5, 45.0 and 67.5, with the last marker reading 90.0 plus
                // the minute unit.
                markers[i] = String.format("%.1f", duration / units / parts * i);
            }
            // the last marker should have the "min" unit included
            final float unit = 60.0F;
            markers[markers.length - 1] = String.format("%.1f分钟", duration / unit);
        } else { // time < 1 hour
            // no decimal point
            // regular time display
            for (int i = 1; i < markers.length; i++) {
                // Divides by 4 before multiplying. Example: 1000s gives 04:10, 08:20, 12:30 and
                // 16:40; 1001s gives the same labels.
                int time = duration / 4 * i;
                final int second = 60;
                markers[i] = String.format("%02d:%02d", time / second, time % second);
            }
        }
        return markers;
    }  // end setXAxisMarkers

    /**
     * Set Y Axis Markers.
     *
     * @param min       min
     * @param max       max
     * @param slope     slope
     * @param intercept intercept
     * @return String[]
     */
    private String[] setYAxisMarkers(double min, double max, double slope, double intercept) {
        NumberFormat numberFormat = NumberFormat.getInstance(); // 实例化数字格式器
        numberFormat.setMinimumFractionDigits(0);  // 小数部分默认0位
        final double rangeLimit = 4.0;
        if (Math.abs(max - min) > rangeLimit) {
            numberFormat.setMaximumFractionDigits(1); // 小数部分的最大数字个数设为1
        } else {
            numberFormat.setMaximumFractionDigits(1); // 小数部分的最大数字个数设为1
        }
        numberFormat.setGroupingUsed(false); // 隐藏分组信息
        final int numberOfMarkers = 5;
        String[] markers = new String[numberOfMarkers];
        markers[0] = "0";
        for (int i = 0; i <= numberOfMarkers - 1; i++) {
            // Inverts the y formula: value = pixel / slope + intercept. Example: flat pace gives
            // 25, 20, 15, 10, 5.
            markers[i] = "" + numberFormat.format((LineGraphView.horizontalLinePixelInterval * i) / slope + intercept);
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
