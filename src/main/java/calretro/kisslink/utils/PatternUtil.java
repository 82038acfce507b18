/*
 * Regex checks that a whole, non-empty string is all digits, all ASCII letters, or all ideographs
 * in U+4E00 to U+9FA5; null always gives false.
 */
package calretro.kisslink.utils;

import java.util.regex.Pattern;

/** Character class checks for names (one character per call). */
public class PatternUtil {
    public static boolean is_number(String str) {
        return str != null && Pattern.matches("[0-9]+", str);
    }

    public static boolean is_alpha(String str) {
        return str != null && Pattern.matches("[a-zA-Z]+", str);
    }

    public static boolean is_chinese(String str) {
        return str != null && Pattern.matches("[\\u4e00-\\u9fa5]+", str);
    }
}
