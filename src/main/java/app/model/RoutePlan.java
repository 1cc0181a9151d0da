/*
 * Describes a planned trip: an ordered list of Stop items built with addItem, start and end given
 * both as Station and as Stop, flags for whether each end is fixed, an optional position and a
 * title. Each field is set and read on its own; nothing here keeps them consistent with each
 * other.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {

	/**
	 * Starts empty; addItem appends in call order, and getItems returns this same list.
	 */
	private List items = new ArrayList();


	private String title;

	private Station startStation;
	private Station endStation;
	private Stop startPoint;
	private Stop endPoint;

	/**
	 * Both flags are false until set.
	 */
	private boolean startFixed;
	private boolean endFixed;

	/**
	 * Boxed, so both stay null until set, and unboxing them before that throws
	 * NullPointerException.
	 */
	private Double latitude;
	private Double longitude;

	public void addItem(Stop stop) {
		this.items.add(stop);
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Stop getEndPoint() {
		return endPoint;
	}

	public Station getStartStation() {
		return startStation;
	}

	public List getItems() {
		return items;
	}

	public Station getEndStation() {
		return endStation;
	}

	public Stop getStartPoint() {
		return startPoint;
	}

	public String getTitle() {
		return title;
	}	

	public boolean isStartFixed() {
		return startFixed;
	}

	public boolean isEndFixed() {
		return endFixed;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setEndPoint(Stop endPoint) {
		this.endPoint = endPoint;
	}

	public void setStartFixed(boolean startFixed) {
		this.startFixed = startFixed;
	}

	public void setStartStation(Station startStation) {
		this.startStation = startStation;
	}

	public void setEndFixed(boolean endFixed) {
		this.endFixed = endFixed;
	}

	public void setEndStation(Station endStation) {
		this.endStation = endStation;
	}

	public void setStartPoint(Stop startPoint) {
		this.startPoint = startPoint;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
