/*
 * Tests strings for null or zero length; a string of only spaces counts as not null.
 */
package nds.util;

/**
 * 字符串校验
 *
 */
public class Validator {

    /**
     * @return 为null或空字符串时为true
     */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotNull(String s) {
        return !isNull(s);
    }
}
