package in.ralmerio.mohit.hindistories.services;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric keeps the jobs that JobIntentService enqueues but never runs them: this shadow keeps
 * their work, and runAll() hands it to StoryLoadingService as the job would. Named in
 * robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Intent> work = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    public static void runAll() {
        while (!work.isEmpty()) {
            StoryLoadingService service = Robolectric.buildService(StoryLoadingService.class).create().get();
            service.onHandleWork(work.remove(0));
            service.onDestroy();
        }
        ShadowLooper.idleMainLooper();
    }
}
