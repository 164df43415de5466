/*
 * Checks that WGS84CartesianConverter turns latitude and longitude into x, y metres, and that
 * converting back returns the input within 1e-9 degrees.
 */
package ch.epfl.trans.util.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WGS84CartesianConverterTest {

    @Test
    public void convertsLatitudeLongitudeToMercatorMetresAndBack() {
        WGS84CartesianConverter converter = new WGS84CartesianConverter();
        TraNSCoordinate metres = converter.convertWGS84ToCartesian(new TraNSCoordinate(46.52, 6.57));
        // 6.57 degrees of longitude on the WGS84 equator
        assertEquals(731369, metres.getX(), 1);
        TraNSCoordinate back = converter.convertCartesianToWGS84(metres);
        assertEquals(46.52, back.getX(), 1e-9);
        assertEquals(6.57, back.getY(), 1e-9);
    }
}
