/*
 * Converts 2D points between WGS 84 latitude/longitude and a Mercator_1SP projected Cartesian
 * plane using GeoTools. The constructor builds the geographic CRS, derives the projected CRS from
 * it, and asks the operation factory for one transform in each direction; both are stored and
 * reused by the two public conversion methods. Each conversion wraps the caller's coordinate in a
 * DirectPosition, transforms it, and returns a new TraNSCoordinate, or null when the transform
 * throws.
 */
package ch.epfl.trans.util.geo;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.geometry.GeneralDirectPosition;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.cs.DefaultCartesianCS;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.operation.DefiningConversion;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.cs.CSFactory;
import org.opengis.referencing.cs.CartesianCS;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.cs.EllipsoidalCS;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.MathTransformFactory;
import org.opengis.referencing.operation.TransformException;

public class WGS84CartesianConverter {

    /**
     * Used three ways: to fetch the projection's default parameters, to name the projected CRS,
     * and to name its defining conversion.
     */
    String classification = "Mercator_1SP";
    /**
     * Passing null hints makes each finder return the library's default factory implementation.
     */
    CRSFactory crsFactory = ReferencingFactoryFinder.getCRSFactory(null);
    CSFactory csFactory = ReferencingFactoryFinder.getCSFactory(null);
    MathTransformFactory mtFactory = ReferencingFactoryFinder.getMathTransformFactory(null);

    /**
     * Set once by the constructor and then only read; both conversion methods depend on these
     * fields.
     */
    MathTransform geo2cartesian;
    MathTransform cartesian2geo;
    
    public WGS84CartesianConverter(){
        try {
            //geographic 2D coordinate system defined by lat/long
            GeographicCRS geo = getWGS84_CRS();
            ProjectedCRS cartesian = getCartesianProjection(geo);
            // The inverse is requested as a separate operation rather than derived from the
            // forward transform.
            geo2cartesian = getTransform(geo, cartesian);
            cartesian2geo = getTransform(cartesian, geo);
          
        } catch (FactoryException ex) {
            // The exception is logged at SEVERE and not rethrown, so construction still returns
            // normally.
            Logger.getLogger(WGS84CartesianConverter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformException ex) {
            Logger.getLogger(WGS84CartesianConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private GeographicCRS getWGS84_CRS() throws FactoryException, TransformException {
        //Create geographic coordinate system
        CoordinateSystemAxis longAxis = DefaultCoordinateSystemAxis.GEODETIC_LONGITUDE;
        CoordinateSystemAxis latAxis = DefaultCoordinateSystemAxis.GEODETIC_LATITUDE;
        // Latitude is passed before longitude, so ordinate 0 of every geographic position handled
        // by the transforms is latitude and ordinate 1 is longitude.
        EllipsoidalCS ellipseCS =
                csFactory.createEllipsoidalCS(
                Collections.singletonMap("name", "Lat/Long"), latAxis, longAxis);
        //Create geographic datum (WGS 84)
        GeodeticDatum datum = DefaultGeodeticDatum.WGS84;
        //construct Source CRS (WGS84)                                 
        return crsFactory.createGeographicCRS(
                Collections.singletonMap("name", "WGS 84"),
                datum, ellipseCS);
    }

    private ProjectedCRS getCartesianProjection(GeographicCRS sourceCRS) throws FactoryException, TransformException {

        // Only the library defaults for this projection method are used; no parameter is
        // overridden here.
        ParameterValueGroup parameters = mtFactory.getDefaultParameters(classification);
        // The projected plane uses generic x/y axes.
        CartesianCS cartCS = DefaultCartesianCS.GENERIC_2D;
        Map properties = Collections.singletonMap("name", classification);
        return crsFactory.createProjectedCRS(properties, sourceCRS,
                new DefiningConversion(classification, parameters), cartCS);
    }

    private MathTransform getTransform(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS) throws FactoryException {
        CoordinateOperationFactory coFactory =
                ReferencingFactoryFinder.getCoordinateOperationFactory(null);
        // The factory chooses the operation between the two CRSs, and only its MathTransform is
        // kept.
        CoordinateOperation op = coFactory.createOperation(sourceCRS, targetCRS);
        return op.getMathTransform();
    }

    public TraNSCoordinate convertWGS84ToCartesian(TraNSCoordinate coordinate){
        // getX becomes ordinate 0 (latitude, per the axis order above) and getY becomes ordinate 1
        // (longitude).
        DirectPosition point = new GeneralDirectPosition(coordinate.getX(), coordinate.getY());
        try {
            // Because the same object is given as the destination, the transform writes its result
            // into point.
            point = geo2cartesian.transform(point, point);
            return new TraNSCoordinate(point.getOrdinate(0),point.getOrdinate(1));
        } catch (MismatchedDimensionException ex) {
            Logger.getLogger(WGS84CartesianConverter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformException ex) {
            Logger.getLogger(WGS84CartesianConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only when the transform threw, so callers receive null instead of an exception.
        return null;
    }

    public TraNSCoordinate convertCartesianToWGS84(TraNSCoordinate coordinate){
        // The input is x/y on the projected plane; the result holds latitude in ordinate 0 and
        // longitude in ordinate 1.
        DirectPosition point = new GeneralDirectPosition(coordinate.getX(), coordinate.getY());
        try {
            point = cartesian2geo.transform(point, point);
            return new TraNSCoordinate(point.getOrdinate(0), point.getOrdinate(1));
        } catch (MismatchedDimensionException ex) {
            Logger.getLogger(WGS84CartesianConverter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformException ex) {
            Logger.getLogger(WGS84CartesianConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
