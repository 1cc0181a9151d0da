/*
 * Groups a route's title with its platforms, stops, transfers, schedules and notices. All five
 * lists start empty, so their getters return a list rather than null unless a setter replaces one.
 * The getters hand out the stored lists themselves, so changes made through them change this
 * object.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class RouteDetails {

	// данные маршрута
	private String title;

	private List platforms = new ArrayList();

	private List stops = new ArrayList();

	private List transfers = new ArrayList();

	// расписание
	private List schedules = new ArrayList();

	private List notices = new ArrayList();

	public List getNotices() {
		return notices;
	}

	public List getPlatforms() {
		return platforms;
	}

	public String getTitle() {
		return title;
	}

	public List getStops() {
		return stops;
	}

	public List getSchedules() {
		return schedules;
	}

	public List getTransfers() {
		return transfers;
	}


	public void setNotices(List notices) {
		this.notices = notices;
	}

	public void setPlatforms(List platforms) {
		this.platforms = platforms;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setStops(List stops) {
		this.stops = stops;
	}

	public void setSchedules(List schedules) {
		this.schedules = schedules;
	}

	/**
	 * The argument becomes the list that getTransfers returns.
	 */
	public void setTransfers(List transports) {
		this.transfers = transports;
	}
}
