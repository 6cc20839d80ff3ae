/*
 * Stores and reads story passages in a SQLite table through one shared instance, and searches them
 * through an FTS4 index on API 21 and up. Each instance method that opens a connection first locks
 * the single helper object, so calls from different threads run one after another, and most of
 * them close the database before returning. The static helpers writeStory, queryBookmarks and
 * queryStoryByIdentifier take the database and a close flag from the caller, so the schema upgrade
 * can use them on a connection it must keep open. Exceptions are reported to Crashlytics and
 * turned into null, empty or zero results.
 */
package in.ralmerio.mohit.hindistories.e;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.h.Story;
import in.ralmerio.mohit.hindistories.util.AppContext;
import in.ralmerio.mohit.hindistories.helpers.db.DbUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqliteStoryDataSource implements StoryDataSource {
    /**
     * Holder class is loaded only on the first getInstance call, so JVM class initialization
     * builds the single instance lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final SqliteStoryDataSource INSTANCE = new SqliteStoryDataSource();
    }

    /**
     * Opens the database and is also the lock object for every instance method that touches it.
     */
    private final StoryDbHelper dbHelper;

    private SqliteStoryDataSource() {
        this.dbHelper = new StoryDbHelper(AppContext.getAppContext());
    }

    /**
     * The holder already makes creation thread-safe, so the synchronized keyword only adds a class
     * lock on each call.
     */
    public static synchronized SqliteStoryDataSource getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Passage saveStory(Passage story) {
        // Null input returns null without touching the database; otherwise the same object comes
        // back whether or not the write succeeded, because errors are only recorded.
        if (story == null) {
            return null;
        }
        // Locking dbHelper keeps this write from overlapping another instance method's use of the
        // shared helper.
        synchronized (dbHelper) {
            try {
                // writeStory only updates a row that already has this identifier, so a passage not
                // yet in the table is not added by this call.
                writeStory(story, dbHelper.getWritableDatabase(), true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return story;
    }

    @Override
    public Passage findStory(String identifier) {
        Passage story = null;
        synchronized (dbHelper) {
            try {
                // Yields null when no row matches or the query throws; closeDb true closes the
                // connection after the lookup.
                story = queryStoryByIdentifier(identifier, dbHelper.getReadableDatabase(), true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return story;
    }

    @Override
    public ArrayList<Passage> getStoriesByChapter(String chapter, boolean sortAlphabetically) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            ArrayList<Passage> stories = new ArrayList<>();
            try {
                db = dbHelper.getReadableDatabase();
                // The chapter is inlined as a quoted SQL literal, e.g. Tom's becomes 'Tom''s';
                // with sortAlphabetically set, rows are ordered by title ignoring case, otherwise
                // in the table's default order.
                cursor = db.query(StoryDbHelper.PASSAGES_TABLE, null, StoryDbHelper.PASSAGE_CHAPTER_COLUMN + "=" + DatabaseUtils.sqlEscapeString(chapter), null, null, null, sortAlphabetically ? StoryDbHelper.PASSAGE_TITLE_COLUMN + " COLLATE NOCASE;" : null);
                // moveToFirst returns false when there are no rows, leaving the list empty.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        stories.add(cursorToStory(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            // Returned after the finally block, so a failure partway through yields the passages
            // read up to that point.
            return stories;
        }
    }

    @Override
    public void saveAll(List<Passage> stories, SQLiteDatabase db, boolean closeDb) {
        // Read once here so the same API check guards the index rebuild in the finally block.
        int buildVersion = Build.VERSION.SDK_INT;
        // Null or empty input returns before any transaction starts, so no rebuild runs and the
        // connection is not closed even if closeDb is true.
        if (stories == null || stories.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            for (Passage story : stories) {
                // Each passage is matched by identifier through a bound argument, and
                // DbUtils.exists decides between update and insert.
                String[] selectArgs = new String[]{story.getId()};
                String selectClause = StoryDbHelper.PASSAGE_ID_COLUMN + "=?";
                if (DbUtils.exists(db, StoryDbHelper.PASSAGES_TABLE, selectClause, selectArgs)) {
                    db.update(StoryDbHelper.PASSAGES_TABLE, toContentValues(story), selectClause, selectArgs);
                } else {
                    db.insert(StoryDbHelper.PASSAGES_TABLE, null, toContentValues(story));
                }
            }
            // Without this mark endTransaction rolls back every row written in the loop, which is
            // what happens when any row throws.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
                if (buildVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // The FTS4 table is declared with content= pointing at the passages table, so
                    // it does not follow edits by itself; the 'rebuild' command re-reads every row
                    // to refresh the index, and it only runs on API 21 and up, where onCreate made
                    // that table.
                    db.execSQL("INSERT INTO " + StoryDbHelper.FULL_TEXT_PASSAGES_TABLE + "(" + StoryDbHelper.FULL_TEXT_PASSAGES_TABLE + ") VALUES('rebuild')");
                }
                // closeDb false leaves the caller's connection open for further work.
                if (closeDb) {
                    db.close();
                }
            }
        }
    }

    /**
     * Column mapping: chapter gets getChapter, title gets getTitle, bookmark gets getSequence and
     * read gets getRead; cursorToStory reads them back in the same column order, so a change to
     * one side must follow the other.
     */
    private static ContentValues toContentValues(Passage story) {
        ContentValues values = new ContentValues();
        // The identifier is written too: on insert it becomes the primary key, and on update it
        // matches the value already in the row.
        values.put(StoryDbHelper.PASSAGE_ID_COLUMN, story.getId());
        values.put(StoryDbHelper.PASSAGE_CHAPTER_COLUMN, story.getChapter());
        values.put(StoryDbHelper.PASSAGE_TITLE_COLUMN, story.getTitle());
        values.put(StoryDbHelper.PASSAGE_TEXT_COLUMN, story.getText());


        values.put(StoryDbHelper.PASSAGE_BOOKMARK_COLUMN, story.getSequence());
        values.put(StoryDbHelper.PASSAGE_READ_COLUMN, story.getRead());
        return values;
    }

    @Override
    public ArrayList<Passage> getBookmarkedStories() {
        synchronized (dbHelper) {
            ArrayList<Passage> stories = new ArrayList<>();
            try {
                // queryBookmarks is called with closeDb true and closes the connection itself, so
                // no finally block is needed here; on error the empty list is returned.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                stories = queryBookmarks(db, true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return stories;
        }
    }

    @Override
    public int getReadCount() {
        synchronized (dbHelper) {

            Cursor cursor = null;
            SQLiteDatabase db = null;
            int count = 0;
            try {
                db = dbHelper.getReadableDatabase();
                // Counts rows whose read value is above zero by loading them and taking the
                // cursor's row count; a null read value fails the test and is not counted.
                cursor = db.query(StoryDbHelper.PASSAGES_TABLE, null, StoryDbHelper.PASSAGE_READ_COLUMN + ">0", null, null, null, null);
                count = cursor.getCount();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            return count;
        }
    }

    @Override
    public int getReadCountInChapter(String chapterName) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            int count = 0;
            try {
                db = dbHelper.getReadableDatabase();
                // Same count as getReadCount limited to one chapter: both conditions must hold, so
                // a read passage in another chapter is left out.
                cursor = db.query(StoryDbHelper.PASSAGES_TABLE, null, StoryDbHelper.PASSAGE_CHAPTER_COLUMN + "=" + DatabaseUtils.sqlEscapeString(chapterName) + " AND " + StoryDbHelper.PASSAGE_READ_COLUMN + ">0", null, null, null, null);
                count = cursor.getCount();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return count;
        }
    }

    /**
     * Static so the upgrade path can reuse it on the connection it already holds.
     */
    public static void writeStory(Passage newStory, SQLiteDatabase db, boolean closeDb) {
        if (newStory == null) {
            return;
        }
        try {
            db.beginTransaction();
            // The identifier is inlined as an escaped literal; if no row has it, update changes
            // zero rows and nothing is inserted.
            String selectClause = StoryDbHelper.PASSAGE_ID_COLUMN + "=" + DatabaseUtils.sqlEscapeString(newStory.getId());
            db.update(StoryDbHelper.PASSAGES_TABLE, toContentValues(newStory), selectClause, null);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            if (db != null) {
                // endTransaction is called only while a transaction is open, so a failed
                // beginTransaction does not cause a second error here; closing is tied to the same
                // check.
                if (db.inTransaction()) {
                    db.endTransaction();
                    if (closeDb) {
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * Returns every passage whose bookmark value is above zero; with closeDb false the connection
     * stays open, which onUpgrade relies on while it rebuilds the tables.
     */
    public static ArrayList<Passage> queryBookmarks(SQLiteDatabase db, boolean closeDb) {
        Cursor cursor = null;
        ArrayList<Passage> stories = new ArrayList<>();
        try {
            String selectClause = StoryDbHelper.PASSAGE_BOOKMARK_COLUMN + ">0";
            cursor = db.query(StoryDbHelper.PASSAGES_TABLE, null, selectClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    stories.add(cursorToStory(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                if (closeDb) {
                    db.close();
                }
            }
        }
        return stories;
    }

    @Override
    public List<Story> searchStories(String filter) {
        List<Story> searchResults = new ArrayList<>();
        int buildVersion = Build.VERSION.SDK_INT;
        // Below API 21 no FTS table is created, so the search returns an empty list at once.
        if (buildVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // The MATCH expression from buildMatchQuery is escaped as a quoted literal before it
            // is inlined into the raw query.
            filter = DatabaseUtils.sqlEscapeString(buildMatchQuery(filter));
        } else {
            return searchResults;
        }
        synchronized (dbHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // matchinfo with format 'pcnalx' returns a blob of 32-bit integers holding the
                // phrase and column counts, the row count, average and current-row column lengths,
                // and hit counts per phrase and column; it is the fourth selected expression.
                cursor = db.rawQuery("SELECT chapter_name , story_title , story_text, matchinfo(fts_stories, 'pcnalx') FROM fts_stories WHERE fts_stories MATCH " + filter, null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        searchResults.add(cursorToSearchResult(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

        }
        // Sorting uses Story's natural ordering reversed, so the result order is whatever Story's
        // compareTo defines, turned around.
        Collections.sort(searchResults, Collections.reverseOrder());
        return searchResults;
    }

    private String buildMatchQuery(String filter) {
        // Splits on single spaces, keeps words of three or more characters and turns each into a
        // prefix term joined by OR; e.g. 'a king and his horse' gives 'king* OR and* OR his* OR
        // horse*'. If no word qualifies, the result is just '*'.
        String[] tokens = filter.trim().split(" ");
        List<String> tokenList = new ArrayList<>();
        for (String token : tokens) {
            String word = token.trim();
            if (word.length() >= 3) {
                tokenList.add(word);
            }
        }
        return TextUtils.join("* OR ", tokenList) + "*";
    }

    @Override
    public int countStoriesInChapter(String chapterName) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            int count = 0;
            try {
                db = dbHelper.getReadableDatabase();
                // Counts every passage in the chapter, read or not, using the same escaped literal
                // as getStoriesByChapter.
                cursor = db.query(StoryDbHelper.PASSAGES_TABLE, null, StoryDbHelper.PASSAGE_CHAPTER_COLUMN + "=" + DatabaseUtils.sqlEscapeString(chapterName), null, null, null, null);
                count = cursor.getCount();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return count;
        }
    }


    @Override
    public void saveAllAndRebuildIndex(List<Passage> storyList) {
        int buildVersion = Build.VERSION.SDK_INT;
        if (storyList == null || storyList.isEmpty()) {
            return;
        }
        // Same upsert loop as saveAll, but this method opens its own writable connection under the
        // helper lock and closes it once the index is rebuilt.
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (Passage story : storyList) {
                    String[] selectArgs = new String[]{story.getId()};
                    String selectClause = StoryDbHelper.PASSAGE_ID_COLUMN + "=?";
                    if (DbUtils.exists(db, StoryDbHelper.PASSAGES_TABLE, selectClause, selectArgs)) {
                        db.update(StoryDbHelper.PASSAGES_TABLE, toContentValues(story), selectClause, selectArgs);
                    } else {
                        db.insert(StoryDbHelper.PASSAGES_TABLE, null, toContentValues(story));
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                    // The index is rebuilt from the table's current contents after the transaction
                    // has ended.
                    if (buildVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        db.execSQL("INSERT INTO " + StoryDbHelper.FULL_TEXT_PASSAGES_TABLE + "(" + StoryDbHelper.FULL_TEXT_PASSAGES_TABLE + ") VALUES('rebuild')");
                    }
                    db.close();
                }
            }
        }
    }

    /**
     * Returns the first matching row or null; the identifier is the primary key, so at most one
     * row can match.
     */
    public static Passage queryStoryByIdentifier(String identifier, SQLiteDatabase db, boolean closeDb) {
        Cursor cursor = null;
        Passage story = null;
        try {
            String idEscaped = DatabaseUtils.sqlEscapeString(identifier);
            String selectClause = StoryDbHelper.PASSAGE_ID_COLUMN + "=" + idEscaped;
            cursor = db.query(StoryDbHelper.PASSAGES_TABLE, null, selectClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                story = cursorToStory(cursor);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                if (closeDb) {
                    db.close();
                }
            }
        }
        return story;
    }

    /**
     * Each column is looked up by name, so any cursor that selects all passage columns works, in
     * any column order.
     */
    private static Passage cursorToStory(Cursor cursor) {
        return new Passage(
                cursor.getString(cursor.getColumnIndex(StoryDbHelper.PASSAGE_ID_COLUMN)),
                cursor.getString(cursor.getColumnIndex(StoryDbHelper.PASSAGE_CHAPTER_COLUMN)),
                cursor.getString(cursor.getColumnIndex(StoryDbHelper.PASSAGE_TITLE_COLUMN)),
                cursor.getString(cursor.getColumnIndex(StoryDbHelper.PASSAGE_TEXT_COLUMN)),
                cursor.getInt(cursor.getColumnIndex(StoryDbHelper.PASSAGE_BOOKMARK_COLUMN)),
                cursor.getInt(cursor.getColumnIndex(StoryDbHelper.PASSAGE_READ_COLUMN))
        );
    }

    private Story cursorToSearchResult(Cursor cursor) {
        String chapterName = cursor.getString(cursor.getColumnIndex(StoryDbHelper.PASSAGE_CHAPTER_COLUMN));
        String title = cursor.getString(cursor.getColumnIndex(StoryDbHelper.PASSAGE_TITLE_COLUMN));
        // The id joins chapter and title, e.g. chapter Ch1 and title Fox give Ch1_Fox, so two
        // passages with the same pair get the same id.
        String id = chapterName + "_" + title;
        byte[] blob = cursor.getBlob(3);
        int[] blobInts = bytesToInts(blob);
        // The score is the sum of ScoreCalculator.computeScore over the matchinfo integers, called
        // with 1 and with 2.
        double score = ScoreCalculator.computeScore(blobInts, 1) + ScoreCalculator.computeScore(blobInts, 2);
        return new Story(id, chapterName, title, score);
    }

    private int[] bytesToInts(byte[] blob) {
        // The blob is read in little-endian order; a 12-byte blob gives 3 ints, and any tail
        // shorter than 4 bytes is dropped by asIntBuffer.
        IntBuffer intBuf = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int[] blobInts = new int[intBuf.remaining()];
        intBuf.get(blobInts);
        return blobInts;
    }

}
