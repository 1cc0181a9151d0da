/*
 * Displays a route's stations for one direction, hosting RouteStationsFragment under a title.
 * Route id, direction, route name and both end-station names come from the launching intent on a
 * fresh start, or from the saved bundle after recreation. They are kept in fields that drive
 * fragment creation, the menu actions and state saving. The fragment calls back through
 * onFavoritesLoaded to replace the title. A menu action relaunches this activity for the reverse
 * trip, and another opens the map for the route.
 */
package com.example.hotaru.tashtrans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class RouteStationsActivity extends AppCompatActivity implements RouteStationsFragment.OnFavoritesLoadedListener {

    private String routeId;
    private int routeDirection;
    private String routeName, nameA, nameB;
    /**
     * Stays -1 unless a "position" extra or saved value supplies one; createFragment treats any
     * negative value as no starting position.
     */
    private int position = -1;

    private TextView titleView;

    /**
     * The extra keys must match those read in onCreate. No "position" is put, so the fragment is
     * built without one.
     */
    public static Intent buildIntent(Context c, String id, int direction, String title, String a, String b) {
        Intent i = new Intent(c, RouteStationsActivity.class);
        i.putExtra("route_id", id);
        i.putExtra("route_direction", direction);
        i.putExtra("name_a", a);
        i.putExtra("route_name", title);
        i.putExtra("name_b", b);
        return i;
    }

    /**
     * Same extras as buildIntent plus "position", so onCreate picks the positioned fragment
     * factory.
     */
    public static Intent buildIntentWithPosition(Context c, String id, int direction, String title, String a, String b, int pos) {
        Intent i = new Intent(c, RouteStationsActivity.class);
        i.putExtra("route_id", id);
        i.putExtra("route_direction", direction);
        i.putExtra("name_a", a);
        i.putExtra("route_name", title);
        i.putExtra("name_b", b);
        i.putExtra("position", pos);
        return i;
    }

    /**
     * A position of 3 goes to newInstanceWithPosition, while -1 goes to newInstance. nameB is not
     * passed in either case.
     */
    protected Fragment createFragment() {
        if (position >= 0)
            return RouteStationsFragment.newInstanceWithPosition(routeId, routeDirection, routeName, nameA, position);

        return RouteStationsFragment.newInstance(routeId, routeDirection, routeName, nameA);
    }

    /**
     * Reads the start name from the launching intent, not from the restored fields. The result is
     * the near_you string followed by that name in quotes.
     */
    protected String buildTitle() {
        String title = (String)this.getIntent().getSerializableExtra("route_name");
        String from = (String)this.getIntent().getSerializableExtra("name_a");

        return getResources().getString(R.string.near_you) + "\"" + from + "\"";

    }

    @Override
    public void onFavoritesLoaded() {
        // Overwrites the near-you title set in onCreate with the fixed activity title once the
        // fragment reports favorites loaded.
        titleView.setText(getResources().getString(R.string.title_activity_route_stations));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            routeId = savedInstanceState.getString("route_id");
            routeDirection = savedInstanceState.getInt("route_direction");
            routeName = savedInstanceState.getString("route_name");
            nameA = savedInstanceState.getString("name_a");
            nameB = savedInstanceState.getString("name_b");
            if (savedInstanceState.containsKey("position")) {
                position = savedInstanceState.getInt("position");
            }
        } else {
            routeId = (String) getIntent().getSerializableExtra("route_id");
            // The cast unboxes, so this launch requires a "route_direction" extra stored as an
            // Integer.
            routeDirection = (Integer) getIntent().getSerializableExtra("route_direction");
            routeName = (String) getIntent().getSerializableExtra("route_name");
            nameA = (String) getIntent().getSerializableExtra("name_a");
            nameB = (String) getIntent().getSerializableExtra("name_b");
            if (getIntent().hasExtra("position")) {
                position = getIntent().getIntExtra("position", -1);
            }
        }
        // Must run before findViewById, which searches this layout.
        setContentView(R.layout.activity_route_stations);


        titleView = findViewById(R.id.title);
        titleView.setText(buildTitle());

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment; adding only
        // when none exists avoids stacking a second copy.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if(fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // For route name "12" and start "X", the action bar title becomes the numero sign, "12",
        // then -> "X".
        String line1 = "\u2116 " + (String)this.getIntent().getSerializableExtra("route_name");
        String from = (String)this.getIntent().getSerializableExtra("name_a");
        String line2 = " -> \"" + from + "\"";
        String name = line1 + line2;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name );
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Reopen the route in the opposite direction, with the end stations swapped
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
            // 0 becomes 1, and any other value becomes 0.
            int oppositeDirection = this.routeDirection == 0 ? 1 : 0;
            // The ends are passed swapped (nameB as the new start). No position is passed, so the
            // new screen starts without one.
            Intent intent = RouteStationsActivity.buildIntent(getApplicationContext(), this.routeId, oppositeDirection, this.routeName, this.nameB, this.nameA);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_map) {
            // Opens the map for this route, passing fixed literal values alongside the route id.
            Intent intent = MapMainActivity.createIntent(this, this.routeId, "1", "0", "1", "41.3079427777103", "69.27025258541107");
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves under the same keys that onCreate reads when the bundle is non-null.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("route_id", this.routeId);
        savedInstanceState.putInt("route_direction", this.routeDirection);
        savedInstanceState.putString("route_name", this.routeName);
        savedInstanceState.putString("name_a", this.nameA);
        savedInstanceState.putString("name_b", this.nameB);
    }
}
