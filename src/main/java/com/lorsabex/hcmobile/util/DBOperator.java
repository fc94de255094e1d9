/*
 * Holds one SQLiteOpenHelper for the file hcmobile.db at version 1 and converts query rows to
 * JSON. The helper is rebuilt when the running Application object changes. onCreate and onUpgrade
 * do nothing, so a new file starts with no tables and a version bump changes no schema.
 */
package com.lorsabex.hcmobile.util;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.lorsabex.hcmobile.HcmobileApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's SQLite database. Its tables are made by the code that fills them.
 */
public class DBOperator extends SQLiteOpenHelper {

    private static DBOperator instance;

    private final Application application;

    private DBOperator(Application application) {
        super(application, "hcmobile.db", null, 1);
        this.application = application;
    }

    /** The database of the running application. */
    public static synchronized DBOperator getInstance() {
        // A new helper is made when none exists or when HcmobileApp reports a different
        // Application than the one the cached helper was built with. synchronized keeps two
        // threads from making two helpers at once.
        if (instance == null || instance.application != HcmobileApp.getApplication()) {
            instance = new DBOperator(HcmobileApp.getApplication());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The cursor's current row as a JSON object, column by column.
     */
    public static JSONObject CursorToJsonObj(Cursor cursor) throws JSONException {
        // Only the current row is read, so the caller must position the cursor first. A repeated
        // column name overwrites the earlier value, since JSONObject keys are unique.
        JSONObject row = new JSONObject();
        // Each value keeps its SQLite storage type: integers as long, reals as double, blobs as
        // Base64 text without line breaks, NULL as JSONObject.NULL, and text or anything else as a
        // string.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row.put(cursor.getColumnName(i), cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.put(cursor.getColumnName(i), cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    row.put(cursor.getColumnName(i), JSONObject.NULL);
                    break;
                default:
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                    break;
            }
        }
        return row;
    }
}
