/*
 * Posts a story-of-the-day notification when its broadcast arrives. onReceive picks a random
 * chapter and calls showNotification at once if that chapter's stories are already in the
 * database. Otherwise it registers itself with StoryLoadingService, enqueues a load for that
 * chapter and waits for onChapterSelected to report the same chapter index. showNotification picks
 * a random passage, saves its id as the story of the day and posts a notification that opens
 * MainActivity on that story.
 */
package in.ralmerio.mohit.hindistories.broadcastReceivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.f.OnChapterSelectedListener;
import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.services.StoryLoadingService;

import java.util.List;

public class AlarmBroadcastReceiver extends BroadcastReceiver implements OnChapterSelectedListener {

    /**
     * These fields are set in onReceive and read later by showNotification, which may run from the
     * loading callback after onReceive has returned.
     */
    private String chapterName;
    private Context context;
    private AppPreferences preferences;
    private SqliteStoryDataSource storyRepository;
    /**
     * Chapter awaited from the loading service; -1 after handling matches no index, since indices
     * start at 0.
     */
    private int chapterIndex;

    public AlarmBroadcastReceiver() {
    }

    private void showNotification() {
        List<Passage> storyList = storyRepository.getStoriesByChapter(chapterName, false);
        // Math.random() is below 1, so the index stays within 0 to size minus 1; with 12 passages
        // and 0.5 it is 6.
        int index = (int) (Math.random() * storyList.size());
        Passage story = storyList.get(index);
        // The chosen id is saved as the story of the day before the notification is built.
        preferences.setStoryOfTheDay(story.getId());
        String title = context.getString(R.string.story_of_the_day);
        String rawText = story.getText();
        // With the from_html flag set, markup is converted to plain text so the notification shows
        // no raw tags.
        String text = context.getResources().getBoolean(R.bool.from_html) ? Html.fromHtml(rawText, null, null).toString() : rawText;
        text = story.getTitle() + " : " + text;
        //Creating the intent that will fire when the notification is clicked.
        Intent clickIntent = new Intent(context, MainActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("storyId", story.getId());
        // Setting the action to the story id makes intents for different stories distinct when
        // PendingIntents are matched, because matching ignores extras; without it, an existing
        // PendingIntent with request code 0 could be reused with a stale storyId.
        clickIntent.setAction(story.getId());
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.channel_id))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(clickPendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS); //for sound and lights

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The large icon is added only if the launcher icon decodes to a bitmap.
        if (largeIcon != null) notificationBuilder.setLargeIcon(largeIcon);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed tag and id 1 mean each new story replaces the previous notification instead of
        // stacking.
        notificationManager.notify("tag", 1, notificationBuilder.build());
        Analytics.logSelectContent("Notification Display");
    }

    @Override
    public void onChapterSelected(int chapterIndex) {
        // Load completions for other chapters are ignored; the matching one unregisters this
        // receiver before showing, so the notification is posted once.
        if (chapterIndex == this.chapterIndex) {
            StoryLoadingService.removeListener(this);
            showNotification();
            this.chapterIndex = -1; //prevent from future triggers
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        List<String> chapterList = ChapterIndex.getChapterTitles();
        // Same scaling as the passage pick: 5 titles and 0.73 give 3.65, which truncates to
        // chapter 3.
        chapterIndex = (int) (Math.random() * chapterList.size());
        // A fixed prefix is removed from the title to get the chapter name used for the database
        // lookups.
        this.chapterName = chapterList.get(chapterIndex).replace("\u0930\u093e\u092e\u093e\u092f\u0923-", "");
        storyRepository = SqliteStoryDataSource.getInstance();
        preferences = new AppPreferences(context);
        // Only the count is used here; showNotification queries the chapter again.
        int storyCount = storyRepository.getStoriesByChapter(chapterName, false).size();
        if (storyCount == 0) {
            // Registered before the load is enqueued, so a load that finishes quickly is still
            // heard.
            StoryLoadingService.addListener(this);
            Intent storyIntent = new Intent();
            // The extra carries the same random index that onChapterSelected compares against.
            storyIntent.putExtra("chapter", chapterIndex);
            StoryLoadingService.enqueue(context, storyIntent);
        } else {
            showNotification();
        }
    }
}
