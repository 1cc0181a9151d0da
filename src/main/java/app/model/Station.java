/*
 * Mutable stop record identified by stationId together with stopCode. It carries location text,
 * next station, direction, counters, an optional alias and a map of routes keyed by name. Equality
 * and hashing use only the two identifying fields, so stations that differ in any other data still
 * count as the same entry in sets and maps.
 */
package app.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Station {

	private String stationId;

	private String stopCode;

	private String direction;

	private String nextStation;

	private String district;

	private String city;
	/**
	 * note and extra start as empty strings rather than null.
	 */
	private String note = "";

	private String region;
	private String label;

	/**
	 * Keyed by Stop name; see addRoute.
	 */
	private Map routes = new HashMap();

	private Map routeCache = new HashMap();

	private List stops;
	private List lines;

	/**
	 * count starts at 0 and position at -1 until set.
	 */
	private int count = 0;
	private String extra = "";
	private int position = -1;



	public void setNote(String note) {
		this.note = note;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setStops(List stops) {
		this.stops = stops;
	}

	public void setLines(List lines) {
		this.lines = lines;
	}

	public void setNextStation(String nextStation) {
		this.nextStation = nextStation;
	}


	public void setCount(int count) {
		this.count = count;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void addRoute(Stop route) {
		// A second route with the same name replaces the first, so the map holds one Stop per
		// name.
		routes.put(route.getName(), route);
	}



	public int getPosition() {
		return this.position;
	}


	/**
	 * Returns null until setAlias runs, and again after clearAlias.
	 */
	public String getAlias() {
		return this.alias;
	}

	public String getStationId() {
		return stationId;
	}

	public String getStopCode() {
		return stopCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Station station = (Station) o;

		// stationId must be set before equals or hashCode is used, or they throw
		// NullPointerException; stopCode may be null and then matches only another null.
		if (!stationId.equals(station.stationId)) return false;
		return stopCode != null ? stopCode.equals(station.stopCode) : station.stopCode == null;

	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal stations give equal hashes.
		int result = stationId.hashCode();
		result = 31 * result + (stopCode != null ? stopCode.hashCode() : 0);
		return result;
	}


	public String getDistrict() {
		return district;
	}


	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	private String alias;


	public String getNote() {
		return note;
	}

	public String getExtra() {
		return extra;
	}

	public List getStops() {
		return stops;
	}

	public List getLines() {
		return lines;
	}


	public Map getRoutes() {
		return routes;
	}

	public String getNextStation() {
		return nextStation;
	}



	public int getCount() {
		return count;
	}

	public String getDirection() {
		return direction;
	}




	/**
	 * false until setVisited is called.
	 */
	private boolean visited;

	public boolean isVisited() {
		return visited;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	public void clearAlias() {
		this.alias = null;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}


	@Override
	public String toString() {
		// Returns stopCode as is, which is null until setStopCode runs.
		return this.stopCode;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public void setStopCode(String stationCode) {
		this.stopCode = stationCode;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setRegion(String region) {
		this.region = region;
	}


}
