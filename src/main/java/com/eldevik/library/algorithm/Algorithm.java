/*
 * Declares static native entry points, grouped as heart and bike functions, implemented by two
 * native libraries.
 */
package com.eldevik.library.algorithm;

public class Algorithm {

	static {
        // Runs once at class initialisation; a library that cannot be found throws
        // UnsatisfiedLinkError.
        System.loadLibrary("WeCoachHeartrate");
		System.loadLibrary("WeCoachBike");
    }

	public native static void heartInitAlg();

	public native static int heartTranslate(int[] pulseData);

	public native static float heartGetHeartRateOutput();

	public native static float heartGetCadanceOutput();

	public native static void bikeInitAlg();

	public native static int bikeTranslate(int[] pulseData);

	public native static float bikeGetCadance();

	public native static float bikeGetCadanceAvg();
}
