/*
 * Installs a prebuilt SQLite database shipped in the app's assets as the app's local database, and
 * can rebuild it while keeping the user's saved routes and stops. prepareDatabase checks for the
 * file by opening it read-only. When that fails, it lets the helper create the database file and
 * then overwrites it byte for byte from the asset. resetData works through BusDataManager: it
 * reads both favorite lists, closes the manager, deletes the database, reopens it and writes the
 * favorites back. exportToDownloads writes a copy of the installed database into the shared
 * Download folder.
 */
package app.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import app.model.BusRoute;
import app.model.StopInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AssetDbHelper extends SQLiteOpenHelper {

	private static String databaseFileName = "trans.db";
	private static String databaseDirectory =  "/data/data/com.km.trans/databases/";
	private final Context context;

	private SQLiteDatabase database;

	public AssetDbHelper(Context context) {
		// Version 1 with an empty onCreate and onUpgrade: the helper never builds or migrates
		// tables, so all content comes from the asset copy.
		super(context, databaseFileName, null, 1);
		this.context = context;
	}

	/**
	 * Streams the installed database file, not the asset, into a fixed file in the shared Download
	 * folder in 1024-byte chunks. An IOException is printed to standard output and swallowed.
	 */
	public void exportToDownloads() {
		try {
			InputStream inputStream;
			inputStream = context.getAssets().open(databaseFileName);
			String outPath = "";

			if (Build.VERSION.SDK_INT > 27) {
				outPath = context.getDatabasePath(databaseFileName).getPath();
			} else {
				outPath = context.getDatabasePath(databaseFileName).getPath();
			}
            InputStream asdd;

				asdd = new FileInputStream(outPath);

            OutputStream outputStream = new FileOutputStream("/storage/self/primary/Download/ld.db");

            byte[] mBuffer = new byte[1024];
			int mLength;
			while ((mLength = asdd.read(mBuffer))>0){
				outputStream.write(mBuffer, 0, mLength);
			}
			outputStream.flush();

			outputStream.close();
            inputStream.close();
            asdd.close();

		} catch (IOException e) {
			System.out.println(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Closes the separately held handle, when one is set, before SQLiteOpenHelper closes its own
	 * connection.
	 */
	@Override
	public synchronized void close() {

	    if (database != null) {
            database.close();
        }

	    super.close();

	}

	/**
	 * On SDK levels above BusDataManager.sdkThreshold the path is built under the files directory;
	 * otherwise it is the standard database path. Returns an open read-only database, or null when
	 * opening throws SQLiteException (for example when the file is missing). The caller must close
	 * it.
	 */
	private SQLiteDatabase database(){
        String dbFullPath;

        if (Build.VERSION.SDK_INT > BusDataManager.sdkThreshold) {
            dbFullPath = context.getFilesDir().getPath() + "/databases/" + databaseFileName;
        } else {
            dbFullPath = context.getDatabasePath(databaseFileName).getPath();
        }

        try {
			SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(dbFullPath, null,
					SQLiteDatabase.OPEN_READONLY);

			return checkDB;
		} catch (SQLiteException ignored) {}

		return null;
    }

	/**
	 * The probe handle is closed at once, so only the outcome of the open attempt is kept.
	 */
	private boolean databaseExists(){

	    SQLiteDatabase checkDB = database();

        if (checkDB != null) {
            checkDB.close();
        }

		return checkDB != null;
	}

    public void prepareDatabase() {
		if (databaseExists()) {
            System.out.println("exist");
        } else {
            // getReadableDatabase makes the helper create the database file at the database path,
            // so the asset copy below overwrites an existing file.
            SQLiteDatabase readableDatabase = this.getReadableDatabase();
            if (Build.VERSION.SDK_INT > 26) {
                readableDatabase.disableWriteAheadLogging();
            }

			try {
				copyFromAssets();
			} catch (IOException e) {
				// A failed copy becomes an unchecked Error, so the caller stops instead of
				// continuing with the empty database just created.
				throw new Error("Error copying database");
			}
        }
    }

	/**
	 * Order matters here. Favorites are read before the file is deleted, and the manager is closed
	 * first so no connection of its own is open on the file. deleteDatabase's result is only
	 * logged: the favorites are written back after reopenDatabase whether or not deletion
	 * succeeded.
	 */
	public void resetData() {
        Log.i("BusService", "athis1");
        BusDataManager dataManager = BusDataManager.createInstance(context);
        Log.i("BusService", "athis2");

		List<BusRoute> routes = dataManager.loadFavorites();
        List<StopInfo> stops = dataManager.loadHalfFavorites();
        Log.i("BusService", "athis3");



		dataManager.close();

        boolean isDel = context.deleteDatabase(databaseFileName);
        Log.i("BusService", "athis4");
        Log.i("BusService", "is del - " + isDel);


		dataManager.reopenDatabase();

        for (BusRoute route : routes) {
            dataManager.addFavorite(route);
        }

        for (StopInfo stop : stops) {
            dataManager.addHalfFavorite(stop);
        }
	}

	private void copyFromAssets() throws IOException {
		InputStream mInput = context.getAssets().open(databaseFileName);
        String outPath = "";


		if (Build.VERSION.SDK_INT > 27) {
			context.getFilesDir().getPath();
			outPath = context.getDatabasePath(databaseFileName).getPath();

            // On SDK levels above 27 the -shm and -wal files beside the target are removed, so
            // journal files of the previous database are not left next to the new copy.
            final File shm = new File(outPath + "-shm");
            final File wal = new File(outPath + "-wal");

            if (shm.exists()) shm.delete();
            if (wal.exists()) wal.delete();
		} else {
			outPath = context.getDatabasePath(databaseFileName).getPath();
		}

		// FileOutputStream truncates any existing file before the asset bytes are written.
		OutputStream outputStream = new FileOutputStream(outPath);

		byte[] mBuffer = new byte[1024];
		int mLength;
		while ((mLength = mInput.read(mBuffer))>0){
			outputStream.write(mBuffer, 0, mLength);
		}

		outputStream.flush();
		outputStream.close();
		mInput.close();
	}

}
