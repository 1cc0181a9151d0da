/*
 * Holds a trip's start and end names and its price. price starts at 0.0 rather than null, while
 * the names stay null when the no-argument constructor is used.
 */
package app.model;

public class Trip {
	private Double price = 0.0;

	private String startName;
	private String endName;

	public Trip() {

	}

	public Double getPrice() {
		return price;
	}

	public String getStartName() {
		return startName;
	}

	public String getEndName() {
		return endName;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	/**
	 * Sets only the names; price keeps its 0.0 default.
	 */
	public Trip(String startName, String endName) {
		this.startName = startName;
		this.endName = endName;
	}
}
