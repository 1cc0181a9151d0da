/*
 * Computes, for each bus, a distance-based value to a named stop along a route with two
 * directions, then sorts the buses by it. Stops come as two lists, one per direction. A bus uses
 * the first list when its wait flag equals wFlag and the second list otherwise. Each bus gets a
 * status from findStopName and an eta equal to a distance divided by 1000, and the same bus list
 * is sorted in place and returned.
 */
package app.api;

import app.model.ArrivalInfo;
import app.model.Stop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ArrivalCalculator {

    public static List updateArrivalTimes(List listBus, List listBoard, List listReturn, String nameStop, String wFlag) {
        // Any null input except listBus returns a new empty list rather than the bus list.
        if (listBoard == null || listReturn == null || nameStop == null || wFlag == null) return new ArrayList<>();

        Double boardMax = 0d;
        Double returnMax = 0d;
        // Both maxima stay 0 unless each list holds at least two stops; otherwise they take the
        // distance of each list's last stop.
        if (listBoard.size() > 1 && listReturn.size() > 1) {
            boardMax = Double.valueOf(((Stop) listBoard.get(listBoard.size() - 1)).getDistance());
            returnMax = Double.valueOf(((Stop) listReturn.get(listReturn.size() - 1)).getDistance());
        }

        Stop stopBus = null;
        for (Object lb : listBoard) {
            Stop stop = (Stop) lb;
            if (stop.getName().equals(nameStop)) {
                stopBus = stop;
                break;
            }
        }
        if (stopBus == null) {
            for (Object lr : listReturn) {
                Stop stop = (Stop) lr;
                if (stop.getName().equals(nameStop)) {
                    stopBus = stop;
                    break;
                }
            }
        }

        for (Object objBus : listBus) {
            ArrivalInfo bus = (ArrivalInfo) objBus;
            bus.setStatus(bus.getWaitFlag().equals(wFlag) ? findStopName(bus, listBoard) : findStopName(bus, listReturn));
            if (bus.getWaitFlag().equals(wFlag)) {
                // Example: a stop at 1500 and a bus limit of 1200 give 300, so eta is 0.3 and the
                // bus is selected; with limit 1800, boardMax 5000 and returnMax 4800, eta is (5000
                // + 4800 - 1800) / 1000 = 8.0.
                Double difference = Double.valueOf(stopBus.getDistance()) - Double.valueOf(bus.getLimit());
                if (difference < 0) {
                    // Bus has already passed the stop: it has to finish the loop first
                    Double wayDistance = (boardMax + (returnMax - Double.valueOf(bus.getLimit())));
                    bus.setEta(wayDistance / 1000);
                } else {
                    bus.setSelected(true);
                    bus.setEta(difference / 1000);
                }
            } else {
                Double wayDistance = (Double.valueOf(stopBus.getDistance()) + (returnMax - Double.valueOf(bus.getLimit())));
                bus.setEta(wayDistance / 1000);
            }
        }

        // Sorts ascending by eta, so the bus with the smallest value comes first.
        Collections.sort(listBus, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByEta((ArrivalInfo) o1, (ArrivalInfo) o2);
            }

            private int compareByEta(ArrivalInfo alpha, ArrivalInfo beta) {
                return alpha.getEta() > beta.getEta() ? 1 : alpha.getEta() < beta.getEta() ? -1 : 0;
            }
        });
        return listBus;
    }

    public static String findStopName(ArrivalInfo bus, List listStops) {
        for (Object s : listStops) {
            Stop stop = (Stop) s;
            // Returns the line name of the first stop, in list order, whose distance is at or
            // beyond the bus limit; if no stop qualifies, a fixed fallback string is returned.
            if (Double.valueOf(bus.getLimit()) <= Double.valueOf(stop.getDistance())) return stop.getLineName();
        }
        return "Остановка не определена";
    }

}
