/*
 * Immutable pair of doubles; WGS84CartesianConverterTest puts latitude in x and longitude in y,
 * and gets metres back in the same type.
 */
package ch.epfl.trans.util.geo;

/**
 * A pair of coordinates, geographic or projected.
 */
public class TraNSCoordinate {

    private double x;
    private double y;

    public TraNSCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
