/*
 * Holds one waybill as flat public fields: nine header values (time, id, status, customer, vehicle
 * id and name, confirmation, driver id and name) followed by four stop groups, departure, loading,
 * offloading and arrival. Each stop group has the same ten fields in the same order: id, type,
 * name, four long times, then an alt, lat, lon location. The constructor copies its forty-nine
 * arguments one-to-one into the fields of the same name, and toString prints them all in
 * declaration order.
 */
package com.app.iTrackFMS.model.minhaj;

public class WaybillFilter {
    /**
     * Header block: from time to driver_name, these values belong to the waybill as a whole, not
     * to any stop; time is the only one held as a long.
     */
    public long time;
    public String id;
    public String status;
    public String customer;
    /**
     * Vehicle and driver are each kept as an id and name pair of Strings, and nothing here keeps
     * each pair consistent.
     */
    public String vehicle_id;
    public String vehicle_name;
    public String confirmation;
    public String driver_id;
    public String driver_name;
    /**
     * Departure stop block. The loading, offloading and arrival blocks below repeat this exact
     * shape under their own prefix, so changing one group normally needs the same change in the
     * other three, in the constructor and in toString.
     */
    public String departure_id;
    public String departure_type;
    public String departure_name;
    /**
     * The four stop times are plain longs with no unit fixed in this class; whatever the caller
     * passes is stored unchanged.
     */
    public long departure_stayTime;
    public long departure_arrivalTime;
    public long departure_departureTime;
    public long departure_expectedArrivalTime;
    /**
     * Altitude is a whole number; latitude and longitude keep their decimals.
     */
    public long departure_location_alt;
    public double departure_location_lat;
    public double departure_location_lon;
    /**
     * Loading stop block, same ten fields and order as departure.
     */
    public String loading_id;
    public String loading_type;
    public String loading_name;
    public long loading_stayTime;
    public long loading_arrivalTime;
    public long loading_departureTime;
    public long loading_expectedArrivalTime;
    /**
     * Like departure, altitude here is a long, while latitude and longitude are doubles.
     */
    public long loading_location_alt;
    public double loading_location_lat;
    public double loading_location_lon;
    /**
     * Offloading stop block, same ten fields and order as departure.
     */
    public String offloading_id;
    public String offloading_type;
    public String offloading_name;
    public long offloading_stayTime;
    public long offloading_arrivalTime;
    public long offloading_departureTime;
    public long offloading_expectedArrivalTime;
    public long offloading_location_alt;
    public double offloading_location_lat;
    public double offloading_location_lon;
    /**
     * Arrival stop block, same ten fields and order as departure.
     */
    public String arrival_id;
    public String arrival_type;
    public String arrival_name;
    public long arrival_stayTime;
    public long arrival_arrivalTime;
    public long arrival_departureTime;
    public long arrival_expectedArrivalTime;
    public long arrival_location_alt;
    public double arrival_location_lat;
    public double arrival_location_lon;

    /**
     * Forty-nine positional arguments with a run of seven numbers per stop. Swapping any two in a
     * run compiles and silently stores the wrong value, so keep the order stayTime, arrivalTime,
     * departureTime, expectedArrivalTime, alt, lat, lon.
     */
    public WaybillFilter(long time, String id, String status, String customer, String vehicle_id, String vehicle_name, String confirmation, String driver_id, String driver_name, String departure_id, String departure_type, String departure_name, long departure_stayTime, long departure_arrivalTime, long departure_departureTime, long departure_expectedArrivalTime, long departure_location_alt, double departure_location_lat, double departure_location_lon, String loading_id, String loading_type, String loading_name, long loading_stayTime, long loading_arrivalTime, long loading_departureTime, long loading_expectedArrivalTime, long loading_location_alt, double loading_location_lat, double loading_location_lon, String offloading_id, String offloading_type, String offloading_name, long offloading_stayTime, long offloading_arrivalTime, long offloading_departureTime, long offloading_expectedArrivalTime, long offloading_location_alt, double offloading_location_lat, double offloading_location_lon, String arrival_id, String arrival_type, String arrival_name, long arrival_stayTime, long arrival_arrivalTime, long arrival_departureTime, long arrival_expectedArrivalTime, long arrival_location_alt, double arrival_location_lat, double arrival_location_lon) {
        // Header values are copied first, in the same order as the parameters.
        this.time = time;
        this.id = id;
        this.status = status;
        this.customer = customer;
        this.vehicle_id = vehicle_id;
        this.vehicle_name = vehicle_name;
        this.confirmation = confirmation;
        this.driver_id = driver_id;
        this.driver_name = driver_name;
        // Each stop's ten assignments mirror its field block; writing a parameter into the same
        // field of another stop, such as loading_arrivalTime into offloading_arrivalTime, would
        // compile because the types match, so check the prefix on both sides.
        this.departure_id = departure_id;
        this.departure_type = departure_type;
        this.departure_name = departure_name;
        this.departure_stayTime = departure_stayTime;
        this.departure_arrivalTime = departure_arrivalTime;
        this.departure_departureTime = departure_departureTime;
        this.departure_expectedArrivalTime = departure_expectedArrivalTime;
        this.departure_location_alt = departure_location_alt;
        this.departure_location_lat = departure_location_lat;
        this.departure_location_lon = departure_location_lon;
        // Loading assignments, same pattern as departure.
        this.loading_id = loading_id;
        this.loading_type = loading_type;
        this.loading_name = loading_name;
        this.loading_stayTime = loading_stayTime;
        this.loading_arrivalTime = loading_arrivalTime;
        this.loading_departureTime = loading_departureTime;
        this.loading_expectedArrivalTime = loading_expectedArrivalTime;
        this.loading_location_alt = loading_location_alt;
        this.loading_location_lat = loading_location_lat;
        this.loading_location_lon = loading_location_lon;
        // Offloading assignments, same pattern as departure.
        this.offloading_id = offloading_id;
        this.offloading_type = offloading_type;
        this.offloading_name = offloading_name;
        this.offloading_stayTime = offloading_stayTime;
        this.offloading_arrivalTime = offloading_arrivalTime;
        this.offloading_departureTime = offloading_departureTime;
        this.offloading_expectedArrivalTime = offloading_expectedArrivalTime;
        this.offloading_location_alt = offloading_location_alt;
        this.offloading_location_lat = offloading_location_lat;
        this.offloading_location_lon = offloading_location_lon;
        // Arrival assignments, same pattern as departure.
        this.arrival_id = arrival_id;
        this.arrival_type = arrival_type;
        this.arrival_name = arrival_name;
        this.arrival_stayTime = arrival_stayTime;
        this.arrival_arrivalTime = arrival_arrivalTime;
        this.arrival_departureTime = arrival_departureTime;
        this.arrival_expectedArrivalTime = arrival_expectedArrivalTime;
        this.arrival_location_alt = arrival_location_alt;
        this.arrival_location_lat = arrival_location_lat;
        this.arrival_location_lon = arrival_location_lon;
    }

