/*
 * Answers city lookups from a local SQLite table through one process-wide SQLiteOpenHelper. The
 * first constructor call creates that helper. Every query opens the database through it, and the
 * helper runs Helper.onCreate, which builds the table and fills it from the asset, the first time
 * the database file does not exist. Single-city lookups close their cursor at once, while
 * getCities hands its cursor out and records it so that close() on the same instance can release
 * it.
 */
package com.galbevio.icity.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The city database. Its city table is created on first use and filled from the asset city.csv
 * (id, name, pinyin, search key, latitude, longitude). All instances share one connection, which
 * stays open for the life of the process; close() closes the cursors this instance handed out.
 */
public class ExtDatabase {

    private static final String DATABASE_NAME = "ext.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CITY_ASSET = "city.csv";

    private static final String TABLE_CITY = "city";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_SEARCH_KEY = "search_key";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String[] CITY_COLUMNS = {COLUMN_ID, COLUMN_NAME, COLUMN_PINYIN, COLUMN_SEARCH_KEY, COLUMN_LATITUDE, COLUMN_LONGITUDE};

    /**
     * Static and created once under the class lock, so every instance shares the same connection;
     * the application context is passed so the helper never keeps an activity alive.
     */
    private static Helper helper;

    /**
     * Cursors handed out by getCities on this instance, guarded by synchronizing on the list
     * itself; close() releases them and leaves the shared connection open.
     */
    private final List<Cursor> cursors = new ArrayList<>();

    public ExtDatabase(Context context) {
        synchronized (ExtDatabase.class) {
            if (helper == null) {
                helper = new Helper(context.getApplicationContext());
            }
        }
    }

    public GalbevioCity getCity(int id) {
        return queryOneCity(COLUMN_ID + " = ?", String.valueOf(id));
    }

    public GalbevioCity getCity(String cityName) {
        return queryOneCity(COLUMN_NAME + " = ?", cityName);
    }

    /**
     * All cities by search key, then pinyin. The cursor stays open until close().
     */
    public Cursor getCities() {
        // For example, rows with search keys B and A come back A first, and two rows with key A
        // are ordered by pinyin.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_CITY, CITY_COLUMNS, null, null, null, null,
                COLUMN_SEARCH_KEY + ", " + COLUMN_PINYIN);
        synchronized (cursors) {
            cursors.add(cursor);
        }
        return cursor;
    }

    /**
     * The city at the cursor's current row.
     */
    public static GalbevioCity getCityFromCursor(Cursor cursor) {
        GalbevioCity city = new GalbevioCity();
        city.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        city.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        city.setPinyin(cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN)));
        String searchKey = cursor.getString(cursor.getColumnIndex(COLUMN_SEARCH_KEY));
        // Only the first character of the stored key is kept; a null or empty key becomes '#', so
        // every city gets some character.
        city.setSearchKey(searchKey == null || searchKey.isEmpty() ? '#' : searchKey.charAt(0));
        city.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)));
        city.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)));
        return city;
    }

    public void close() {
        synchronized (cursors) {
            for (Cursor cursor : cursors) {
                cursor.close();
            }
            cursors.clear();
        }
    }

    private GalbevioCity queryOneCity(String selection, String arg) {
        // A null bind argument makes the SQLite query throw, so a null name short-circuits to
        // null, the same result as a missing row.
        if (arg == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE_CITY, CITY_COLUMNS, selection, new String[]{arg},
                null, null, null);
        try {
            // Only the first matching row is read, so duplicate names return whichever row SQLite
            // yields first; the finally block closes the cursor on every path.
            return cursor.moveToFirst() ? getCityFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_CITY + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_NAME + " TEXT NOT NULL, "
                    + COLUMN_PINYIN + " TEXT, "
                    + COLUMN_SEARCH_KEY + " TEXT, "
                    + COLUMN_LATITUDE + " REAL, "
                    + COLUMN_LONGITUDE + " REAL)");
            db.execSQL("CREATE INDEX city_name ON " + TABLE_CITY + " (" + COLUMN_NAME + ")");
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_ASSET), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines and lines starting with '#' are skipped, so the asset can carry
                    // comments and a header.
                    if (line.isEmpty() || line.charAt(0) == '#') {
                        continue;
                    }
                    // Fields are split on plain commas with no quoting, so a name containing a
                    // comma shifts the columns. A line with fewer than six fields throws
                    // ArrayIndexOutOfBoundsException, and an unreadable number throws
                    // NumberFormatException; either one ends onCreate.
                    String[] fields = line.split(",");
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ID, Integer.parseInt(fields[0].trim()));
                    values.put(COLUMN_NAME, fields[1].trim());
                    values.put(COLUMN_PINYIN, fields[2].trim());
                    values.put(COLUMN_SEARCH_KEY, fields[3].trim());
                    values.put(COLUMN_LATITUDE, Double.parseDouble(fields[4].trim()));
                    values.put(COLUMN_LONGITUDE, Double.parseDouble(fields[5].trim()));
                    // insert returns -1 instead of throwing on a constraint failure, so a
                    // duplicate id in the asset keeps the first row and drops the later ones.
                    db.insert(TABLE_CITY, null, values);
                }
            } catch (IOException e) {
                Timber.e(e, "can not read " + CITY_ASSET);
                // Rethrown unchecked so that opening the database fails. Because SQLiteOpenHelper
                // runs onCreate inside a transaction, the partly filled table is rolled back and
                // the next open tries again.
                throw new IllegalStateException("city data missing", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating reloads the whole asset; this runs only after
            // DATABASE_VERSION is raised above the version stored in the file.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
            onCreate(db);
        }
    }
}
