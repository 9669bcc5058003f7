package com.renmelio.gtravel.util;

/**
 * Map zoom level for a distance in metres (the map page's GetMap zoom): the larger the
 * distance, the smaller the zoom.
 */
public class ZoomUtil {
	// upper distance bound (metres) of each level, and the level
	static final double[] DISTANCES = { 200, 500, 1000, 2000, 5000, 10000, 20000, 50000,
			100000, 200000, 500000, 1000000, 2000000 };
	static final int[] LEVELS = { 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5 };
	static final int MIN_LEVEL = 4;

	public static int zoomLevel(double distance) {
		for (int i = 0; i < DISTANCES.length; i++) {
			if (distance <= DISTANCES[i]) {
				return LEVELS[i];
			}
		}
		return MIN_LEVEL;
	}
}
