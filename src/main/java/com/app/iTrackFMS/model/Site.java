/*
 * Holds a site's id, name and type; site spinners show its name through toString.
 */
package com.app.iTrackFMS.model;

public class Site {
    public long id;
    public String name;
    public String type;

    public Site(long id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Site spinners show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
