/*
 * Event wrapping one boolean connection state, set at construction and publicly mutable.
 */
package com.eldevik.library.event;

public class RefreshBlueToothConnectionEvent {
    public boolean connectionState;

    public RefreshBlueToothConnectionEvent(boolean connectionState) {
        this.connectionState = connectionState;
    }
}
