/*
 * Robolectric test that builds MapNewActivity after TransitStandIn.setUp and checks that its map
 * draws one circle and one marker for each PlaceCatalog place, in catalog order.
 */
package com.example.hotaru.tashtrans;

import app.api.PlaceCatalog;
import app.api.TransitStandIn;
import app.model.RouteInfo;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MapNewActivityTest {
    @Test
    public void everyPlaceOfTheCatalogGetsItsCircleAndTitle() throws Exception {
        TransitStandIn.setUp();
        MapNewActivity activity = Robolectric.buildActivity(MapNewActivity.class).setup().get();
        GoogleMap map = MapRun.mapOf(activity, R.id.maps_container);
        List places = PlaceCatalog.getPlaces();
        assertEquals(places.size(), map.getCircles().size());
        assertEquals(places.size(), map.getMarkers().size());
        for (int i = 0; i < places.size(); i++) {
            RouteInfo place = (RouteInfo) places.get(i);
            // Matching by index relies on circles and markers being added in the catalog's order;
            // positions must equal exactly (delta 0.0) the place's getName() parsed as latitude
            // and its getCode() parsed as longitude.
            assertEquals(Double.parseDouble(place.getName()), map.getCircles().get(i).getCenter().latitude, 0.0);
            assertEquals(Double.parseDouble(place.getCode()), map.getMarkers().get(i).getPosition().longitude, 0.0);
            assertEquals(place.getDirection(), map.getMarkers().get(i).getTitle());
        }
    }
}
