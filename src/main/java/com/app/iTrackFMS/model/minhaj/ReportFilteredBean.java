/*
 * Holds a vehicle, last time, driver and IMEI as private Strings set only by the constructor;
 * there are no setters, so the values cannot change after construction.
 */
package com.app.iTrackFMS.model.minhaj;

public class ReportFilteredBean {
    private String vehicle, lastTime, driver, imei;

    public ReportFilteredBean(String vehicle, String lastTime, String driver, String imei) {
        this.vehicle = vehicle;
        this.lastTime = lastTime;
        this.driver = driver;
        this.imei = imei;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getDriver() {
        return driver;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Every value is wrapped in single quotes, and a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "ReportFilteredBean{" +
                "vehicle='" + vehicle + '\'' +
                ", lastTime='" + lastTime + '\'' +
                ", driver='" + driver + '\'' +
                ", imei='" + imei + '\'' +
                '}';
    }
}
