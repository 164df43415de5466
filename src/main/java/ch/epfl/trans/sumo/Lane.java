/*
 * Holds a lane's fixed start point and a neighbour list that callers fill in place;
 * VehicleHandlerTest shows that the order of that list decides how routes are rewritten.
 */
package ch.epfl.trans.sumo;

import java.util.Vector;

/**
 * A lane of a road network: where it starts and the ids of its neighbouring edges.
 */
public class Lane {

    private Vector<String> neighbors = new Vector<String>();
    private double x_from;
    private double y_from;

    public Lane(double x_from, double y_from) {
        this.x_from = x_from;
        this.y_from = y_from;
    }

    //the live list, to be filled by the caller
    public Vector<String> getNeighbors() {
        return neighbors;
    }

    public double getX_from() {
        return x_from;
    }

    public double getY_from() {
        return y_from;
    }
}
