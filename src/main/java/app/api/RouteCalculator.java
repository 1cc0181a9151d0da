/*
 * Turns a raw list of live buses into a list sorted by a distance-based value relative to a chosen
 * stop. computeArrivals first runs assignDirections, which drops duplicate buses, assigns each to
 * one of two routes through GeoMath and records its position along that route. It then runs
 * computeArrivalTimes, which locates the main stop, stores a value for each bus through setEta and
 * sorts. The first pair of route lists holds Trip points for GeoMath, while the second pair,
 * handed to computeArrivalTimes, holds Stop objects with cumulative distances. removeUnreachable
 * is a separate filter over BusDataManager.isWithinZone.
 */
package app.api;

import app.model.ArrivalInfo;
import app.model.Stop;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RouteCalculator {

                /**
                 * Buses are keyed by getCode, so a later entry with the same code replaces an
                 * earlier one, and the HashMap leaves the output order unspecified. Each bus gets
                 * rank and wait flag 1 for route one or 0 for route two. Its distance along that
                 * route, or -1 when it cannot be measured, is stored as both distance and limit. A
                 * set index overrides the classification with the same mapping
                 * GeoMath.assignDirection uses.
                 */
                public static List assignDirections(List buses, List routeOneStops, List routeTwoStops) {
                    Map<String, ArrivalInfo> uniqueById = new HashMap<>();
                    List<ArrivalInfo> tempBuses = new ArrayList<>();
                    List<ArrivalInfo> result = new ArrayList<>();
                    for (ArrivalInfo bus : ( List<ArrivalInfo>) buses)
                        uniqueById.put(bus.getCode(), bus);
                    tempBuses = new ArrayList<>(uniqueById.values());
                    for (ArrivalInfo bus : tempBuses) {
                        int classif = app.api.GeoMath.assignDirection(bus, routeOneStops, routeTwoStops, true);
                        Double lat = Double.valueOf(bus.getDestination());
                        Double lon = Double.valueOf(bus.getStopName());
                        List<Stop> closestStops = new ArrayList<>();
                        double distance = app.api.GeoMath.distanceAlongPolyline(lat, lon, classif == 0 ? routeTwoStops : routeOneStops);
                        bus.setRank(classif);
                        bus.setWaitFlag(String.valueOf(classif));
                        bus.setDistance(String.valueOf(distance));
                        bus.setLimit(String.valueOf(distance));

                        if (bus.getIndex() != -1) {
                            if (bus.getIndex() == 0) {
                                bus.setRank(1);
                                bus.setWaitFlag("1");
                            } else {
                                bus.setRank(0);
                                bus.setWaitFlag("0");
                            }
                        }

                        // Buses flagged by GeoMath.assignDirection as farther than 500 m from both
                        // routes are left out.
                        if (!bus.getFavorite())
                            result.add(bus);


                    }
                    return result;
                }

                public static List computeArrivalTimes(List buses, String mainStop, List routeOneStops, List routeTwoStops, String dir) {
                    Double totalOneDist = 0.0D;
                    Double totalTwoDist = 0.0D;
                    // Route lengths are the getDistance of each route's last stop. They are read
                    // only when both routes have more than one stop; otherwise both stay 0.
                    if (routeOneStops.size() > 1 && routeTwoStops.size() > 1) {
                        Stop lastStop = (Stop) routeOneStops.get(routeOneStops.size() - 1);
                        totalOneDist = Double.valueOf(lastStop.getDistance());
                        lastStop = (Stop) routeTwoStops.get(routeTwoStops.size() - 1);
                        totalTwoDist = Double.valueOf(lastStop.getDistance());
                    }
                    // The main stop is looked up by name in route one first, then in route two.
                    Stop mainStopInfo = null;
                    for (Stop stop : ( List<Stop>) routeOneStops) {
                        if (stop.getName().equals(mainStop)) {
                            mainStopInfo = stop;
                            break;
                        }
                    }
                    if (mainStopInfo == null) {
                        for (Stop stop : ( List<Stop>) routeTwoStops) {
                            if (stop.getName().equals(mainStop)) {
                                mainStopInfo = stop;
                                break;
                            }
                        }
                    }
                    if (mainStopInfo == null || mainStopInfo.getShortLabel() == null) {
                        Log.d("Bus", "MAINSTATION - NULL!!!");
                        for (ArrivalInfo bus : ( List<ArrivalInfo>) buses)
                            bus.setEta(Double.valueOf(9999.0D));
                    }

                    // A bus whose wait flag equals dir is measured on route one. If the main stop
                    // lies ahead, the value is (stop distance - bus distance) / 1000 and the bus
                    // is marked selected. If the bus has passed the stop, the value is (route one
                    // length + route two length - bus distance) / 1000. A bus in the other
                    // direction gets (stop distance + route two length - bus distance) / 1000.
                    // Example: a stop at 3000 and a bus at 1800 give 1.2; with lengths 10000 and
                    // 9000, a bus at 3500 already past gives 15.5.
                    for (ArrivalInfo bus : ( List<ArrivalInfo>) buses) {
                        bus.setStatus(bus.getWaitFlag().equals(dir) ? app.api.ArrivalCalculator.findStopName(bus, routeOneStops) : app.api.ArrivalCalculator.findStopName(bus, routeTwoStops));
                        if (bus.getWaitFlag().equals(dir)) {
                            Double distMe = Double.valueOf(bus.getLimit());
                            // Without a main stop, a placeholder with distance 9999999 is used, so
                            // buses measured against it get a very large value.
                            if (mainStopInfo == null) {
                                mainStopInfo = new Stop();
                                mainStopInfo.setDistance("9999999");
                            }
                            double distMs = Double.valueOf(mainStopInfo.getDistance()) - distMe.doubleValue();
                            if (distMs < 0.0D) {
                                bus.setEta(Double.valueOf((totalOneDist + (totalTwoDist - distMe)) / 1000.0D));
                            } else {
                                bus.setSelected(true);
                                bus.setEta(Double.valueOf(distMs / 1000.0D));
                            }
                        } else {
                            Double distMe = Double.valueOf(bus.getLimit());
                            if (mainStopInfo == null) {
                                mainStopInfo = new Stop();
                                mainStopInfo.setDistance("9999999");
                            }
                            bus.setEta(Double.valueOf((Double.valueOf(mainStopInfo.getDistance()) + (totalTwoDist - distMe)) / 1000.0D));
                        }
                    }
                    // Sorts the given list in place in ascending order and returns that same list.
                    Collections.sort(buses, new Comparator<ArrivalInfo>() {
                        public int compare(ArrivalInfo one, ArrivalInfo two) {
                            Double valOne = Double.valueOf(one.getEta());
                            Double valTwo = Double.valueOf(two.getEta());
                            if (valOne > valTwo) return 1;
                            if (valOne < valTwo) return -1;
                            return 0;
                        }
                    });
                    return buses;
                }

                public static List computeArrivals(List buses, List routeOneStops, List routeTwoStops, String mainStop, List tripSegsOne, List tripSegsTwo, String dir) {
                    List bs = assignDirections(buses, routeOneStops, routeTwoStops);
                    List bd = computeArrivalTimes(bs, mainStop, tripSegsOne, tripSegsTwo, dir);
                    return bd;
                }

                /**
                 * A null input gives a new empty list. Buses for which BusDataManager.isWithinZone
                 * returns true are dropped, and the rest keep their order.
                 */
                public static List removeUnreachable(List buses) {
                    if (buses == null) return new ArrayList();
                    List<ArrivalInfo> reachable = new ArrayList<>();
                    for (ArrivalInfo bus : ( List<ArrivalInfo>) buses) {
                        if (BusDataManager.isWithinZone(bus.getDestination(), bus.getStopName())) continue;
                        reachable.add(bus);
                    }
                    return reachable;
                }
}
