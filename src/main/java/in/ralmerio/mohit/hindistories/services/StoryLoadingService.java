/*
 * Runs as a JobIntentService that loads a chapter's passages from a JSON asset into the story data
 * source, then notifies registered listeners. Listeners live in a static queue shared by every
 * caller, so they register and unregister independently of any service instance. loadChapterByName
 * lets other code store a chapter synchronously, either into a caller-supplied database or through
 * the data source's own save-and-reindex path.
 */
package in.ralmerio.mohit.hindistories.services;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.JobIntentService;

import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.e.StoryDataSource;
import in.ralmerio.mohit.hindistories.util.AppContext;
import in.ralmerio.mohit.hindistories.f.OnChapterSelectedListener;
import in.ralmerio.mohit.hindistories.h.Passage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryLoadingService extends JobIntentService {

    /**
     * Created lazily by addListener, so removeListener and onHandleWork must check it for null.
     * The concurrent queue lets iteration proceed while listeners are added or removed.
     */
    private static ConcurrentLinkedQueue<OnChapterSelectedListener> listeners;

    public static void addListener(OnChapterSelectedListener listener) {
        if (listeners == null) {
            listeners = new ConcurrentLinkedQueue<>();
        }
        listeners.add(listener);
    }

    public static void enqueue(Context context, Intent intent) {
        // Every piece of work for this service shares job id 1000.
        JobIntentService.enqueueWork(context, StoryLoadingService.class, 1000, intent);
    }

    /**
     * Load chapter content from its asset file and store it,
     * into the given database if one is passed.
     */
    private static void loadChapter(int chapterNo, SQLiteDatabase db, boolean isUpdate) {
        // All passages are saved only after the whole array parses, so a JSONException on any
        // element saves nothing.
        try {
            // If the asset read fails, readChapterJson returns null and nothing is saved.
            String json = readChapterJson(chapterNo);
            if (json == null) {
                return;
            }
            JSONArray array = new JSONArray(json);
            final StoryDataSource dataSource = SqliteStoryDataSource.getInstance();
            List<Passage> passages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String chapter = object.getString("cn");
                String title = object.getString("st");

                // The id joins chapter and title, e.g. cn "3" and st "Lion" give "3_Lion"; the
                // last two arguments always start at 0.
                Passage passage = new Passage(
                        chapter + "_" + title,
                        chapter,
                        title,
                        object.getString("s"), 0, 0);
                passages.add(passage);
            }
            if (db == null) {
                dataSource.saveAllAndRebuildIndex(passages);
            } else {
                dataSource.saveAll(passages, db, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buffer is sized from available() and filled by a single read. An IOException returns
     * null.
     */
    private static String readChapterJson(int chapterNo) {
        String json = null;
        try {
            String fileName = ChapterIndex.getChapterFileName(chapterNo);
            InputStream is = AppContext.getAppContext().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static void loadChapterByName(String title, SQLiteDatabase db, boolean isUpdate) {
        // The chapter number is the title's position in the title list; an unknown title does
        // nothing.
        int index = ChapterIndex.getChapterTitles().indexOf(title);
        if (index != -1) {
            loadChapter(index, db, isUpdate);
        }
    }

    public static void removeListener(OnChapterSelectedListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing extra gives -1, which skips loading but still notifies listeners with -1.
        int chapterNo = intent.getIntExtra("chapter", -1);
        if (chapterNo != -1) {
            loadChapter(chapterNo, null, true);
        }
        if (listeners != null) {
            for (OnChapterSelectedListener listener : listeners) {
                if (listener != null) {
                    // Listeners are called on the service's worker thread, after the save has
                    // finished.
                    listener.onChapterSelected(chapterNo);
                }
            }
        }
    }
}
