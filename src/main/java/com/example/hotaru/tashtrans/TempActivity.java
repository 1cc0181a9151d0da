/*
 * Loads arrival info for one route and station in the background when the screen opens and appends
 * it to a list view. The worker task reads the location flag and session id from the shared data
 * manager, builds an API client from them, and hands the result back to the main thread, which
 * adds it to the list shared with the adapter.
 */
package com.example.hotaru.tashtrans;

import app.api.BusApi;
import app.api.BusDataManager;
import app.model.ArrivalInfo;
import app.model.RouteAdapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class TempActivity extends AppCompatActivity {

    private List<ArrivalInfo> entries = new ArrayList<ArrivalInfo>();
    private RouteAdapter adapter;
    private BusDataManager repository;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);

        repository = BusDataManager.getInstance(getApplicationContext());

        listView = (ListView) findViewById(R.id.list_view);

        adapter = new RouteAdapter(this, entries);
        listView.setAdapter(adapter);

        // The route is passed first and the station second, as fetchEntries expects.
        new LoadEntriesTask().execute("66", "174");
    }

    private class LoadEntriesTask extends AsyncTask<String, Void, List<ArrivalInfo>> {
        protected List<ArrivalInfo> fetchEntries(String... routeMarks) {
            // Expects at least two values; when none are given, both ids become empty strings.
            String routeId = (routeMarks.length != 0)?routeMarks[0]:"";
            String stationId = (routeMarks.length != 0)?routeMarks[1]:"";
            boolean locationEnabled = repository.isLocationEnabled();
            String sessionId = repository.getSessionId();
            BusApi busApi = new BusApi(sessionId, locationEnabled);
            List<ArrivalInfo> infoList = busApi.fetchNearBuses(routeId, stationId);
            return infoList;
        }

        /**
         * Appends to the entries without clearing them, refreshes the adapter, and scrolls back to
         * the top.
         */
        protected void addEntries(List<ArrivalInfo> infoList) {
           for(ArrivalInfo a : infoList){
               entries.add(a);
           }
            // Notify the adapter that the data has changed
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }

        @Override
        protected List<ArrivalInfo> doInBackground(String[] params) {
            return fetchEntries(params);
        }

        @Override
        protected void onPostExecute(List<ArrivalInfo> result) {
            addEntries(result);
        }
    }
}
