/*
 * Holds the latitude and longitude deltas built by GPSCorrect. Both values are fixed at
 * construction and have no setters.
 */
package com.lanmebex.weizhang;

/**
 * GPS坐标与地图坐标的偏差：GPS坐标减去偏差即为地图坐标
 */
public class GPSData {
	private double deltalat = 0;
	private double deltalong = 0;

	public GPSData(double deltalat, double deltalong) {
		this.deltalat = deltalat;
		this.deltalong = deltalong;
	}

	public double getDeltalat() {
		return deltalat;
	}

	public double getDeltalong() {
		return deltalong;
	}
}
