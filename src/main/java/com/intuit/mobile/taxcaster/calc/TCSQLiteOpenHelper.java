/*
 * Keeps field values in one SQLite table keyed by field name and tax year, with each (field,
 * taxyear) pair unique. insertPriorYearValues writes rows for a year the caller passes.
 * updateField, clearData and readValues work only on rows for the year 2014. Every method takes
 * the SQLiteDatabase from the caller rather than opening one itself.
 */
package com.intuit.mobile.taxcaster.calc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores field values per tax year in a local SQLite table.
 */
public class TCSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "database";
    private static final String TABLE_NAME = "taxData";

    private static final String FIELD_COLUMN_NAME = "field";
    private static final String VALUE_COLUMN_NAME = "value";
    private static final String TAX_YEAR_COLUMN_NAME = "taxyear";

    /**
     * These are positions in the projection that readValues asks for (field, then value), not
     * positions in the table.
     */
    private static final int FIELD_COLUMN_INDEX = 0;
    private static final int VALUE_COLUMN_INDEX = 1;

    public TCSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The UNIQUE pair lets updateField's INSERT OR REPLACE overwrite a field's single row for
        // a year instead of adding a second one.
        sqLiteDatabase.execSQL(
                "CREATE TABLE " + TABLE_NAME + " ("
                + FIELD_COLUMN_NAME + " TEXT, "
                + VALUE_COLUMN_NAME + " TEXT, "
                + TAX_YEAR_COLUMN_NAME + " INTEGER, "
                + "UNIQUE (" + FIELD_COLUMN_NAME + ", " + TAX_YEAR_COLUMN_NAME + ")"
                + ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // Do nothing
    }

    /**
     * Uses a plain INSERT, so a field already stored for that year breaks the UNIQUE constraint
     * and execSQL throws. Rows inserted before the failure stay. A null value is stored as the
     * text "null". Numeric text passed as taxYear is kept as an integer through the column's
     * INTEGER affinity.
     */
    public void insertPriorYearValues(SQLiteDatabase sqLiteDatabase, HashMap<FieldId, String> fieldValues, String taxYear) {
        Iterator<Map.Entry<FieldId, String>> iterator = fieldValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FieldId, String> field = iterator.next();
            sqLiteDatabase.execSQL("INSERT INTO " + TABLE_NAME + " VALUES(?, ?, ?);",
                    new Object[]{field.getKey().name(), String.valueOf(field.getValue()), taxYear});
        }
    }

    /**
     * The year is fixed at 2014 in the SQL, so this replaces only current-year rows. A null value
     * is written as the text "null", not as SQL NULL.
     */
    public void updateField(SQLiteDatabase sqLiteDatabase, FieldId fieldId, String fieldValue) {
        sqLiteDatabase.execSQL("INSERT OR REPLACE INTO " + TABLE_NAME + " VALUES(?, ?, 2014);",
                new Object[]{fieldId.name(), String.valueOf(fieldValue)});
    }

    /**
     * Deletes only 2014 rows; prior-year rows stay.
     */
    public void clearData(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + TAX_YEAR_COLUMN_NAME + "=2014;");
    }

    public HashMap<FieldId, String> readValues(SQLiteDatabase sqLiteDatabase) {
        Cursor fieldCursor = sqLiteDatabase.query(TABLE_NAME, new String[]{FIELD_COLUMN_NAME, VALUE_COLUMN_NAME}, TAX_YEAR_COLUMN_NAME + "=2014", null, null, null, null);
        HashMap<FieldId, String> fieldValues = new HashMap<FieldId, String>();
        try {
            fieldCursor.moveToFirst();
            while(!fieldCursor.isAfterLast()) {
                // Rows written by this class hold the text "null" rather than SQL NULL, so this
                // check lets them through.
                if(!fieldCursor.isNull(VALUE_COLUMN_INDEX)){
                    // valueOf throws IllegalArgumentException if a stored name no longer matches
                    // a FieldId constant; the cursor is closed all the same.
                    FieldId fieldId = FieldId.valueOf(fieldCursor.getString(FIELD_COLUMN_INDEX));
                    String fieldValue = fieldCursor.getString(VALUE_COLUMN_INDEX);
                    fieldValues.put(fieldId, fieldValue);
                }
                fieldCursor.moveToNext();
            }
        } finally {
            fieldCursor.close();
        }
        return fieldValues;
    }
}
