/*
 * Looks up the static java.awt.Color field of that name by reflection and writes its components in
 * KML's alpha, blue, green, red order.
 */
package ch.epfl.trans.util;

import java.awt.Color;

/**
 * Translates colour names to KML colours.
 */
public class ColorCode {

    /**
     * Returns the KML colour (aabbggrr hex) of a colour named as a java.awt.Color constant, e.g.
     * "red" gives "ff0000ff". An unknown name gives opaque white.
     */
    public static String getColorCode(String colourName) {
        try {
            // Lowercasing lets "RED" or "Red" find the red field.
            Color color = (Color) Color.class.getField(colourName.toLowerCase()).get(null);
            // Blue is written first and red last, so blue gives "ffff0000", as KMLWriterTest
            // checks.
            return String.format("ff%02x%02x%02x", color.getBlue(), color.getGreen(), color.getRed());
        } catch (Exception e) {
            return "ffffffff";
        }
    }
}
