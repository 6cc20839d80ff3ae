/*
 * Creates and versions the SQLite database: a passages table keyed by identifier and, on API 21
 * and up, an FTS4 index that takes its content from that table. Upgrading drops both tables,
 * recreates them, reloads the chapters of bookmarked passages through StoryLoadingService and
 * marks those passages bookmarked again. A downgrade drops and recreates the tables without
 * restoring anything.
 */
package in.ralmerio.mohit.hindistories.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.services.StoryLoadingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StoryDbHelper extends SQLiteOpenHelper {

    public static final String PASSAGES_TABLE = "stories";
    public static final String PASSAGE_ID_COLUMN = "identifier";
    public static final String PASSAGE_CHAPTER_COLUMN = "chapter_name";
    public static final String PASSAGE_TITLE_COLUMN = "story_title";
    public static final String PASSAGE_TEXT_COLUMN = "story_text";
    public static final String PASSAGE_BOOKMARK_COLUMN = "bookmark";
    public static final String PASSAGE_READ_COLUMN = "read";
    public static final String FULL_TEXT_SEARCH_TABLE = "fts_stories";
    /**
     * Alias of the search table name; both constants name the same table.
     */
    public static final String FULL_TEXT_PASSAGES_TABLE = StoryDbHelper.FULL_TEXT_SEARCH_TABLE;

    private static final String DATABASE_NAME = "__hs__db_shlokas";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * rebuilds the tables and carries over only the bookmarks.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_CREATE_STORIES = "CREATE TABLE " + PASSAGES_TABLE
            + "(" + PASSAGE_ID_COLUMN + " text primary key, "
            + PASSAGE_CHAPTER_COLUMN + " text not null, "
            + PASSAGE_TITLE_COLUMN + " text not null, "
            + PASSAGE_TEXT_COLUMN + " text not null, "
            + PASSAGE_BOOKMARK_COLUMN + " int, "
            + PASSAGE_READ_COLUMN + " int "
            + ");";

    /**
     * content= makes the FTS table external-content: it stores only the index and reads text from
     * the passages table, so the index must be rebuilt after passages change; unicode61 tokenizes
     * non-ASCII scripts by Unicode rules.
     */
    private static final String DATABASE_CREATE_FULL_TEXT_SEARCH = "CREATE VIRTUAL TABLE IF NOT EXISTS " + FULL_TEXT_SEARCH_TABLE + " USING FTS4(tokenize=unicode61, content=\"" + PASSAGES_TABLE + "\"" +
            ", " + PASSAGE_CHAPTER_COLUMN +
            ", " + PASSAGE_TITLE_COLUMN +
            ", " + PASSAGE_TEXT_COLUMN +
            ")";


    public StoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_STORIES);

        int buildVersion = Build.VERSION.SDK_INT;
        if (buildVersion >= Build.VERSION_CODES.LOLLIPOP) {
            database.execSQL(DATABASE_CREATE_FULL_TEXT_SEARCH);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Bookmarks are read before the drop on the upgrade connection, which must stay open,
        // hence closeDb false.
        ArrayList<Passage> bookmarks = SqliteStoryDataSource.queryBookmarks(database, false);
        dropTables(database);
        Set<String> updatedChapters = new HashSet<>();
        onCreate(database);
        for (Passage bookmark : bookmarks) {
            String newChapter = bookmark.getChapter();
            if (!updatedChapters.contains(newChapter)) {
                // Each chapter is loaded once, even when several bookmarks share it.
                StoryLoadingService.loadChapterByName(newChapter, database, false);
                updatedChapters.add(newChapter);
            }
            Passage updatedStory = SqliteStoryDataSource.queryStoryByIdentifier(bookmark.getId(), database, false);
            if (updatedStory != null) {
                // Sequence 1 restores the bookmark, because the bookmark column is filled from
                // getSequence and queryBookmarks selects values above zero.
                updatedStory.setSequence(1);
                SqliteStoryDataSource.writeStory(updatedStory, database, false);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        dropTables(database);
        onCreate(database);
    }

    private void dropTables(SQLiteDatabase database) {
        // Both drops use IF EXISTS, so they succeed when a table was never made, such as the FTS
        // table below API 21.
        database.execSQL("DROP TABLE IF EXISTS " + FULL_TEXT_SEARCH_TABLE + ";");
        database.execSQL("DROP TABLE IF EXISTS " + PASSAGES_TABLE + ";");
    }
}
