package fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in fleet server's data: what its data file holds, read with gson, and what follows
 * from it (point ids, ignition state, trips, vehicle status, distances, geofence hits). Every time
 * is kept as seconds before the request ("ago"), so the data always lies in the recent past.
 */
class FleetData {

    static class KeyValue { String key, value; }
    static class Company { long id; String name; }
    static class User {
        long id;
        String username, password, name, nickname;
        boolean enableReport, enableWaybill, minimizeApp;
        long lastLoginAgo;
        transient long lastLoginAt;
    }
    static class Site { long id; String name; }
    static class Category { long id, siteId; String name; }
    static class LatLon { double lat, lon, alt; }
    static class Geofence { long id; String name, code, description; List<LatLon> points; }
    static class EventType { long id; String code, name, alarm; }
    static class Device { long id; String sim, imei, type, serial; }
    static class Reading { long ago; double value; }
    static class TempReading { long ago; Map<String, Double> values; }
    static class Point {
        long ago;
        double lat, lon, alt;
        int speed, heading;
        String event;
        boolean seen;
        transient long id;
        transient boolean ignition;
        transient Vehicle vehicle;
    }
    static class Vehicle {
        long id, siteId, categoryId;
        String plateNo, type, doorNo, loadStatus;
        double odometerKm;
        int speedLimit;
        boolean immobilized;
        Device device;
        List<String> modules;
        JsonObject canbus, fuel, weight;
        List<Reading> humidity = new ArrayList<>();
        List<TempReading> temperature = new ArrayList<>();
        List<Point> track = new ArrayList<>();
    }
    static class Trip {
        long id;
        Vehicle vehicle;
        List<Point> points = new ArrayList<>();
        boolean completed;
    }
    static class Driver {
        long id, siteId;
        Long vehicleId;
        String name, firstName, lastName, mobile, gender, address, license, licenseStatus, passport,
                residencyStatus, birthDate, licenseExpiry, passportExpiry;
    }
    static class PnConfig { long id; String name; Long siteId, categoryId, geofenceId, vehicleId; List<String> types; }
    static class ReportArg { String key, name, type, defaultValue; boolean required; List<KeyValue> options; }
    static class Report { String id, name, source; List<ReportArg> arguments; }
    static class Stop {
        long id, stayTime, expectedArrivalAgo;
        String type, name;
        Long arrivalAgo, departureAgo;
        LatLon location;
    }
    static class Waybill {
        long id, vehicleId, driverId, ago;
        String status, customer, confirmation;
        boolean closed;
        Stop departure, loading, offloading, arrival;
    }
    static class Slide { long id; String title, excerpt; }
    static class Slideshow { long id; String title, language; List<Slide> slides; }

    Company company;
    List<User> users;
    long offlineAfterSec, traceSec;
    List<Site> sites;
    List<Category> categories;
    List<Geofence> geofences;
    List<KeyValue> langs;
    Map<String, List<KeyValue>> options;
    List<EventType> events;
    List<Vehicle> vehicles;
    List<Driver> drivers;
    List<PnConfig> pnConfigs;
    List<Report> reports;
    List<Waybill> waybills;
    List<Slideshow> slideshows;
    transient List<Trip> trips = new ArrayList<>();

    /**
     * Reads the file, numbers each vehicle's points (vehicle id * 10000 + index, oldest first),
     * follows the ignition through the Ignition On/Off events, and cuts each track into trips: a
     * trip runs from an Ignition On to the next Ignition Off, or to the last point while still open.
     */
    static FleetData load(String file) throws IOException {
        FleetData d = new Gson().fromJson(Files.readString(Path.of(file)), FleetData.class);
        long now = System.currentTimeMillis() / 1000;
        for (User u : d.users) u.lastLoginAt = now - u.lastLoginAgo;
        for (Vehicle v : d.vehicles) {
            v.track.sort((a, b) -> Long.compare(b.ago, a.ago));
            boolean ignition = false;
            Trip trip = null;
            for (int i = 0; i < v.track.size(); i++) {
                Point p = v.track.get(i);
                p.id = v.id * 10000 + i;
                p.vehicle = v;
                if ("IGN_ON".equals(p.event)) {
                    ignition = true;
                    trip = new Trip();
                    trip.id = p.id;
                    trip.vehicle = v;
                    d.trips.add(trip);
                }
                if ("IGN_OFF".equals(p.event)) ignition = false;
                p.ignition = ignition;
                if (trip != null) {
                    trip.points.add(p);
                    if (!ignition) {
                        trip.completed = true;
                        trip = null;
                    }
                }
            }
        }
        return d;
    }

    Vehicle vehicle(String id) {
        for (Vehicle v : vehicles) if (String.valueOf(v.id).equals(id)) return v;
        return null;
    }

    Driver driver(String id) {
        for (Driver dr : drivers) if (String.valueOf(dr.id).equals(id)) return dr;
        return null;
    }

    Driver driverOf(Vehicle v) {
        for (Driver dr : drivers) if (dr.vehicleId != null && dr.vehicleId == v.id) return dr;
        return null;
    }

    EventType event(String code) {
        for (EventType e : events) if (e.code.equals(code)) return e;
        return null;
    }

    Site site(long id) {
        for (Site s : sites) if (s.id == id) return s;
        return null;
    }

    Category category(long id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    /** The label of an option list's key, e.g. "license-status" "valid" gives "Valid". */
    String label(String type, String key) {
        for (KeyValue kv : options.get(type)) if (kv.key.equals(key)) return kv.value;
        return key;
    }

    /** The vehicle's last point at least `ago` seconds old, or null. */
    Point latest(Vehicle v, long ago) {
        Point last = null;
        for (Point p : v.track) if (p.ago >= ago) last = p;
        return last;
    }

    /** The state at a point: moving, idle, ignitionOff or towing (moving with the ignition off). */
    String statusAt(Point p) {
        if (!p.ignition) return p.speed > 0 ? "towing" : "ignitionOff";
        return p.speed > 0 ? "moving" : "idle";
    }

    /** The vehicle's state `ago` seconds back: offline without a report in offlineAfterSec. */
    String status(Vehicle v, long ago) {
        Point p = latest(v, ago);
        if (p == null || p.ago - ago > offlineAfterSec) return "offline";
        return statusAt(p);
    }

    static double km(Point a, Point b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Distance along the points of the track whose age lies in [minAgo, maxAgo]. */
    static double km(List<Point> track, long minAgo, long maxAgo) {
        double sum = 0;
        Point prev = null;
        for (Point p : track) {
            if (p.ago < minAgo || p.ago > maxAgo) continue;
            if (prev != null) sum += km(prev, p);
            prev = p;
        }
        return sum;
    }

    static boolean inside(Geofence g, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = g.points.size() - 1; i < g.points.size(); j = i++) {
            LatLon a = g.points.get(i), b = g.points.get(j);
            if ((a.lat > lat) != (b.lat > lat) && lon < (b.lon - a.lon) * (lat - a.lat) / (b.lat - a.lat) + a.lon) in = !in;
        }
        return in;
    }

    Geofence geofenceAt(Point p) {
        for (Geofence g : geofences) if (inside(g, p.lat, p.lon)) return g;
        return null;
    }
}
