/*
 * Finds the nearest of several ILocation points and tests whether two coordinates lie within a
 * radius. Each point's latitude and longitude are copied into an android Location. The platform's
 * distance calculation, in meters, then does the measuring.
 */
package br.com.cyrorel.isullib2.location;

import android.location.Location;

public class GPSUtils {
    /**
     * Linear scan that returns the item nearest to lRef. Ties keep the earlier item because the
     * comparison is strict, and an empty array returns null.
     */
    public static ILocation findClosest(ILocation lRef,
                                        ILocation[] lstLoc) {
        ILocation retVal = null;
        // This starting value is never compared, because the first item is always taken through
        // the retVal == null test.
        float closestDistance = 0;
        // The provider string only labels the Location; the distance depends only on the latitude
        // and longitude set here.
        Location lReference = new Location("ISulProvider");
        lReference.setLatitude(lRef.getLatitude());
        lReference.setLongitude(lRef.getLongitude());
        for (ILocation item : lstLoc) {
            Location lItem = new Location("ISulProvider");
            lItem.setLatitude(item.getLatitude());
            lItem.setLongitude(item.getLongitude());

            // Calcula a distância entre a localização de referência
            // e a localização atual
            float distance = lReference.distanceTo(lItem);

            // Example: distances of 500, 200 and 200 m select the second item, since the third is
            // not strictly smaller.
            if ((retVal == null) || (distance < closestDistance)) {
                closestDistance = distance;
                retVal = item;
            }
        }

        return retVal;
    }

    /**
     * Same scan and tie rule, but the reference is already a Location, so its coordinates are used
     * as given without copying.
     */
    public static ILocation findClosest(Location lReference,
                                        ILocation[] lstLoc) {
        ILocation retVal = null;
        float closestDistance = 0;

        for (ILocation item : lstLoc) {
            Location lItem = new Location("ISulProvider");
            lItem.setLatitude(item.getLatitude());
            lItem.setLongitude(item.getLongitude());

            // Calcula a distância entre a localização de referência
            // e a localização atual
            float distance = lReference.distanceTo(lItem);

            if ((retVal == null) || (distance < closestDistance)) {
                closestDistance = distance;
                retVal = item;
            }
        }

        return retVal;
    }

    /**
     * Needs the distance in meters to be strictly below meters. A point exactly 100 m away with
     * meters set to 100 is therefore not around.
     */
    public static boolean isAround(double myLatitude, double myLongitude,
                                   double pLatitude, double pLongitude, double meters) {

        float[] distance = new float[1];
        Location.distanceBetween(myLatitude, myLongitude, pLatitude, pLongitude, distance);
        return distance[0] < meters;
    }


}
