/*
 * Holds one bus route's number, code, title, end stop and favorite flag. Its stops are kept either
 * as a list or as a comma-joined string of station ids. packStops writes that string from Station
 * objects, and parseStops reads it back into new Station objects that carry only the id.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class BusRoute {

	private String endStop;

	private String number;
	private String code;
	private String title;
	private boolean favorite;

	private List stops;
	private String stopsCsv;


	public String getEndStop() {
		return endStop;
	}

	public String getNumber() {
		return number;
	}

	public List getStops() {
		return stops;
	}

	public String getStopsCsv() {
		return stopsCsv;
	}

	/**
	 * Expects the format packStops writes, with a leading comma: ",a,b" splits into "", "a" and
	 * "b" and yields stations a and b. stopsCsv must not be null.
	 */
	public List parseStops() {
        List output = new ArrayList();

        String [] codes = stopsCsv.split(",");
        // Only a string made of commas alone, such as ",,", splits into zero pieces; an empty
        // string gives one empty piece, and the loop then adds nothing.
        if (codes.length == 0) {
            return output;
        }

        // the first code is skipped
        for (int i = 1; i < codes.length; i++) {
            Station station = new Station();
            station.setStationId(codes[i]);

            output.add(station);
        }

        return output;
    }
	
	public String getTitle() {
		return title;
	}
	
	public String getCode() {
		return code;
	}
	
	public boolean isFavorite() {
		return favorite;
	}


	public void setEndStop(String endStop) {
		this.endStop = endStop;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}

	public void setStops(List stops) {
		this.stops = stops;
	}

	public void setStopsCsv(String csv) {
		this.stopsCsv = csv;
	}

	/**
	 * Each element must be a Station. Every id is preceded by a comma, so stations a and b give
	 * ",a,b" and an empty list gives "".
	 */
	public void packStops(List base) {
		StringBuilder sb = new StringBuilder();
		for (Object obj: base) {
			Station item = (Station) obj;
			sb.append(",");
			sb.append(item.getStationId());
		}

        this.stopsCsv = sb.toString();
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
}
