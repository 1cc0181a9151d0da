/*
 * Record of a route's name, code, direction and ids string, all set in the constructor and only
 * read afterwards, since no setters exist.
 */
package app.model;

public class RouteInfo {

	private String ids;

	private String name;
	private String code;
	private String direction;


	public RouteInfo(String name, String code, String direction, String ids) {
		this.name = name;
		this.code = code;
		this.direction = direction;
		this.ids = ids;
	}

	public String getIds() {
		return ids;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getDirection() {
		return direction;
	}
}
