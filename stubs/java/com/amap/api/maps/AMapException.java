/* Stand-in for AMap's map SDK (see README): the SDK's checked error. */
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) { super(message); }
}
