/*
 * Builds FavoriteListActivity over two favourites at station 176 and checks the title, a row's
 * subtitle, and that a click opens FavoriteViewActivity with that favourite's id and name. It then
 * checks that a long click followed by the dialog's positive button deletes the favourite from
 * both the store and the list.
 */
package com.example.hotaru.tashtrans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.api.BusDataManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// FavoriteListActivity with FavoriteListFragment (also the favourites tab): list, open and delete favourites.
@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {
    @Test
    public void listsOpensAndDeletesFavourites() throws Exception {
        // Called here rather than in a Before method; it must come before addFavorite so the
        // favourites go into this test's store.
        StationScreens.setUp();
        StationScreens.addFavorite("Дом", "176", ",66");
        StationScreens.addFavorite("Работа", "176", ",66");
        FavoriteListActivity activity = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        assertEquals(activity.getString(R.string.fav_list_title), activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.list);
        // Row 1 is the second favourite added; its subtitle is the station name.
        assertEquals("Алайский базар", ((TextView) list.getChildAt(1).findViewById(R.id.subtitle)).getText().toString());

        list.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("favorite_id"));
        assertEquals("Работа", open.getStringExtra("favorite_name"));

        // A long click on row 0, the first favourite added, opens the confirmation dialog.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete and the reload of the list finish before the store and the rows are
        // read.
        StationScreens.settle();
        assertEquals(1, BusDataManager.getInstance(activity).loadFavorites().size());
        assertEquals(java.util.Arrays.asList("Работа"), StationScreens.column(list, R.id.title));
    }
}
