/*
 * Supplies fake heart rates from 150 to 184 that step by one each wall-clock second and wrap; e.g.
 * second 70 gives 70 % 35 = 0, so 150.
 */
package com.eldevik.process1start.page2running;

class HeartrateTest {
    private static final int[] heartrate = new int[35];//存储测试心率数据

    static {
        for (int i = 0; i < heartrate.length; i++) {//生成测试心率数据
            heartrate[i] = i + 150;
        }
    }

    public static int getHeartrate() {
        int time = (int) (System.currentTimeMillis() / 1000);
        int i = time % heartrate.length;
        return heartrate[i];
    }
}
