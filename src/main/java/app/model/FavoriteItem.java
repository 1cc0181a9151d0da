/*
 * Value object for one favorite entry in one of two shapes. The station shape holds route,
 * direction, stop, title, origin and destination; the stops-code shape holds a comma-separated
 * stop string and a code. The type number tells readers which shape applies. equals and hashCode
 * use all nine fields, treating null as equal only to null, so two entries match only when every
 * field does.
 */
package app.model;

public class FavoriteItem {


	/**
	 * Set by the caller; FavoritesFragment treats 1 and 2 as different kinds and anything else
	 * like 1 on tap.
	 */
	private int type;


	private String routeId;


	private String direction;

	private String stopId;


	private String title;

	private String origin;

	private String destination;

	private String stopsCsv;

	private String code;


	public String getStopsCsv() {
		return stopsCsv;
	}

	public String getCode() {
		return code;
	}




	public String getDestination() {
		return destination;
	}

	public String getRouteId() {
		return routeId;
	}




	public String getOrigin() {
		return origin;
	}

	public String getStopId() {
		return stopId;
	}

	public String getDirection() {
		return direction;
	}





	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares exact classes, so a subclass instance never equals a plain FavoriteItem.
		if (o == null || getClass() != o.getClass()) return false;

		FavoriteItem that = (FavoriteItem) o;

		if (type != that.type) return false;
		if (routeId != null ? !routeId.equals(that.routeId) : that.routeId != null) return false;
		if (direction != null ? !direction.equals(that.direction) : that.direction != null) return false;
		if (stopId != null ? !stopId.equals(that.stopId) : that.stopId != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
		if (destination != null ? !destination.equals(that.destination) : that.destination != null) return false;
		if (stopsCsv != null ? !stopsCsv.equals(that.stopsCsv) : that.stopsCsv != null) return false;
		return code != null ? code.equals(that.code) : that.code == null;

	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Starts from type and folds in each field with multiplier 31, using 0 for null fields; an
		// item from the no-argument constructor, with type 0 and every field null, hashes to 0.
		int result = type;
		result = 31 * result + (routeId != null ? routeId.hashCode() : 0);
		result = 31 * result + (direction != null ? direction.hashCode() : 0);
		result = 31 * result + (stopId != null ? stopId.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (origin != null ? origin.hashCode() : 0);
		result = 31 * result + (destination != null ? destination.hashCode() : 0);
		result = 31 * result + (stopsCsv != null ? stopsCsv.hashCode() : 0);
		result = 31 * result + (code != null ? code.hashCode() : 0);
		return result;
	}

	public void setStopsCsv(String stopsCsv) {
		this.stopsCsv = stopsCsv;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}





	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Leaves type at 0 and every string null until setters run.
	 */
	public FavoriteItem() {
	}

	// station
	public FavoriteItem(int type,
						String routeId,
						String direction,
						String stopId, String title,
						String origin,
						String destination) {
		// Station shape: stopsCsv and code stay null.
		this.type = type;
		this.routeId = routeId;
		this.direction = direction;
		this.stopId = stopId;

		this.title = title;
		this.origin = origin;
		this.destination = destination;
	}

	// NOTE: QR codes
	public FavoriteItem(int type,
						String stopsCsv,
						String code) {
		// Stops-code shape: only type, stopsCsv and code are set, and the route, stop and text
		// fields stay null.
		this.type = type;
		this.stopsCsv = stopsCsv;
		this.code = code;
	}



}
