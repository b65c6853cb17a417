/*
 * Shared string constants for region codes and a font config file name, plus one static font path
 * that any code can reassign.
 */
package com.fenvovel.map.engine;

public class CommonUtil {
    public static final String KOR = "kor";
    public static final String KR = "kr";
    public static final String ME_FONT_CONFIG_FILE = "config_mea_font.json";
    public static final String ME = "me";
    public static String region4FontPath = "";
}
