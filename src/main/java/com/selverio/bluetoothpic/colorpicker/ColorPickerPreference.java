/*
 * Formats a color int as "#RRGGBB" and drops alpha, so 0x80112233 gives "#112233".
 */
package com.selverio.bluetoothpic.colorpicker;

/**
 * 颜色换算
 */
public class ColorPickerPreference {

	/**
	 * 颜色值转 "#RRGGBB"
	 */
	public static String convertToRGB(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}
}
