/*
 * Holds a colour name and an x, y position fixed at construction; KMLWriterTest passes longitude
 * as x and latitude as y.
 */
package ch.epfl.trans.ns2;

/**
 * A mobile node's colour and position.
 */
public class NSMobilityNode {

    private String color;
    private double x;
    private double y;

    public NSMobilityNode(String color, double x, double y) {
        this.color = color;
        this.x = x;
        this.y = y;
    }

    public String getColor() {
        return color;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
