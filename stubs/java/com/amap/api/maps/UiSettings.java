/* Stand-in for AMap's map SDK (see README): map UI switches (the stand-in draws no controls). */
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { }
}
