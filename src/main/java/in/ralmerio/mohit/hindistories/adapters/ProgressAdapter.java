/*
 * Shows reading progress as a list whose first row is a circular overall percentage and whose
 * other rows are one bar per chapter. The row type depends on position alone: row 0 uses the
 * overall layout, and every later row maps to the chapter title at position minus one. Percentages
 * are computed on each bind from counts held by the StoryDataSource. Both holders switch to dark
 * maroon colouring when a boolean resource is set.
 */
package in.ralmerio.mohit.hindistories.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.e.StoryDataSource;
import in.ralmerio.mohit.hindistories.util.AppContext;

import java.util.ArrayList;

public class ProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final StoryDataSource storage;
    /**
     * Chapter titles captured once at construction; chapter rows follow this list's order.
     */
    private final ArrayList<String> chapters;

    public ProgressAdapter(StoryDataSource storage) {
        this.storage = storage;
        this.chapters = ChapterIndex.getChapterTitles();
    }

    /**
     * Percent of all stories read, with the total taken from an integer resource rather than the
     * database: for 37 read of 120, 3700 / 120 gives 30, because integer division truncates.
     */
    private int overallPercent() {
        int total = AppContext.getAppContext().getResources().getInteger(R.integer.total_stories);
        return storage.getReadCount() * 100 / total;
    }

    private int chapterPercent(String chapterName) {
        int read = storage.getReadCountInChapter(chapterName);
        int total = storage.countStoriesInChapter(chapterName);
        // A chapter with no stories reports 0 instead of dividing by zero; for 5 of 8 read, 500 /
        // 8 gives 62.
        return total != 0 ? read * 100 / total : 0;
    }

    @Override
    public int getItemCount() {
        // One extra row for the overall header ahead of the chapter rows, so 3 chapters give 4
        // rows.
        return this.chapters.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            OverallProgressViewHolder vh = (OverallProgressViewHolder) holder;
            // Unit visibility and percent text mode are reapplied on every bind before the value
            // is set.
            vh.overallProgress.setUnitVisible(true);
            vh.overallProgress.setTextMode(TextMode.PERCENT);
            vh.overallProgress.setValueAnimated(overallPercent());
        } else {
            // Position 1 is the first chapter, hence the offset of one.
            String chapterName = this.chapters.get(position - 1);
            ChapterProgressViewHolder vh = (ChapterProgressViewHolder) holder;
            vh.chapterNameView.setText(chapterName);
            vh.chapterProgressBar.setProgress(chapterPercent(chapterName));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // View type 0 comes only from position 0 (see getItemViewType), so only the header row
        // gets the overall layout.
        if (viewType == 0) {
            LinearLayout progress = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.overall_progress, viewGroup, false);
            return new OverallProgressViewHolder(progress);
        } else {
            LinearLayout progress = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.progress_item, viewGroup, false);
            return new ChapterProgressViewHolder(progress);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holder for the header row; its colours are applied once at creation, not on bind.
     */
    public static class OverallProgressViewHolder extends RecyclerView.ViewHolder {
        public CircleProgressView overallProgress;
        public TextView overallLabel;

        public OverallProgressViewHolder(LinearLayout progress) {
            super(progress);
            overallProgress = progress.findViewById(R.id.overallProgress);
            overallLabel = progress.findViewById(R.id.textView);
            // The maroon flag is a boolean resource, checked each time a holder is created.
            if (AppContext.getAppContext().getResources().getBoolean(R.bool.set_maroon_color)) {
                int darkMaroon = AppContext.getAppContext().getResources().getColor(R.color.darkMaroon);
                overallProgress.setBarColor(darkMaroon);
                overallProgress.setTextColor(darkMaroon);
                overallProgress.setUnitColor(darkMaroon);
                overallProgress.setSpinBarColor(darkMaroon);
                overallLabel.setTextColor(darkMaroon);
            }
        }
    }

    /**
     * Holder for one chapter row, whose bar receives the percentage from chapterPercent.
     */
    public static class ChapterProgressViewHolder extends RecyclerView.ViewHolder {
        public TextView chapterNameView;
        public ProgressBar chapterProgressBar;

        public ChapterProgressViewHolder(LinearLayout progress) {
            super(progress);
            chapterNameView = progress.findViewById(R.id.chapterName);
            chapterProgressBar = progress.findViewById(R.id.chapterProgress);
            if (AppContext.getAppContext().getResources().getBoolean(R.bool.set_maroon_color)) {
                // Swaps in the red progress drawable when the maroon flag is set.
                chapterProgressBar.setProgressDrawable(ResourcesCompat.getDrawable(AppContext.getAppContext().getResources(), R.drawable.red_progress, null));
            }
        }
    }
}
