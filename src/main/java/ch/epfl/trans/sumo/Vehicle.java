/*
 * Mutable record that VehicleHandler fills while parsing a routes file: an id and type, the
 * route's edges, the id of a shared route it may refer to, and the stop details. The edge list is
 * handed out live, and VehicleHandlerTest expects a second parse to rebuild it rather than append
 * to it. getRouteString turns the list back into the space-separated form of a route element's
 * text.
 */
package ch.epfl.trans.sumo;

import java.util.Vector;

/**
 * A vehicle of a routes file: its route as a list of edge ids and an optional stop.
 */
public class Vehicle {

    private String vehicleId;
    private String type;
    private Vector<String> routes = new Vector<String>();
    private String routeId = "";
    private boolean stop;
    private int duration;
    private String stopLane;
    private double stopPosition;

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setType(String type) {
        this.type = type;
    }

    //the live list of edges
    public Vector<String> getRoutes() {
        return routes;
    }

    public void addRoutes(String edge) {
        // Appends one edge per call, keeping duplicates, so calls must follow route order.
        routes.addElement(edge);
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    //the edges joined by single spaces
    public String getRouteString() {
        // Edges a, b, c give "a b c", the same text a route element holds in the tests.
        return String.join(" ", routes);
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getStopLane() {
        return stopLane;
    }

    public void setStopLane(String stopLane) {
        this.stopLane = stopLane;
    }

    public double getStopPosition() {
        return stopPosition;
    }

    public void setStopPosition(double stopPosition) {
        this.stopPosition = stopPosition;
    }
}
