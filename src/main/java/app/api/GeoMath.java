/*
 * Spherical geometry that matches points, such as bus positions and stop locations, to route
 * polylines. A polyline is a list of Trip objects whose getStartName and getEndName hold latitude
 * and longitude as decimal strings, and each pair of consecutive entries forms a segment.
 * findNearestSegment scans those segments with crossTrackDistance, and distanceAlongPolyline
 * repeats the same scan to place a point along the route. assignDirection compares a bus's
 * distance to two such routes to pick its direction and heading. Distances are metres on a sphere
 * of radius 6372795 m, with coordinates in degrees at the public entry points and radians inside.
 */
package app.api;

import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.Stop;
import app.model.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class GeoMath {

	public static List results = new ArrayList();


  /**
   * Initial great-circle bearing from the first point to the second, in radians between -π and π.
   * All four arguments must already be in radians.
   */
  public static double bearing(Double pos1lat, Double pos1lng, Double pos2lat, Double pos2lng){
	  return Math.atan2(Math.sin(pos2lng - pos1lng) * Math.cos(pos2lat), Math.cos(pos1lat) * Math.sin(pos2lat) - Math.sin(pos1lat) * Math.cos(pos2lat) * Math.cos(pos2lng - pos1lng));
  }

  /**
   * Distance in metres from the point (des) to the segment from beg to end, with all inputs in
   * degrees. If the point's bearing from the start differs from the segment's bearing by more than
   * 90°, it lies behind the start and the straight distance to the start is returned. Otherwise
   * the cross-track distance and the along-track position of its foot are computed, and a foot
   * beyond the segment's length means the end is nearest. Example: a point 200 m from the start at
   * 30° off the segment gives cross-track ≈ 100 m and along-track ≈ 173 m, so a 150 m segment
   * yields the distance to the end instead.
   */
  private static double crossTrackDistance(Double begStLa, Double begStLo, Double endStLa, Double endStLo, Double desLa, Double desLo){

	    Double begLa = Math.toRadians(begStLa);
	    Double endLa = Math.toRadians(endStLa);
	    Double desLaRad = Math.toRadians(desLa);
	    Double begLo = Math.toRadians(begStLo);
	    Double endLo = Math.toRadians(endStLo);
	    Double desLoRad = Math.toRadians(desLo);

        double firstBear = bearing(begLa,begLo,endLa,endLo);
        double secondBear = bearing(begLa,begLo,desLaRad, desLoRad);

        double dist = sphericalDistance(begLa,begLo,desLaRad,desLoRad);

        // IEEEremainder folds the bearing difference into [-π, π], so 350° against 10° counts as
        // 20° rather than 340°.
        if (Math.abs(Math.IEEEremainder(secondBear - firstBear, 2 * Math.PI)) > Math.PI / 2) {
            return dist;
        }

        double distXte = Math.asin(Math.sin(dist / 6372795) * Math.sin(secondBear-firstBear)) * 6372795;
        double distAtd = sphericalDistance(begLa, begLo, endLa, endLo);
        double distAtds = Math.acos(Math.cos(dist / 6372795) / Math.cos(distXte / 6372795)) * 6372795;

        if (distAtds > distAtd) {
            return sphericalDistance(endLa,endLo,desLaRad,desLoRad);
        } else {
            return Math.abs(distXte);
        }

	  
  }
  /**
   * Segment endpoints arrive as decimal strings and are parsed with Double.valueOf, which throws
   * NumberFormatException on text that is not a number.
   */
  public static double distanceBetween(String begLat, String begLng, String endLat, String endLng, Double pointLat, Double pointLng){

	  Double posBegS1 = Double.valueOf(begLat);
	  Double posBegS2 = Double.valueOf(begLng);
		  
	  Double posEndS1 = Double.valueOf(endLat);
	  Double posEndS2 = Double.valueOf(endLng);
   
	  return crossTrackDistance(posBegS1, posBegS2, posEndS1, posEndS2, pointLat, pointLng);
  }

	/**
	 * Spherical law of cosines: radians in, metres out along the sphere of radius 6372795 m.
	 */
	private static double sphericalDistance(Double latOne, Double lonOne, Double latTwo, Double lonTwo) {
        double theta = lonOne - lonTwo;
        double dist = Math.sin(latOne) * Math.sin(latTwo) + Math.cos(latOne) * Math.cos(latTwo) * Math.cos(theta);
        dist = Math.acos(dist);
        dist = dist * 6372795;
        return dist;
    }

  /**
   * Flat approximation of a compass bearing in whole degrees: atan(|dLon/dLat|) gives the angle
   * from the north-south axis, and the signs of the two differences pick the quadrant. Example:
   * dLat 1 and dLon -1 give 45, placed in the north-west quadrant as 360 - 45 = 315. Due north
   * gives 360 rather than 0. With dLat 0 the division gives infinity, so due east gives 90.
   * Identical points give NaN, which intValue turns into 0.
   */
  public static int bearingDegrees(Double firstLat, Double firstLon, Double secondLat, Double secondLon){
	 
	  double dLon = secondLon - firstLon;
      double dPhi = secondLat - firstLat;
	  
	  Double res = Double.valueOf(Math.toDegrees(Math.atan(Math.abs(dLon / dPhi))));
	  
	  if(dPhi > 0 && dLon > 0){
		  res = res;
	  }else if(dPhi <= 0 && dLon > 0){
		  res = 180 - res;
	  }
	  else if(dPhi <= 0 && dLon <= 0){
		  res = 180 + res;
	  }
	  else if(dPhi > 0 && dLon <= 0){
		  res = 360 - res;
	  }
	  return res.intValue();
  }
  
  public static int bearingDegreesFromStrings(String x1, String y1, String x2, String y2){
	  Double AlphaDeg;
	  AlphaDeg = Double.valueOf(bearingDegrees(Double.valueOf(x1),Double.valueOf(y1), Double.valueOf(x2),Double.valueOf(y2))); 
	  return AlphaDeg.intValue();
  }

	/**
	 * Slices the route between two stops. When startStop's name matches any entry of getSchedules
	 * the platforms list is used, otherwise the stops list. If the start lies farther along than
	 * the end, the chosen list is reversed in place before it is walked. Nothing is kept until the
	 * entry matching the start stop's nearest segment start, and collection stops after the entry
	 * matching the end stop's nearest segment start, both included. If the end match is never
	 * seen, collection runs to the end of the list; if the start match is never seen, the result
	 * is empty.
	 */
	public static List tripsBetweenStops(RouteDetails routeDetails, Stop startStop, Stop endStop) {

		List check = new ArrayList();
		List fromTrip = new ArrayList();
		List toTrip = new ArrayList();
		List offset = new ArrayList();

		List<Stop> schedules = routeDetails.getSchedules();

		List currList = null;
		boolean onPlatforms = false;

		for (Stop stop : schedules) {
			if (stop.getName().equals(startStop.getName())) {
				currList = routeDetails.getPlatforms();
				onPlatforms = true;
				break;
			}
		}

		if (!onPlatforms) {
			currList = routeDetails.getStops();
		}

		GeoMath.findNearestSegment(Double.valueOf(startStop.getLatitude()), Double.valueOf(startStop.getLongitude()), currList, fromTrip);

		GeoMath.findNearestSegment(Double.valueOf(endStop.getLatitude()), Double.valueOf(endStop.getLongitude()), currList, toTrip);

		if (fromTrip.isEmpty() || toTrip.isEmpty()) {
			return currList;
		} else {

			double firstDistance = GeoMath.distanceAlongPolyline(
					Double.valueOf(startStop.getLatitude()),
					Double.valueOf(startStop.getLongitude()), currList);
			double secondDist = GeoMath.distanceAlongPolyline(
					Double.valueOf(endStop.getLatitude()),
					Double.valueOf(endStop.getLongitude()), currList);

			if (firstDistance > secondDist) {
				Collections.reverse(currList);
			}

			boolean isFirst = false;

			Iterator trips = currList.iterator();

			while (true) {
				Trip f;
				if (trips.hasNext()) {
					f = (Trip) trips.next();
				} else {
					break;
				}

				if (!isFirst) {
					// Entries are matched on their coordinate strings, so a match needs the same
					// text, not merely equal numbers.
					if (f.getStartName().equals(((Trip) fromTrip.get(0)).getStartName()) && f.getEndName().equals(((Trip) fromTrip.get(0)).getEndName())) {
						offset.add(f);
						isFirst = true;
					}
				} else {
					if (f.getStartName().equals(((Trip) toTrip.get(0)).getStartName()) && f.getEndName().equals(((Trip) toTrip.get(0)).getEndName())) {
						offset.add(f);
						break;
					}else{
						offset.add(f);
					}
				}
			}
		
		return offset; }
	}



	/**
	 * Position of a point along a polyline, where the first two arguments are used as the point's
	 * latitude and longitude. It finds the nearest segment as findNearestSegment does, then
	 * returns that segment start's getPrice plus BusDataManager.distanceBetween from that start to
	 * the point. Returns -1 when the list has fewer than two entries, no segment is within
	 * 10000000 m, or the start's getPrice is null.
	 */
	public static double distanceAlongPolyline(Double startNearestStopDistance, Double finishNearestStopDistance, List offset) {
		Trip old = null;
		double nearDistance = 10000000;
		Trip oldestSegment = null;
		for (Iterator routee = offset.iterator(); routee.hasNext(); ) {
			Trip segment = (Trip) routee.next();

			if (old != null) {
				double distance = GeoMath.distanceBetween(old.getStartName(), old.getEndName(), segment.getStartName(), segment.getEndName(), startNearestStopDistance, finishNearestStopDistance);

				if (distance < nearDistance) {
					nearDistance = distance;
					oldestSegment = old;
				}
			}

			old = segment;
		}

		if (oldestSegment != null && oldestSegment.getPrice() != null) {
			double  busDistance = oldestSegment.getPrice() + BusDataManager.distanceBetween(oldestSegment.getStartName(), oldestSegment.getEndName(), String.valueOf(startNearestStopDistance), String.valueOf(finishNearestStopDistance));
			return busDistance;
		} else {
			return -1;
		}
	}

	/**
	 * Scans consecutive pairs of offset and returns the smallest distance from the point to any
	 * segment, appending that segment's start and end Trip to geoLen. geoLen always grows by two
	 * entries. They are null, and 10000000 is returned, when offset has fewer than two entries or
	 * no segment is closer than that. On ties the earliest segment is kept, because only a
	 * strictly smaller distance replaces the best.
	 */
	public static double findNearestSegment(Double finalNearestStopDistance, Double selected, List offset, List geoLen) {
		List loc = new ArrayList();
		Trip clo = null;
		Trip live = null;
		double nearDistance = 10000000;
		Trip old = null;
		for (Iterator routee = offset.iterator(); routee.hasNext(); ) {
			Trip segment = (Trip) routee.next();

			if (old != null) {
				double distance = GeoMath.distanceBetween(old.getStartName(), old.getEndName(), segment.getStartName(), segment.getEndName(), finalNearestStopDistance, selected);

				if (distance < nearDistance) {
					nearDistance = distance;
					clo = old;
					live = segment;
				}
			}

			old = segment;
		}

		loc.add(clo);
		loc.add(live);

		geoLen.add(loc.get(0));
		geoLen.add(loc.get(1));



		return nearDistance;
	}

	/**
	 * Classifies a bus onto one of two routes, using getDestination and getStopName parsed as its
	 * latitude and longitude. Returns 1 for the first route and 0 for the second, and stores the
	 * heading of the chosen route's nearest segment via setFrequency. A set index forces the
	 * choice (0 gives the first route, any other value the second). Otherwise distances within 10
	 * m are settled by getSequence, and beyond that the nearer route wins. Example: 30 m to route
	 * one and 200 m to route two gives 1 with route one's bearing. Both routes need at least two
	 * points, or the segment entries read below are null.
	 */
	public static int assignDirection(ArrivalInfo arrivalInfo, List firstRoute, List secondRoute, boolean flag) {

		int y;
		int bearing1;
		int bearing2;
		Double finalNearestStopDistance = Double.valueOf(arrivalInfo.getDestination());
		Double selected = Double.valueOf(arrivalInfo.getStopName());
		List firstSegment = new ArrayList();
		List secondSegment = new ArrayList();
		double distance1 = app.api.GeoMath.findNearestSegment(finalNearestStopDistance, selected, firstRoute, firstSegment);
		double distance2 = app.api.GeoMath.findNearestSegment(finalNearestStopDistance, selected, secondRoute, secondSegment);

		// A bus more than 500 m from both routes is marked with setFavorite(true);
		// RouteCalculator.assignDirections leaves such buses out of its result.
		if (distance1 > 500 && distance2 > 500) {
			arrivalInfo.setFavorite(true);
		} else {
			arrivalInfo.setFavorite(false);
		}

		Trip firstStart = (Trip) firstSegment.get(0);
		Trip firstEnd = (Trip) firstSegment.get(1);
		bearing1 = app.api.GeoMath.bearingDegreesFromStrings(firstStart.getStartName(), firstStart.getEndName(), firstEnd.getStartName(), firstEnd.getEndName());
		Trip secondStart = (Trip) secondSegment.get(0);
		Trip secondEnd = (Trip) secondSegment.get(1);
		bearing2 = app.api.GeoMath.bearingDegreesFromStrings(secondStart.getStartName(), secondStart.getEndName(), secondEnd.getStartName(), secondEnd.getEndName());


		if (arrivalInfo.getIndex() != -1) {
			if (arrivalInfo.getIndex() == 0) {
				arrivalInfo.setFrequency(String.valueOf(bearing1));
				y = 1;
			} else {
				arrivalInfo.setFrequency(String.valueOf(bearing2));
				y = 0;
			}
		} else {
			if (Math.abs(distance1 - distance2) < 10) {
				if (arrivalInfo.getSequence() == 0) {
					arrivalInfo.setFrequency(String.valueOf(bearing1));
				} else {
					arrivalInfo.setFrequency(String.valueOf(bearing2));
				}
				System.out.println("BUs - " + arrivalInfo.getNote() + " is now degreee firstapp: " + distance1 + " secondapp: " + distance2);
				if (arrivalInfo.getSequence() == 0) {
					y = 1;
				} else {
					y = 0;
				}
			} else {
				if (distance1 > distance2) {
					y = 0;
					arrivalInfo.setFrequency(String.valueOf(bearing2));
				} else {
					y = 1;
					arrivalInfo.setFrequency(String.valueOf(bearing1));
				}
			}
		}



		return y;
	}

}
