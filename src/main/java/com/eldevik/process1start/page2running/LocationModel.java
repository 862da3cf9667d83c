/*
 * Accumulates a run's route, distance and calories from location fixes. insertLocation stores each
 * fix, measures the segment from the previous one with AMapUtils and adds it to the total, the
 * current-action distance and the current-action calories, flagging when the total crosses a whole
 * kilometre. The caller reads that flag, speaks getKilometerInstruction and then calls
 * finishCurrentKilometer to record the kilometre and clear the flag. finishCurrentAction zeroes
 * the per-action totals.
 */
package com.eldevik.process1start.page2running;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.util.HeatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责记录和处理位置信息
 */
class LocationModel {
    private final List<LatLng> locationList = new ArrayList<>();   //用来存储跑步过程中行进过的坐标位置　每次从定位获取到一个新位置就立即传入
    private boolean isPaused;   //用来判断当前是否暂停
    private boolean currentKilometerFinished;   //用来判断当前公里是否完成   每次获取到一个新位置，会判断公里是否跑完
    private double totalDistance = 0;    //用来记录总跑步距离    每步跑完后，都会使得totalDistance的值增加
    private double currentActionDistance = 0;   //当前动作累积跑步的路程，进行下一动作后清零
    private final List<KilometerListItem> kilometerList = new ArrayList<>();    //公里结束列表，存储每一公里的用时、平均配速、平均心率
    private final int weight;
    private double currentAltitude = 0;//根据位置更新海拔高度值
    private double currentActionCalorie = 0;//当前动作消耗的卡路里


    public LocationModel(int weight) {
        this.isPaused = false;
        this.weight = weight;
        currentKilometerFinished = false;
    }

    /**
     * Every fix is stored, even while paused; the paused argument only zeroes that segment's
     * distance. This uses the isPaused argument, not the field set by pause and resume.
     */
    public void insertLocation(LatLng currentLocation, double currentAltitude, boolean isPaused) {
        locationList.add(currentLocation);
        this.currentAltitude = currentAltitude;
        // The first fix has no predecessor, so only it and its altitude are recorded.
        if (locationList.size() < 2) {
            return;
        }
        LatLng lastLocation = locationList.get(locationList.size() - 2);
        LatLng newLocation = locationList.get(locationList.size() - 1);
        LatLng start = new LatLng(lastLocation.latitude, lastLocation.longitude);
        LatLng end = new LatLng(newLocation.latitude, newLocation.longitude);
        double segDistance = AMapUtils.calculateLineDistance(start, end);
        if (isPaused) {
            segDistance = 0;
        }
        // The cast applies to the sum before the division by 1000, so whole kilometres are
        // compared; e.g. 990 m plus a 15 m segment gives 1005/1000 = 1 against 990/1000 = 0,
        // setting the flag. It stays set until finishCurrentKilometer.
        if ((int) (totalDistance + segDistance) / 1000 > (int) totalDistance / 1000) {//如果已经完成了当前公里
            currentKilometerFinished = true;
        }
        totalDistance = totalDistance + segDistance;    //总体移动的距离
        currentActionDistance = currentActionDistance + segDistance; //当前动作移动的距离
        // Action calories are summed segment by segment, while getTotalCalorie recomputes from the
        // whole distance at once.
        currentActionCalorie += HeatUtils.calculateCalorie(segDistance);
    }

    public boolean isCurrentActionFinished(ActionTarget actionTarget) {
        // Either target reaching its value ends the action; a target equal to UNDEFINED is
        // skipped, and with both undefined this never returns true.
        return (actionTarget.getDistance() != ActionTarget.UNDEFINED && currentActionDistance >= actionTarget.getDistance())
                || (actionTarget.getCalorie() != ActionTarget.UNDEFINED && currentActionCalorie >= actionTarget.getCalorie());
    }

    public boolean isCurrentKilometerFinished() {
        return currentKilometerFinished;
    }

    public double getCurrentAltitude() {
        return currentAltitude;
    }

    /**
     * 判断是否已经有定位数据，有则返回当前定位的位置
     */
    public LatLng getCurrentLocation() {
        return locationList.size() > 0 ? locationList.get(locationList.size() - 1) : null;
    }

    /**
     * Returns the live list, so callers see later fixes and can modify it.
     */
    public List<LatLng> getLocationList() {
        return locationList;
    }

    public double getCurrentActionDistance() {
        return currentActionDistance;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public List<KilometerListItem> getKilometerList() {
        return kilometerList;
    }

    /**
     * 完成当前公里后，将其所用时间、平均配速、平均心率存入公里列表中，便于用公里广播时播报
     */
    public void finishCurrentKilometer(int currentKilometerDuration, int currentKilometerAverageHeartrate) {
        KilometerListItem kilometerListItem = new KilometerListItem();
        double averagePace = 1000 / (60 * currentKilometerDuration * 1.0);
        kilometerListItem.averagePace = averagePace;
        kilometerListItem.duration = currentKilometerDuration;
        // The index is 1-based, taken before the item is added.
        kilometerListItem.index = kilometerList.size() + 1;
        kilometerListItem.averageHeartRate = currentKilometerAverageHeartrate;
        this.kilometerList.add(kilometerListItem);
        currentKilometerFinished = false;
    }

    public void finishCurrentAction() {
        //进入下一个模式后，将距离、卡路里清零
        currentActionDistance = 0;
        currentActionCalorie = 0;

    }

    public int getTotalCalorie() {
        return HeatUtils.calculateCalorie(totalDistance);
    }

    public void pause() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    /**
     * Returns an empty string unless the kilometre flag is set. The order number is size + 1, so
     * it matches the kilometre just run only if called before finishCurrentKilometer adds the
     * item.
     */
    public String getKilometerInstruction(int currentKilometerduration, double currentKilometerStepFrequency, int totalDuration) {
        StringBuilder s = new StringBuilder("");
        if (currentKilometerFinished) {
            int kilometerOrder = kilometerList.size() + 1;
            s.append(String.format("当前已完成%s公里，", NumberUtils.intToString(kilometerOrder)));    //每有一公里，就在list中加上一个值，再次调用时，要注意size+1
            s.append(String.format("本公里用时%s分钟%s秒", NumberUtils.intToString(currentKilometerduration / 60), NumberUtils.intToString(currentKilometerduration % 60)));
            s.append(String.format("本公里平均步频为%s，", NumberUtils.intToString((int) currentKilometerStepFrequency)));
            // E.g. 3725 s gives 1 hour, 2 minutes, 5 seconds; under an hour the hour part is left
            // out.
            int hour = totalDuration / 3600;
            int minute = totalDuration % 3600 / 60;
            int second = totalDuration % 60;
            if (hour > 0) {
                s.append(String.format("总用时%s小时%s分钟%s秒，", NumberUtils.intToString(hour), NumberUtils.intToString(minute), NumberUtils.intToString(second)));
            } else {
                s.append(String.format("总用时%s分钟%s秒，", NumberUtils.intToString(minute), NumberUtils.intToString(second)));
            }
            // Metres per second times 3.6 gives km/h; 5000 m in 1800 s yields 10.0.
            double v = totalDistance * 3.6 / (totalDuration);
            s.append(String.format("平均速度%.1f公里每小时，", v));
        }
        return s.toString();
    }

}
