/*
 * Read-only holder for one location fix, its accuracy and whether the run was paused.
 */
package com.eldevik.library.running;

import com.amap.api.maps.model.LatLng;

public class RunLocation {
	
	private boolean isPaused;
	
	private LatLng latlng;
	
	private long timeStamp;
	
	private float accuracy;
	
	public RunLocation (LatLng latlng, boolean isPaused,float accuracy) {
		this.latlng = latlng;
		this.accuracy = accuracy;
		this.isPaused = isPaused;
		// Time is taken when the object is built, in wall-clock milliseconds, not from the fix.
		this.timeStamp = System.currentTimeMillis();
	}
	
	public LatLng getLatlng() {
		return latlng;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public boolean isPaused() {
		return isPaused;
	}
	
	public float getAccuracy() {
		return accuracy;
	}
}
