package cn.bralavia.stepearn.stepcount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.bralavia.stepearn.stepcount.util.Util;

/**
 * One row per day, keyed by the day's midnight (Util.getToday()). Today's row holds the negated
 * first sensor reading of the day, so adding the current reading gives today's steps; a finished
 * day holds its step count. The row keyed -1 keeps the last sensor reading (saveCurrentSteps).
 */
public class Database extends SQLiteOpenHelper {

    private final static String DB_NAME = "steps";
    private final static int DB_VERSION = 1;
    private final static long CURRENT_STEPS_KEY = -1;

    private static Database instance;
    private static int openCounter;

    private Database(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Every call must be paired with close(); the database stays open until the last user closes.
     */
    public static synchronized Database getInstance(final Context c) {
        if (instance == null) {
            instance = new Database(c.getApplicationContext());
        }
        openCounter++;
        return instance;
    }

    @Override
    public synchronized void close() {
        if (--openCounter == 0) {
            super.close();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DB_NAME + " (date INTEGER PRIMARY KEY, steps INTEGER)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores -steps as the day's baseline. The same reading closes the last earlier day: adding it
     * to that day's negated baseline leaves the steps walked on that day.
     */
    public void insertNewDay(long date, int steps) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("UPDATE " + DB_NAME + " SET steps = steps + ? WHERE date = (SELECT MAX(date) FROM " + DB_NAME
                    + " WHERE date > 0 AND date < ?)", new Object[]{steps, date});
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("steps", -steps);
            db.insert(DB_NAME, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the day's stored value, or Integer.MIN_VALUE when the day has no row
     */
    public int getSteps(long date) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT steps FROM " + DB_NAME + " WHERE date = ?",
                new String[]{String.valueOf(date)})) {
            return c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        }
    }

    /**
     * Sum of the finished days before today.
     */
    public int getTotalWithoutToday() {
        return queryInt("SELECT SUM(steps) FROM " + DB_NAME + " WHERE steps > 0 AND date > 0 AND date < ?",
                String.valueOf(Util.getToday()));
    }

    /**
     * Number of days with a row, today included.
     */
    public int getDays() {
        return queryInt("SELECT COUNT(*) FROM " + DB_NAME + " WHERE date > 0");
    }

    public void saveCurrentSteps(int steps) {
        ContentValues values = new ContentValues();
        values.put("date", CURRENT_STEPS_KEY);
        values.put("steps", steps);
        getWritableDatabase().insertWithOnConflict(DB_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the last saved reading, 0 before the first save
     */
    public int getCurrentSteps() {
        int steps = getSteps(CURRENT_STEPS_KEY);
        return steps == Integer.MIN_VALUE ? 0 : steps;
    }

    private int queryInt(String sql, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
