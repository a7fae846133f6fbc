/*
 * Stores saved LAN devices in one SQLite table behind a single shared instance. getDevices turns
 * every row back into a LANDevice, add inserts one and writes the new id and time onto the
 * caller's object, and delete and updateToken change rows by id or tid. Every instance method that
 * touches the database is synchronized, so calls from different threads run one at a time. The
 * column names used in these methods must match the CREATE TABLE statement in DbHelper.onCreate,
 * or getColumnIndexOrThrow throws when reading.
 */
package com.welnonor.smartalarm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnonor.smartalarm.lan.entity.LANDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved ("mine") LAN devices, kept in a local SQLite table.
 */
public class LocalDeviceRepository {

    /**
     * The database file name; DbHelper fixes the schema version at 1.
     */
    private static final String DB_NAME = "lan_devices.db";
    private static final String TABLE = "lan_device";

    /**
     * volatile so the lazy double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile LocalDeviceRepository instance;

    /**
     * Null until the first database call, and rebuilt by db() whenever a call brings a different
     * application context.
     */
    private DbHelper helper;

    public static LocalDeviceRepository getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (LocalDeviceRepository.class) {
                if (instance == null) {
                    instance = new LocalDeviceRepository();
                }
            }
        }
        return instance;
    }

    private synchronized SQLiteDatabase db(Context context) {
        // The application context is compared by identity, so calls from different activities of
        // the same app reuse one helper. SQLiteOpenHelper caches its open database, and on first
        // open it creates the table through onCreate.
        if (helper == null || helper.context != context.getApplicationContext()) {
            helper = new DbHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * All saved devices, oldest first. Empty without a context.
     */
    public synchronized List<LANDevice> getDevices(Context context) {
        List<LANDevice> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        // Null columns and selection return every column of every row, and ordering by the
        // autoincrement id gives insertion order.
        try (Cursor c = db(context).query(TABLE, null, null, null, null, null, "id ASC")) {
            while (c.moveToNext()) {
                LANDevice d = new LANDevice();
                d.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                d.setName(str(c, "name"));
                d.setToken(str(c, "token"));
                d.setMethod(str(c, "method"));
                d.setMac(str(c, "mac"));
                d.setHttpPort(str(c, "http_port"));
                d.setMode(str(c, "mode"));
                d.setAddress(str(c, "address"));
                d.setNetMask(str(c, "netmask"));
                d.setGateway(str(c, "gateway"));
                d.setNameServer(str(c, "nameserver"));
                d.setCos(str(c, "cos"));
                d.setTid(str(c, "tid"));
                d.setBrand(str(c, "brand"));
                d.setModel(str(c, "model"));
                d.setVersion(str(c, "version"));
                d.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Saves the device and sets its new id and creation time.
     */
    public synchronized void add(Context context, LANDevice device) {
        if (context == null || device == null) {
            return;
        }
        // One timestamp is used for both the stored create_time and the value set on the object,
        // so the two always match.
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("name", device.getName());
        v.put("token", device.getToken());
        v.put("method", device.getMethod());
        v.put("mac", device.getMac());
        v.put("http_port", device.getHttpPort());
        v.put("mode", device.getMode());
        v.put("address", device.getAddress());
        v.put("netmask", device.getNetMask());
        v.put("gateway", device.getGateway());
        v.put("nameserver", device.getNameServer());
        v.put("cos", device.getCos());
        v.put("tid", device.getTid());
        v.put("brand", device.getBrand());
        v.put("model", device.getModel());
        v.put("version", device.getVersion());
        v.put("create_time", now);
        // insert returns the new row id, or -1 on failure. Only a positive id is written back, so
        // on failure the object keeps its old id and time.
        long id = db(context).insert(TABLE, null, v);
        if (id > 0) {
            device.setId((int) id);
            device.setCreateTime(now);
        }
    }

    /**
     * Removes the saved device with the same id, or with the same tid when it has no id.
     */
    public synchronized void delete(Context context, LANDevice device) {
        if (context == null || device == null) {
            return;
        }
        // A device from getDevices or add has a positive id. Otherwise a non-null tid removes
        // every row with that tid, which can be more than one because tid is not unique. With
        // neither, nothing is removed.
        if (device.getId() > 0) {
            db(context).delete(TABLE, "id = ?", new String[]{String.valueOf(device.getId())});
        } else if (device.getTid() != null) {
            db(context).delete(TABLE, "tid = ?", new String[]{device.getTid()});
        }
    }

    public synchronized void updateToken(Context context, int id, String token) {
        if (context == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("token", token);
        // An id that matches no row changes nothing, and a null token stores NULL.
        db(context).update(TABLE, v, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the cursor.
     */
    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static class DbHelper extends SQLiteOpenHelper {
        /**
         * Kept so db() can tell whether a later call's application context differs from the one
         * this helper was built with.
         */
        final Context context;

        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops SQLite from reusing ids after deletes, so an old id still held
            // by a LANDevice never matches a newer row.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, token TEXT,"
                    + " method TEXT, mac TEXT, http_port TEXT, mode TEXT, address TEXT, netmask TEXT, gateway TEXT,"
                    + " nameserver TEXT, cos TEXT, tid TEXT, brand TEXT, model TEXT, version TEXT, create_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
