package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's JointType: how the segments of a line meet.
 */
public final class JointType {
    public static final int DEFAULT = 0;
    public static final int ROUND = 2;
}
