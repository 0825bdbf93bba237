/*
 * Coordinate contract that GPSUtils reads to build Location objects for distance checks.
 */
package br.com.cyrorel.isullib2.location;

public interface ILocation {
    double getLongitude();

    double getLatitude();
}
