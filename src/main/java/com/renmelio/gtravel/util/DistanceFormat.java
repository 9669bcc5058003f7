package com.renmelio.gtravel.util;

/**
 * Distance text from the server's distance in metres: below 1 km in whole metres ("850m"),
 * from 1 km on in km with one decimal ("1.2km").
 */
public class DistanceFormat {

	/** null gives ""; a value that is not a number is returned as it is. */
	public static String format(String metres) {
		if (metres == null) {
			return "";
		}
		double m;
		try {
			m = Double.parseDouble(metres.trim());
		} catch (NumberFormatException e) {
			return metres;
		}
		if (m < 0) {
			m = 0;
		}
		if (Math.round(m) < 1000) {
			return Math.round(m) + "m";
		}
		long tenths = Math.round(m / 100.0);
		return (tenths / 10) + "." + (tenths % 10) + "km";
	}
}
