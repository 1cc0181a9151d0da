/*
 * Creates an empty schema in trans.db: routes, stations, a station search table, two favorites
 * tables, and uz-prefixed copies of the route, station and search tables. The helper is at version
 * 1 and onUpgrade does nothing, so these tables are only created when the file is new.
 */
package app.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SchemaDbHelper extends SQLiteOpenHelper {


    public SchemaDbHelper(Context context) {
        // Shares the file name and version 1 with AssetDbHelper. SQLiteOpenHelper runs onCreate
        // only for a database whose stored version is 0, so a file already at version 1 skips
        // these tables.
        super(context, "trans.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns other than _id carry no declared type, so SQLite stores each value with whatever
        // type it is given.
        db.execSQL("create table routes( " +
                "_id integer primary key autoincrement, " +
                "route_id, " +
                "route_name, " +
                "route_num, " +
                "name_a, " +
                "name_b, " +
                "route_lx, " +
                "route_ly, " +
                "route_type, " +
                "route_time)");

        db.execSQL("create table stations( " +
                "_id integer primary key autoincrement, " +
                "station_id, " +
                "route_id, " +
                "distation, " +
                "station_name, " +
                "station_direction, " +
                "station_lx, " +
                "station_ly)");

        db.execSQL("create table bus_station_for_search( " +
                "_id integer primary key autoincrement, " +
                "station_id, " +
                "station_name, " +
                "station_lx, " +
                "station_ly)");

        // favorite rows tie a station to routes_id, while half_favorite rows tie a route and its
        // direction to a station.
        db.execSQL("create table favorite( " +
                "_id integer primary key autoincrement, " +
                "favorite_id, " +
                "favorite_name, " +
                "station_name, " +
                "station_id, " +
                "routes_id)");

        db.execSQL("create table half_favorite( " +
                "_id integer primary key autoincrement, " +
                "route_id, " +
                "route_direction, " +
                "station_id, " +
                "station_counter)");

        // Same columns as routes, stations and bus_station_for_search, kept in separate tables.
        db.execSQL("create table uzroutes( " +
                "_id integer primary key autoincrement, " +
                "route_id, " +
                "route_name, " +
                "route_num, " +
                "name_a, " +
                "name_b, " +
                "route_lx, " +
                "route_ly, " +
                "route_type, " +
                "route_time)");

        db.execSQL("create table uzstations( " +
                "_id integer primary key autoincrement, " +
                "station_id, " +
                "route_id, " +
                "distation, " +
                "station_name, " +
                "station_direction, " +
                "station_lx, " +
                "station_ly)");

        db.execSQL("create table uzbus_station_for_search( " +
                "_id integer primary key autoincrement, " +
                "station_id, " +
                "station_name, " +
                "station_lx, " +
                "station_ly)");
    }



    /**
     * Empty, so raising the version passed to the constructor would change no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //nothing
    }

}
