/*
 * Mutable pair of integer x and y fields, with no behavior.
 */
package com.eldevik.library.entity;

/**
 *
 * 功能：坐标的数据结构
 *
 */
public class Coordinate {
    public int x;

    public int y;
}
