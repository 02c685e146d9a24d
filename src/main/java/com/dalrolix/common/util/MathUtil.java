/*
 * Converts any object to an int by parsing its text form, returning 0 when that text is not a
 * whole number.
 */
package com.dalrolix.common.util;

public final class MathUtil {

    private MathUtil() {

    }

    /**
     * 转换为整数，失败时返回0
     *
     * @param value
     * @return
     */
    public static int toInteger(Object value) {
        int integer = 0;
        try {
            // A null value becomes the text "null", which fails to parse and so also gives 0.
            integer = Integer.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return integer;
    }

}
