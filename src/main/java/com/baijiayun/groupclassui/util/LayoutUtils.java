package com.baijiayun.groupclassui.util;

/**
 * The grid of the seats: about as many columns as rows, the rows filled first.
 */
public class LayoutUtils {

    public static int getMaxNumPerLine(int seats) {
        return Math.max(1, (int) Math.ceil(Math.sqrt(seats)));
    }

    public static int getLineCount(int seats) {
        int perLine = getMaxNumPerLine(seats);
        return (seats + perLine - 1) / perLine;
    }
}
