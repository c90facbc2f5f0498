/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09. transform applies the GCJ-02 offset to a
 * WGS-84 point, unless outOfChina places it outside a bounding box, in which case it is returned
 * unchanged. gcj2wgs undoes that offset approximately by running transform on the GCJ-02 input and
 * subtracting the resulting shift. bd_encrypt and bd_decrypt add or remove the BD-09 shift through
 * a polar form of the coordinates.
 */
package com.alnora.scqcs.service;

public class EvilTransform {
    //定义一些常量
    final static double pi = 3.14159265358979324;
    /**
     * a and ee are the ellipsoid's semi-major axis in metres and its eccentricity squared, used to
     * turn the metre offsets into degrees.
     */
    final static double a = 6378245.0;
    final static double ee = 0.00669342162296594323;
    /**
     * Pi scaled by 3000/180, used in the BD-09 formulas.
     */
    final static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    //入参为火星坐标系(GCJ-02)坐标，返回GPS(WGS-84)坐标系坐标
    public static GeoCoordinate gcj2wgs(double mgLat, double mgLon)
    {
        GeoCoordinate mgPos = new GeoCoordinate();

        // Uses the offset at the GCJ-02 point as if it were the offset at the unknown WGS-84
        // point, so the result is a one-step approximation, not an exact inverse.
        GeoCoordinate gJLaLo = transform(mgLat, mgLon);

        double dLat = gJLaLo.getLatitude() - mgLat;
        double dLon = gJLaLo.getLongitude() - mgLon;

        mgPos.setLatitude(mgLat - dLat);
        mgPos.setLongitude(mgLon - dLon);
        return mgPos;
    }

    public static GeoCoordinate transform(double wgLat, double wgLon)
    {
        GeoCoordinate mgPos = new GeoCoordinate();
        if (outOfChina(wgLat, wgLon))
        {
        	mgPos.setLatitude(wgLat);
        	mgPos.setLongitude(wgLon);
            return mgPos;
        }

        // The offset series are evaluated relative to 105°E, 35°N and return metre-scale values.
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);

        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        // Metres become degrees through deg = m·180/(R·π). R is the meridian radius
        // a(1−ee)/(1−ee·sin²φ)^1.5 for latitude, and the parallel radius a/√(1−ee·sin²φ)·cosφ for
        // longitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        mgPos.setLatitude(wgLat + dLat);
        mgPos.setLongitude(wgLon + dLon);

        return mgPos;

    }

    /**
     * Values exactly on the box edges count as inside, so they still get offset.
     */
    public static boolean outOfChina(double lat, double lon)
    {
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }

    public static double transformLat(double x, double y)
    {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y)
    {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Perturbs the radius and angle slightly based on the coordinates, then shifts by 0.0065 in
     * longitude and 0.006 in latitude.
     */
    public static GeoCoordinate bd_encrypt(double gg_lat, double gg_lon)
    {
        GeoCoordinate bd_latlng = new GeoCoordinate();
        double x = gg_lon, y = gg_lat;

        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_latlng.setLongitude(z * Math.cos(theta) + 0.0065);
        bd_latlng.setLatitude(z * Math.sin(theta) + 0.006);
        return bd_latlng;
    }


    public static GeoCoordinate bd_decrypt(double bd_lat, double bd_lon)
    {
        GeoCoordinate gg_latlng = new GeoCoordinate();
        // Removes the fixed shift first, then subtracts perturbations computed from the shifted
        // values, so a round trip through bd_encrypt is approximate.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        gg_latlng.setLongitude(z * Math.cos(theta));
        gg_latlng.setLatitude(z * Math.sin(theta));

        return gg_latlng;

    }
}
