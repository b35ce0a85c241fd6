package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's RoundCap: a rounded line end.
 */
public final class RoundCap extends Cap {
}
