/*
 * Random and rounding helpers sharing one Random. getRoll(n) returns 0..n-1. getWin(30) is true
 * for draws 0..29 out of 0..99, that is about 30% of calls. roundDouble rounds half up to the
 * given scale.
 */
package com.dm.codelib.utils;

import java.math.BigDecimal;
import java.util.Random;

public class MathUtil {
	private static Random random = new Random();

	/**
	 * 随机取一个小于n的下标
	 */
	public static int getRoll(int n) {
		return random.nextInt(n);
	}

	/**
	 * 以rate%的概率返回true
	 */
	public static boolean getWin(int rate) {
		return random.nextInt(100) < rate;
	}

	public static double roundDouble(double value, int scale) {
		return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
