/*
 * Names of the selectable run targets and the order in which they are offered.
 */
package com.eldevik.process1start.page1start.model;

import java.util.ArrayList;
import java.util.List;

public class TargetMode {
    public static final String RUN_DISTANCE = "距离跑";
    public static final String RUN_HEART_RATE = "心率跑";
    public static final String RUN_PACE = "配速跑";
    public static final String RUN_STEP_FREQUENCY = "步频跑";
    public static final String RUN_DURATION = "时间跑";
    public static final String RUN_PLAN = "计划";
    public static final String RUN_FREE = "自由跑";

    /**
     * Index of RUN_PLAN in the list built by generateModeList; reordering that list requires
     * changing this value.
     */
    public static final int PLAN_PAGE_POSITION = 1;

    /**
     * Returns a new mutable list on each call, with RUN_PLAN second and RUN_FREE last.
     */
    public static List<String> generateModeList() {
        List<String> goals = new ArrayList<>();
        goals.add(TargetMode.RUN_DISTANCE);
        goals.add(TargetMode.RUN_PLAN);
        goals.add(TargetMode.RUN_HEART_RATE);
        goals.add(TargetMode.RUN_PACE);
        goals.add(TargetMode.RUN_STEP_FREQUENCY);
        goals.add(TargetMode.RUN_DURATION);

        goals.add(TargetMode.RUN_FREE);


        return goals;
    }
}
