/*
 * Holds a driver's id, name, mobile number, gender and status fields, all as text and all set by
 * the constructor. toString returns only the name, so the name alone appears wherever the object
 * is turned into a string, and a null name yields null.
 */
package com.app.iTrackFMS.model;

public class Driver {
    public String id;
    public String name;
    public String mobile;
    public String gender;
    public String licenseStatus;
    public String residencyStatus;

    public Driver(String id, String name, String mobile, String gender, String licenseStatus, String residencyStatus) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.gender = gender;
        this.licenseStatus = licenseStatus;
        this.residencyStatus = residencyStatus;
    }

    @Override
    public String toString() {
        return name;
    }
}
