package com.app.iTrackFMS.util;

/**
 * The last choices made on the filter and map screens, kept for the rest of the process so a
 * screen opened again shows them.
 */
public class RememberFilter {
    public static int spSitePos = 0, spCategoryPos = 0, spVehicalPos = 0;
    public static String startDateStr = "", endDateStr = "";
    public static boolean highlightGeofenceFilter = false, showTraceFilter = false;
}
