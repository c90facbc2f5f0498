/*
 * Named integer constants 0 through 13, each distinct and consecutive, so code can refer to an
 * object type code by name instead of a bare number.
 */
package com.alnora.scqcs.total.model;

/**
 * Holds only static constants and no instance state.
 */
public class ObjectTypeIdList {
    public static final int City = 0;
    public static final int CityPOI = 1;
    public static final int Scene = 2;
    public static final int Spot = 3;
    public static final int TravelNote = 4;
    public static final int SceneRecommendRoute = 5;
    public static final int Digest = 6;
    public static final int CityRoute = 7;
    public static final int CityRouteDay = 8;
    public static final int SpotReference = 9;
    public static final int WebAddressQuoteCategory = 10;
    public static final int DomesticTourRoute = 11;
    public static final int ForeignTourRoute = 12;
    public static final int RoutePlay = 13;
}
