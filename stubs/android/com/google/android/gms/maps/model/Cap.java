package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Cap: how a line ends.
 */
public class Cap {
}
