package com.eldevik.speaker;

/**
 * Posted on the EventBus to silence every EldevikSpeaker.
 */
public class StopSpeakingEvent {
}
