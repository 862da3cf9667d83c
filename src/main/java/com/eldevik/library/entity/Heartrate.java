/*
 * Sorts heart rates into five zones whose labels come from string resources, and maps each label
 * to a drawable and to bpm bounds. A zone's label, drawable and band share the same index. Every
 * band is a truncated fraction of 220 minus age, with cut points at 45%, 60%, 80% and 90%.
 */
package com.eldevik.library.entity;

import android.content.res.Resources;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;

public class Heartrate {

    /**
     * Fetched while the class initializes, so MyApp.get() must already return the application
     * before any member here is first used.
     */
    private static final Resources resources= MyApp.get().getResources();

    /**
     * Ordered by rising heart-rate band; labels are matched with equals, so callers must pass the
     * exact resource text.
     */
    public static final String[] heartrateArray= new String[]{
            resources.getString(R.string.heartrate_0),
            resources.getString(R.string.heartrate_1),
            resources.getString(R.string.heartrate_2),
            resources.getString(R.string.heartrate_3),
            resources.getString(R.string.heartrate_4)};

    public static final int[] resourceArray=new int[]{
            R.drawable.heartrate_0,
            R.drawable.heartrate_1,
            R.drawable.heartrate_2,
            R.drawable.heartrate_3,
            R.drawable.heartrate_4};

    public static int getIndex(String heartrate){
        for(int i=0;i<heartrateArray.length;i++){
            if(heartrateArray[i].equals(heartrate)){
                return i;
            }
        }

        return -1;
    }

    /**
     * An unknown label falls back to the zone 0 drawable, whereas getIndex returns -1 for it.
     */
    public static int getResourceId(String heartrate){
        for(int i=0;i<heartrateArray.length;i++){
            if (heartrateArray[i].equals(heartrate)){
                return resourceArray[i];
            }
        }

        return R.drawable.heartrate_0;
    }

    //计算心率强度下限值
    //age 年龄 ； heartrate 当前所处心率段
    public static int calculateHeartrateLowerLimit(int age, String heartrate) {
        //最大心率=220-年龄
        int hrm = 220 - age;
        // For age 30, hrm is 190 and zone 2 yields (int)114.0 = 114; an unrecognised label leaves
        // 0, and a null label throws on equals.
        int lowerLimit=0;

        if (heartrate.equals(heartrateArray[0])) {
            lowerLimit=0;
        } else if (heartrate.equals(heartrateArray[1])) {
            lowerLimit=(int)(hrm*0.45);
        } else if (heartrate.equals(heartrateArray[2])) {
            lowerLimit=(int)(hrm*0.6);
        } else if (heartrate.equals(heartrateArray[3])) {
            lowerLimit=(int)(hrm*0.8);
        } else if (heartrate.equals(heartrateArray[4])) {
            lowerLimit=(int)(hrm*0.9);
        }

        return lowerLimit;
    }

    //计算心率强度上限值
    //age 年龄 ； heartrate 当前所处心率段
    public static int calculateHeartrateUpperLimit(int age, String heartrate) {
        //最大心率=220-年龄
        int hrm = 220 - age;
        // Each zone's upper bound equals the next zone's lower bound; zone 4 tops out at hrm
        // itself and an unknown label gets Integer.MAX_VALUE.
        int upperLimit;
        if (heartrate.equals(heartrateArray[0])) {
            upperLimit=(int)(hrm*0.45);
        } else if (heartrate.equals(heartrateArray[1])) {
            upperLimit=(int)(hrm*0.6);
        } else if (heartrate.equals(heartrateArray[2])) {
            upperLimit=(int)(hrm*0.8);
        } else if (heartrate.equals(heartrateArray[3])) {
            upperLimit=(int)(hrm*0.9);
        } else if (heartrate.equals(heartrateArray[4])) {
            upperLimit=hrm;
        } else {
            upperLimit=Integer.MAX_VALUE;
        }

        return upperLimit;
    }

    //根据心率和年龄计算心率所属段
    public static String calculateMode(int age,int heartrate){
        String mode;
        //最大心率=220-年龄
        int hrm = 220 - age;
        // Comparisons are strict, so a value on a cut point lands in the higher zone: age 30 and
        // 114 bpm gives zone 2, and anything from 171 up, even above 190, gives zone 4.
        if(heartrate<(int)(hrm*0.45))
            mode=heartrateArray[0];
        else if(heartrate<(int)(hrm*0.6))
            mode=heartrateArray[1];
        else if(heartrate<(int)(hrm*0.8))
            mode=heartrateArray[2];
        else if(heartrate<(int)(hrm*0.9))
            mode=heartrateArray[3];
        else
            mode=heartrateArray[4];

        return mode;
    }
}
