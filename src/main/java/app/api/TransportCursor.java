/*
 * Turns the current row of a database cursor into model objects, with one method per kind of row:
 * favorites, route stops, routes, stops and stops on a route. Each method looks up its columns by
 * name, reads them as strings and copies them into a new model object. The cursor must already be
 * positioned on a row, and none of the methods move it.
 */
package app.api;

import app.model.BusRoute;
import app.model.Stop;
import app.model.StopInfo;
import app.model.Station;

import android.database.Cursor;
import android.database.CursorWrapper;

//Wraps a cursor and maps its current row to the transport model objects,
//reading the values by their column names
public class TransportCursor extends CursorWrapper {

    /**
     * The wrapped cursor keeps its own position, and every read below goes through it.
     */
    public TransportCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the favorite
     */
    public BusRoute getFavorite() {
        // Every column named here must be in the query result, since getColumnIndex gives -1 for a
        // name it cannot find.
        String favoriteName = getString(getColumnIndex("favorite_name"));
        String stationId = getString(getColumnIndex("station_id"));
        String stationName = getString(getColumnIndex("station_name"));
        String routesId = getString(getColumnIndex("routes_id"));
        String favoriteId = getString(getColumnIndex("favorite_id"));
        //Convert to a favorite object
        BusRoute Fav = new BusRoute();
        Fav.setNumber(favoriteName);
        Fav.setEndStop(favoriteId);
        Fav.setTitle(stationId);
        Fav.setCode(stationName);
        Fav.setStopsCsv(routesId);
        return Fav;
    }

    /**
     * Get the bus route stop
     */
    public StopInfo getRouteStop() {
        String fav_route_id = getString(getColumnIndex("route_id"));
        String fav_route_direction = getString(getColumnIndex("route_direction"));
        String fav_station_id = getString(getColumnIndex("station_id"));
        String fav_counter = getString(getColumnIndex("station_counter"));
        //Convert to a route stop object
        StopInfo fav = new StopInfo();
        // route_id is stored as the code, route_direction as the name and station_id as the
        // address.
        fav.setCode(fav_route_id);
        fav.setName(fav_route_direction);
        fav.setAddress(fav_station_id);
        // Integer.valueOf throws NumberFormatException when station_counter is null or not a whole
        // number: "12" gives 12, but "12a" fails.
        fav.setIndex(Integer.valueOf(fav_counter));
        return fav;
    }

    /**
     * Get the bus route
     */
    public Station getRoute() {
        String fav_route_id = getString(getColumnIndex("route_id"));
        String fav_route_name = getString(getColumnIndex("route_name"));
        String fav_route_num = getString(getColumnIndex("route_num"));
        String fav_name_a = getString(getColumnIndex("name_a"));
        String fav_name_b = getString(getColumnIndex("name_b"));
        String fav_route_time = getString(getColumnIndex("route_time"));
        String fav_route_lx = getString(getColumnIndex("route_lx"));
        String fav_route_ly = getString(getColumnIndex("route_ly"));
        String fav_route_type = getString(getColumnIndex("route_type"));
        //Convert to a route object
        Station route = new Station();
        // route_id becomes the station id, route_name the stop code, route_num the region, name_a
        // and name_b the district and city, route_time the next station, and route_lx and route_ly
        // the note and extra.
        route.setStationId(fav_route_id);
        route.setStopCode(fav_route_name);
        route.setRegion(fav_route_num);
        route.setDistrict(fav_name_a);
        route.setCity(fav_name_b);
        route.setNextStation(fav_route_time);
        route.setNote(fav_route_lx);
        route.setExtra(fav_route_ly);
        // route_type must parse as an int; a null or non-numeric value throws
        // NumberFormatException and aborts the whole read.
        route.setCount(Integer.parseInt(fav_route_type));
        return route;
    }

    /**
     * Get the bus stop
     */
    public Stop getStation() {
        String fav_station_id = getString(getColumnIndex("station_id"));
        String fav_station_name = getString(getColumnIndex("station_name"));
        String fav_station_lx = getString(getColumnIndex("station_lx"));
        String fav_station_ly = getString(getColumnIndex("station_ly"));
        //Convert to a BusStop object
        Stop fav = new Stop();
        // station_id is stored as the name and station_name as the line name, and the coordinates
        // stay strings.
        fav.setName(fav_station_id);
        fav.setLineName(fav_station_name);
        fav.setLatitude(fav_station_lx);
        fav.setLongitude(fav_station_ly);
        return fav;
    }

    /**
     * Get the bus stop on a route
     */
    public Stop getStationOnRoute() {
        String fav_station_id = getString(getColumnIndex("station_id"));
        String fav_route_id = getString(getColumnIndex("route_id"));
        String fav_distation = getString(getColumnIndex("distation"));
        String fav_station_name = getString(getColumnIndex("station_name"));
        String fav_station_direction = getString(getColumnIndex("station_direction"));
        String fav_station_lx = getString(getColumnIndex("station_lx"));
        String fav_station_ly = getString(getColumnIndex("station_ly"));
        //Convert to a BusStop object
        Stop fav = new Stop();
        fav.setName(fav_station_id);
        // Fills the same fields as getStation, plus route_id as the stop type, distation as the
        // distance and station_direction as the direction.
        fav.setStopType(fav_route_id);
        fav.setDistance(fav_distation);
        fav.setLineName(fav_station_name);
        fav.setDirection(fav_station_direction);
        fav.setLatitude(fav_station_lx);
        fav.setLongitude(fav_station_ly);
        return fav;
    }
}
