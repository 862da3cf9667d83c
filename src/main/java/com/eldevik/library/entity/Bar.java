/*
 * Plain holder of a date, its text label, an integer height and five double measures.
 */
package com.eldevik.library.entity;

import java.util.Date;

public class Bar {
    public Date date;
    public int height;
    public String dateText;
    public double distance;
    public double duration;
    public double pace;
    public double heat;
    public double heartRate;//心率
}
