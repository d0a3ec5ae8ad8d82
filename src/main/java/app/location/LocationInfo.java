package app.location;

/**
 * A position and, when the geocoder knows it, its place names (null otherwise).
 */
public class LocationInfo {
    public double longitude;
    public double latitude;
    public String city;
    public String province;
    public String nation;
}
