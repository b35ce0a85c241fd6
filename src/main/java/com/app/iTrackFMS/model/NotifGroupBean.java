/*
 * Holds one notification group: its id and name, the site, category, geofence and vehicle ids it
 * relates to, its type names, and two notification lists. All lists are stored as passed, so the
 * caller and this object share the same list instances.
 */
package com.app.iTrackFMS.model;

import java.util.ArrayList;

public class NotifGroupBean {
    public String id;
    public String name;
    public String siteId;
    public String categoryId;
    public String geofenceId;
    public String vehicleId;
    public ArrayList<String> types;
    /**
     * Both notification lists are kept side by side; nothing here keeps the unread list in step
     * with the full one.
     */
    public ArrayList<NotificationBean> notificationBeens;
    public ArrayList<NotificationBean> notificationBeensUnread;

    public NotifGroupBean(String id, String name, String siteId, String categoryId, String geofenceId, String vehicleId, ArrayList<String> types, ArrayList<NotificationBean> notificationBeens, ArrayList<NotificationBean> notificationBeensUnread) {
        this.id = id;
        this.name = name;
        this.siteId = siteId;
        this.categoryId = categoryId;
        this.geofenceId = geofenceId;
        this.vehicleId = vehicleId;
        this.types = types;
        this.notificationBeens = notificationBeens;
        this.notificationBeensUnread = notificationBeensUnread;
    }
}
