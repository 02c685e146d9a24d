/*
 * Static helpers that turn strings or doubles into ints, compare two ints or two doubles as -1, 0
 * or 1, and format doubles with four fixed decimals.
 */
package com.dalrolix.common.util;

import java.text.DecimalFormat;

/**小数公共类
 */
public final class Numbers {
    private  static DecimalFormat df = new DecimalFormat("0.0000"); //保留4位小数点
    public static int toInt(String value) {
        int r = 0;
        try {
            // Null or unparsable input prints the exception and returns 0, so "abc" gives 0.
            r = Integer.valueOf(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return r;
    }
    public static String formatDouble(double d){
        return df.format(d);
    }
    public static int compareTo(double lhs, double rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
    public static int compareTo(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static int toInt(double value){
        return (int)value;
    }
}
