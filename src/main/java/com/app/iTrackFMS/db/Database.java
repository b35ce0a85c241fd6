/*
 * Manages a local SQLite database that ships prebuilt in the app's assets and stores push
 * notifications in its notification table. createDatabase copies the asset into the app's
 * databases folder once, when no readable database is found there, and every later call works on
 * that copy. Each notification method calls open, runs one statement or query, and then calls
 * close, so the shared handle is live only during that call. createDatabase has to run before the
 * first open: open alone creates an empty file without the table, and checkDatabase would then
 * report that file as present and skip the copy.
 */
package com.app.iTrackFMS.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import com.app.iTrackFMS.model.NotificationBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Database {

    Context context;
    /**
     * Folder of the database file with a trailing slash, so DB_PATH + DB_NAME is the full path
     * used by both the copy and the existence check.
     */
    String DB_PATH;
    String DB_NAME = "saifee_app_db2.sqlite";

    /**
     * Handle set by open and by createDatabase; close acts on whichever handle was stored last.
     */
    SQLiteDatabase sqLiteDatabase;

    /**
     * Only works out the folder path; no file is read or created until createDatabase or open
     * runs.
     */
    public Database(Context context) {
        this.context = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Copies the bundled database in only when checkDatabase finds none. Failures in either step
     * are printed and swallowed, so the caller gets no signal that the copy did not happen.
     */
    public void createDatabase() {
        boolean dbExist = false;
        try {
            dbExist = checkDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!dbExist) {
            try {
                // Opening and then closing first makes the platform create the databases folder,
                // which the FileOutputStream in copyDatabase needs to exist.
                sqLiteDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                sqLiteDatabase.close();
                copyDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the asset with the same name over the file just created, in 1024-byte chunks. The
     * loop ends when read returns 0 or -1, and an IOException goes straight back to
     * createDatabase.
     */
    private void copyDatabase() throws IOException {
        InputStream inputStream = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;

        while ((length = inputStream.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        inputStream.close();
    }

    /**
     * Treats the database as present when the file opens read-only. A missing or unreadable file
     * makes openDatabase throw, which leaves checkDB null and gives false. NO_LOCALIZED_COLLATORS
     * opens it without setting up localized collation.
     */
    private boolean checkDatabase() {
        String dbPath = DB_PATH + DB_NAME;
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {}
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Opens the file by name and creates it empty if it does not exist yet.
     */
    public void open() {
        sqLiteDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public void close() {
        sqLiteDatabase.close();
    }


    // notifications
    public long insertNotification(NotificationBean notificationBean) {
        // Returns the new row id, or -1 when insert reports a failure or an SQLiteException is
        // caught. The caught case also shows a short toast. isread is stored exactly as the bean
        // holds it, and the bean's id is not written.
        long rowId = -1;
        try {
            open();
            ContentValues cv = new ContentValues();
            cv.put("title", notificationBean.title);
            cv.put("body", notificationBean.body);
            cv.put("command", notificationBean.command);
            cv.put("geofence", notificationBean.geofence);
            cv.put("username", notificationBean.username);
            cv.put("isread", notificationBean.isread);
            rowId = sqLiteDatabase.insert("notification", null, cv);
            close();
        } catch (SQLiteException e) {
            Toast.makeText(context, "Database exception", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        System.out.println("-- Record inserted rowId : " + rowId);
        return rowId;
    }

    /**
     * Reads every row newest first, by descending id, and maps each column by name onto a
     * NotificationBean. Returns null rather than an empty list when the table has no rows, so
     * callers must check for null.
     */
    public ArrayList<NotificationBean> getAllNotifications() {

        open();
        ArrayList<NotificationBean> notificationBeanArrayList = new ArrayList<>();

        System.out.println("--query in getAllNotifications : select * from notification ORDER BY id DESC");

        Cursor cursor = sqLiteDatabase.rawQuery("select * from notification ORDER BY id DESC", null);
        // moveToFirst is false for an empty result, which selects the null branch below.
        if (cursor.moveToFirst()){
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String command = cursor.getString(cursor.getColumnIndex("command"));
                String geofence = cursor.getString(cursor.getColumnIndex("geofence"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                int isread = cursor.getInt(cursor.getColumnIndex("isread"));

                notificationBeanArrayList.add(new NotificationBean(id, title, body, command, geofence, username, isread));

            } while (cursor.moveToNext());

            cursor.close();
            close();
            return notificationBeanArrayList;
        }
        else {
            cursor.close();
            close();
            return null;
        }
    }

    /**
     * Deletes the row whose id matches. An id with no matching row deletes nothing and raises no
     * error.
     */
    public void deleteNotification(int id) {
        open();
        String query = "";

        if (id != 0) {
            query = "delete from notification where id = " + id;
        } else {
            query = "delete from notification where id = " + id;
        }

        sqLiteDatabase.execSQL(query);
        close();
    }

    /**
     * An empty command clears the whole table, and any other value deletes only the rows whose
     * command column equals it exactly. A null command throws on isEmpty before any delete runs.
     */
    public void deleteNotificationsByGroup(String command) {
        open();

        if (command.isEmpty()) {
            sqLiteDatabase.execSQL("delete from notification");
        } else {
            // the command comes from push data, so it is bound rather than concatenated
            sqLiteDatabase.execSQL("delete from notification where command = ?", new Object[]{command});
        }

        close();
    }

    /**
     * Marks one notification as read by setting isread to 1 for the bean's id and ignores the
     * bean's other fields. For id 7 the clause is id='7'.
     */
    public void updateNotif(NotificationBean notificationBean) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("isread", 1);

        String clause = "id=" + "'" + notificationBean.id + "'";
        long rowsAffected;

        try {
            // update returns how many rows changed, which is 0 when no row has that id. Exceptions
            // are printed, and the handle is still closed afterwards.
            rowsAffected = sqLiteDatabase.update("notification", cv, clause, null);
            System.out.println("-- rows updated: " + rowsAffected);
        } catch (Exception e) {
            e.printStackTrace();
        }

        close();
    }
}