    /**
     * Every value is wrapped in single quotes, numbers included, so a time of 5 prints as time='5'
     * and a null String prints as 'null'. Fields appear in declaration order, so a new field needs
     * its own line here to show up.
     */
    @Override
    public String toString() {
        return "WaybillFilter{" +
                "time='" + time + '\'' +
                ", id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", customer='" + customer + '\'' +
                ", vehicle_id='" + vehicle_id + '\'' +
                ", vehicle_name='" + vehicle_name + '\'' +
                ", confirmation='" + confirmation + '\'' +
                ", driver_id='" + driver_id + '\'' +
                ", driver_name='" + driver_name + '\'' +
                ", departure_id='" + departure_id + '\'' +
                ", departure_type='" + departure_type + '\'' +
                ", departure_name='" + departure_name + '\'' +
                ", departure_stayTime='" + departure_stayTime + '\'' +
                ", departure_arrivalTime='" + departure_arrivalTime + '\'' +
                ", departure_departureTime='" + departure_departureTime + '\'' +
                ", departure_expectedArrivalTime='" + departure_expectedArrivalTime + '\'' +
                ", departure_location_alt='" + departure_location_alt + '\'' +
                ", departure_location_lat='" + departure_location_lat + '\'' +
                ", departure_location_lon='" + departure_location_lon + '\'' +
                ", loading_id='" + loading_id + '\'' +
                ", loading_type='" + loading_type + '\'' +
                ", loading_name='" + loading_name + '\'' +
                ", loading_stayTime='" + loading_stayTime + '\'' +
                ", loading_arrivalTime='" + loading_arrivalTime + '\'' +
                ", loading_departureTime='" + loading_departureTime + '\'' +
                ", loading_expectedArrivalTime='" + loading_expectedArrivalTime + '\'' +
                ", loading_location_alt='" + loading_location_alt + '\'' +
                ", loading_location_lat='" + loading_location_lat + '\'' +
                ", loading_location_lon='" + loading_location_lon + '\'' +
                ", offloading_id='" + offloading_id + '\'' +
                ", offloading_type='" + offloading_type + '\'' +
                ", offloading_name='" + offloading_name + '\'' +
                ", offloading_stayTime='" + offloading_stayTime + '\'' +
                ", offloading_arrivalTime='" + offloading_arrivalTime + '\'' +
                ", offloading_departureTime='" + offloading_departureTime + '\'' +
                ", offloading_expectedArrivalTime='" + offloading_expectedArrivalTime + '\'' +
                ", offloading_location_alt='" + offloading_location_alt + '\'' +
                ", offloading_location_lat='" + offloading_location_lat + '\'' +
                ", offloading_location_lon='" + offloading_location_lon + '\'' +
                ", arrival_id='" + arrival_id + '\'' +
                ", arrival_type='" + arrival_type + '\'' +
                ", arrival_name='" + arrival_name + '\'' +
                ", arrival_stayTime='" + arrival_stayTime + '\'' +
                ", arrival_arrivalTime='" + arrival_arrivalTime + '\'' +
                ", arrival_departureTime='" + arrival_departureTime + '\'' +
                ", arrival_expectedArrivalTime='" + arrival_expectedArrivalTime + '\'' +
                ", arrival_location_alt='" + arrival_location_alt + '\'' +
                ", arrival_location_lat='" + arrival_location_lat + '\'' +
                ", arrival_location_lon='" + arrival_location_lon + '\'' +
                '}';
    }
}
