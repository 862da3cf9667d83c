/*
 * Event whose state is meant as RESUME or PAUSE; the constructor accepts any int.
 */
package com.eldevik.library.event;

public class ScrollStopEvent {
    public static final int RESUME=1;
    public static final int PAUSE=2;

    public int state;

    public ScrollStopEvent(int state){
        super();
        this.state=state;
    }
}
