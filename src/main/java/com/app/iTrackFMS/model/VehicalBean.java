/*
 * Holds one vehicle with its plate number and the company, site, category and device it belongs
 * to, all set by the constructor. The vehicle id is text, while the company, site, category and
 * device ids are longs, so they cannot be swapped for the String fields by mistake. The device
 * fields hold the SIM, IMEI, type and serial of the unit in the vehicle.
 */
package com.app.iTrackFMS.model;

public class VehicalBean {
    public String type;
    public String id;
    public String plateNo;
    /**
     * Each long id is paired with the name field that follows it, for example company_id with
     * company_name.
     */
    public long company_id;
    public String company_name;
    public long site_id;
    public String site_name;
    public long category_id;
    public String category_name;
    public long device_id;
    public String device_sim;
    public String device_imei;
    public String device_type;
    public String device_serial;

    public VehicalBean(String type, String id, String plateNo, long company_id, String company_name, long site_id, String site_name,
                       long category_id, String category_name, long device_id, String device_sim, String device_imei, String device_type, String device_serial) {
        this.type = type;
        this.id = id;
        this.plateNo = plateNo;
        this.company_id = company_id;
        this.company_name = company_name;
        this.site_id = site_id;
        this.site_name = site_name;
        this.category_id = category_id;
        this.category_name = category_name;
        this.device_id = device_id;
        this.device_sim = device_sim;
        this.device_imei = device_imei;
        this.device_type = device_type;
        this.device_serial = device_serial;
    }

    @Override
    public String toString() {
        // Returns the plate number rather than a name, so string conversion shows the plate, and a
        // null plate yields null.
        return plateNo;
    }
}
