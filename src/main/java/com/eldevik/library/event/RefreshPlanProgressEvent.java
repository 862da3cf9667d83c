/*
 * Marker class without fields or methods; its type alone can carry meaning.
 */
package com.eldevik.library.event;

public class RefreshPlanProgressEvent {
}
