/*
 * Model of a stop on a line: a name, a distance along the route kept as a string, coordinates as
 * strings, an attached ArrivalInfo, a list of connections, an index, two flags and a score.
 * Equality and hashing use the name only. Static helpers turn a score into a marker colour and
 * into a short label, and getShortLabel formats the distance with one decimal digit.
 */
package app.model;

import com.example.hotaru.tashtrans.R;

import java.util.ArrayList;
import java.util.List;

public class Stop {

    private String name;
    private String distance;
    private String lineName;
    private String stopType;
    private String direction;
    private ArrivalInfo bus;
    private String latitude;
    private String longitude;
    /**
     * Raw list filled by addConnection. getConnections returns this same list, so changes made
     * through it reach the stop.
     */
    private List connections = new ArrayList();
    private int index;
    private boolean active = false;
    private boolean enabled = false;
    private Double score;


    /**
     * Score bands are: below 2.5 green, from 2.5 to below 8 yellow, 8 and above red. Example: 5.0
     * gives yellow. A null score throws on unboxing, and NaN fails every comparison and gives red.
     */
    public static int getMarkerIcon(Double score) {
        int i = R.drawable.green_circle;
        if (score < 2.5D) {
            i = R.drawable.green_circle;
        } else if (score < 8.0D) {
            i = R.drawable.yellow_circle;
        } else {
            i = R.drawable.red_circle;
        }
        return i;
    }
    /**
     * Maps a score onto a label through ordered upper bounds. These run in 0.3-wide steps up to
     * 3.0, 0.4-wide steps up to 5.0, 0.5-wide steps to 6.0, then mostly 1.0-wide steps, and 22 or
     * above gives "-". Example: 1.0 is not below 0.9 but is below 1.2, so it gives "3", and 6.5
     * gives "18". A null score throws on unboxing.
     */
    public static String getDistanceBucket(Double score) {
        String str;
        if (score < 0.3D) {
            str = "<1";
        } else if (score < 0.6D) {
            str = "1";
        } else if (score < 0.9D) {
            str = "2";
        } else if (score < 1.2D) {
            str = "3";
        } else if (score < 1.5D) {
            str = "4";
        } else if (score < 1.8D) {
            str = "5";
        } else if (score < 2.1D) {
            str = "6";
        } else if (score < 2.4D) {
            str = "7";
        } else if (score < 2.7D) {
            str = "8";
        } else if (score < 3.0D) {
            str = "9";
        } else if (score < 3.4D) {
            str = "10";
        } else if (score < 3.8D) {
            str = "11";
        } else if (score < 4.2D) {
            str = "12";
        } else if (score < 4.6D) {
            str = "13";
        } else if (score < 5.0D) {
            str = "14";
        } else if (score < 5.5D) {
            str = "15";
        } else if (score < 6.0D) {
            str = "16";
        } else if (score < 7.0D) {
            str = "18";
        } else if (score < 8.0D) {
            str = "20";
        } else if (score < 9.0D) {
            str = "24";
        } else if (score < 10.0D) {
            str = "26";
        } else if (score < 11.0D) {
            str = "28";
        } else if (score < 12.0D) {
            str = "30";
        } else if (score < 13.0D) {
            str = "32";
        } else if (score < 14.0D) {
            str = "34";
        } else if (score < 15.0D) {
            str = "36";
        } else if (score < 16.0D) {
            str = "38";
        } else if (score < 17.0D) {
            str = "40";
        } else if (score < 18.0D) {
            str = "42";
        } else if (score < 19.0D) {
            str = "44";
        } else if (score < 20.0D) {
            str = "46";
        } else if (score < 22.0D) {
            str = "48";
        } else {
            str = "-";
        }
        return str;
    }


    public void setLineName(String lineName){
        this.lineName = lineName;
    }

    public void addConnection(Station connection) {
        this.connections.add(connection);
    }
    public void setStopType(String stopType){
        this.stopType = stopType;
    }

    public ArrivalInfo getBus() {
        return this.bus;
    }

    public int getIndex() {
        return this.index;
    }

    public String getDirection() {
        return this.direction;
    }

    /**
     * Returns null when no distance is set. Otherwise the distance is cut at punctuation or
     * whitespace. One piece gets ".0" appended, while more pieces give the first piece, a dot and
     * the first character of the second. Example: "1234.56" gives "1234.5" and "12" gives "12.0".
     * RouteCalculator treats null here as a missing main stop.
     */
    public String getShortLabel() {
        if (distance == null) return null;
        String [] parts = distance.split("[\\p{P} \\t\\n\\r]"); // split by punctuation and whitespace
        if (parts.length == 1) return parts[0] + ".0";
        if (parts.length > 1) return parts[0] + "." + parts[1].toCharArray()[0];
        // Reached only when the split leaves no pieces, which happens for a non-empty distance
        // made solely of separator characters; the text is then returned unchanged.
        return this.distance;
    }


    /**
     * Compares names only, matching hashCode, so stops from different lines with the same name are
     * equal. A stop with a null name throws here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Stop stop = (Stop) o;
        return name.equals(stop.name);
    }

    public String getName() {
        return this.name;
    }

    public Double getScore() {
        return this.score;
    }

    public String getLatitude() {
        return this.latitude;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getLineName(){
        return this.lineName;
    }

    public String getDistance(){
        return this.distance;
    }

    public String getStopType(){
        return this.stopType;
    }

    public List getConnections() {
        return this.connections;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setBus(ArrivalInfo bus) {
        this.bus = bus;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDistance(String distance){
        this.distance = distance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
