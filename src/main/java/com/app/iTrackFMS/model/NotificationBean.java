/*
 * Holds one stored notification, matching the columns Database writes and reads, with isread as an
 * int flag.
 */
package com.app.iTrackFMS.model;

public class NotificationBean {

    public int id;
    public String title;
    public String body;
    public String command;
    public String geofence;
    public String username;
    /**
     * Database writes 1 here when a notification is marked read, and the messaging service inserts
     * 0 for new ones.
     */
    public int isread;

    public NotificationBean(int id, String title, String body, String command, String geofence, String username, int isread) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.command = command;
        this.geofence = geofence;
        this.username = username;
        this.isread = isread;
    }
}
