/*
 * Returns the lat/lng delta that turns a GPS fix into a map coordinate. The polynomial offset is
 * computed only when the fix lies farther than the saved radius from the last saved center;
 * otherwise the saved delta is reused. Each computation stores a new center, delta and radius as
 * strings in Storage, so later calls, even after a restart, start from that cache.
 */
package com.lanmebex.weizhang;

import android.content.Context;

import com.lanmebex.util.Storage;

/**
 * GPS坐标(WGS-84)纠偏到国内地图坐标(GCJ-02)。最近一次的中心点、偏差和半径保存在
 * Storage.GPSCorrent 中，半径内的坐标直接使用保存的偏差。
 */
public class GPSCorrect {
	// 偏差缓存的半径(米)
	public static final double RADIUS = 1000;

	/**
	 * Used only in offset, to turn the transformed values into degrees of latitude and longitude.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * The caller subtracts the returned delta from the GPS coordinate. For example, a first call
	 * at (31.0, 121.0) computes and stores a delta with that point as the center. A later fix
	 * about 500 m away reuses the stored delta, while a fix 0.02 degrees of latitude away (about
	 * 2226 m) computes a new delta and moves the center there.
	 */
	public static GPSData getGPSData(Context context, double lat, double lng) {
		String centerLat = Storage.getString(context, Storage.GPSCorrent, Storage.centerlat);
		String centerLong = Storage.getString(context, Storage.GPSCorrent, Storage.centerlong);
		String radius = Storage.getString(context, Storage.GPSCorrent, Storage.deltaradius);
		// Any missing stored value forces a new computation. The radius is read back from storage
		// rather than taken from RADIUS.
		if (!"".equals(centerLat) && !"".equals(centerLong) && !"".equals(radius)
				&& distance(lat, lng, Double.parseDouble(centerLat),
						Double.parseDouble(centerLong)) <= Double.parseDouble(radius)) {
			// Cache hit: both deltas come straight from storage, with no new computation.
			return new GPSData(Double.parseDouble(Storage.getString(context,
					Storage.GPSCorrent, Storage.deltalat)),
					Double.parseDouble(Storage.getString(context,
							Storage.GPSCorrent, Storage.deltalong)));
		}
		double[] offset = offset(lat, lng);
		// Negating the offset lets the caller subtract the delta, as GPSData describes, and still
		// add the offset.
		GPSData data = new GPSData(-offset[0], -offset[1]);
		Storage.saveString(context, Storage.GPSCorrent, Storage.centerlat, String.valueOf(lat));
		Storage.saveString(context, Storage.GPSCorrent, Storage.centerlong, String.valueOf(lng));
		Storage.saveString(context, Storage.GPSCorrent, Storage.deltalat, String.valueOf(data.getDeltalat()));
		Storage.saveString(context, Storage.GPSCorrent, Storage.deltalong, String.valueOf(data.getDeltalong()));
		// Stored as "1000.0", and parsed back as a double in the check above.
		Storage.saveString(context, Storage.GPSCorrent, Storage.deltaradius, String.valueOf(RADIUS));
		return data;
	}

	// 地图坐标与GPS坐标之差 {纬度, 经度}，国外为0
	private static double[] offset(double lat, double lng) {
		// Fixes outside this latitude/longitude box get a zero offset, so a zero delta is cached
		// for them.
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { 0, 0 };
		}
		// Both transforms take the fix's distance from longitude 105 and latitude 35 as their x
		// and y inputs.
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		// The next lines rescale the raw values by the sine and cosine of the latitude to give
		// degrees. The longitude term also divides by cos(radLat).
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLng };
	}

	/**
	 * A fixed polynomial plus sine terms in x and y, used as the raw latitude shift before
	 * scaling.
	 */
	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Same form as transformLat but with its own coefficients, used as the raw longitude shift.
	 */
	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	// 两点间距离(米)
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine distance on a sphere; the constant in the return line acts as the radius in
		// metres.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		// asin of the square root gives half the central angle, so multiplying by 2 and the radius
		// gives the arc length.
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}
}
