/*
 * Holds one category's type, ids and name. toString returns only the name, so any string
 * conversion of the object shows just that name.
 */
package com.app.iTrackFMS.model;

public class Category {
    public String type;
    public long id;
    public long siteId;
    public String name;

    public Category(String type, long id, long siteId, String name) {
        this.type = type;
        this.id = id;
        this.siteId = siteId;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
