package in.ralmerio.mohit.hindistories.helpers.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database utility functions
 * <p/>
 */
public class DbUtils {

    /**
     * Checks if a row exists in the database table with a given selection.
     * <p/>
     *
     * @param db            the Database object
     * @param table         the Table name
     * @param selection     the selection clause like BaseColumns._ID + " < ? AND " + BaseColumns._ID + " > ?"
     * @param selectionArgs the arguments for the selection clause like {"10", "0"} for the above selection
     * @return {@code true} if row exists in table, {@code false} otherwise
     */
    public static boolean exists(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        // LIMIT 1 applies to the single COUNT row, not the scan, so the count covers every
        // matching row; only whether it is above zero is used. Table and selection are
        // concatenated unescaped, so values must go in selectionArgs.
        long count = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + table + " WHERE " + selection + " LIMIT 1", selectionArgs);
        return count > 0L;
    }

}
