/*
 * Shows a story's text in a RecyclerView, either as one item holding the whole text or as one item
 * per newline-separated paragraph, chosen by resource flags when the adapter is built. The
 * constructor decides whether the text is parsed as HTML and whether it is split. onBindViewHolder
 * then sets the text at once and hands it to a shared single-thread worker. That worker wraps each
 * word in a clickable span that reports the word to the listener, then posts the linked,
 * precomputed text back to the view. Text appearance, color and an optional custom font are
 * applied once per created view.
 */
package in.ralmerio.mohit.hindistories.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.PrecomputedTextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.f.OnStorySelectedListener;
import in.ralmerio.mohit.hindistories.util.AppContext;
import in.ralmerio.mohit.hindistories.util.HtmlImageGetter;
import in.ralmerio.mohit.hindistories.util.TextAppearanceHelper;
import in.ralmerio.mohit.hindistories.util.ThemeUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.BreakIterator;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoryParagraphAdapter extends RecyclerView.Adapter<StoryParagraphAdapter.ParagraphViewHolder> {
    /**
     * Static, so every adapter instance queues its link building on this one background thread, in
     * bind order.
     */
    private static final ExecutorService linkWorker = Executors.newSingleThreadExecutor();
    private final OnStorySelectedListener listener;
    /**
     * True when onBindViewHolder must still parse the bound string as HTML; cleared in paragraph
     * mode because the split strings are already rendered text.
     */
    private boolean htmlRendered;
    /**
     * Exactly one of paragraphs and storyText is set by the constructor; onBindViewHolder and
     * getItemCount tell the two modes apart by which one is null.
     */
    private List<String> paragraphs;
    private String storyText;
    private boolean boldText = false;
    private boolean html = false;

    public StoryParagraphAdapter(
            final Context context,
            String storyText,
            OnStorySelectedListener listener
    ) {

        this.listener = listener;

        CharSequence sequence;

        // HTML parsing needs both the from_html flag and a marker in the text: with from_html
        // true, text containing "<b" is parsed, while the same text with the flag false stays raw
        // unless is_full_html is set.
        boolean fromHtml = context.getResources().getBoolean(R.bool.from_html) && (storyText.contains("html") || storyText.contains("<p") || storyText.contains("<b"));

        if (context.getResources().getBoolean(R.bool.is_full_html) || fromHtml) {
            htmlRendered = true;
            html = true;
            sequence = Html.fromHtml(storyText, new HtmlImageGetter(), null);
        } else {
            sequence = storyText;
            // Bold is read only on the non-HTML path, so HTML text never gets the bold typeface
            // from this flag.
            boldText = context.getResources().getBoolean(R.bool.set_story_text_to_bold);
        }

        if (context.getResources().getBoolean(R.bool.should_optimize_paragraph_scrolling)) {
            // Splitting the rendered text drops any HTML spans, and split removes trailing empty
            // strings but keeps inner ones, so "a\n\nb" becomes three items with an empty middle
            // one.
            paragraphs = Arrays.asList(sequence.toString().split("\n"));
            htmlRendered = false;
        } else {
            this.storyText = storyText;
        }
    }

    private ClickableSpan makeLinkSpan(String word) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onStorySelected(word);
            }

            // Leaves the paint unchanged, so linked words are drawn like the surrounding text
            // rather than as underlined, colored links.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
    }

    /**
     * Runs on the link worker thread. Word boundaries come from the default-locale BreakIterator,
     * and only segments starting with a letter or digit get a span: "Ram, go" links "Ram" and "go"
     * but not the comma or the space. Empty text ends the loop at once.
     */
    private void applyWordLinks(CharSequence sequence, AppCompatTextView atv) {
        String text = sequence.toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder(sequence);
        BreakIterator wordIterator = BreakIterator.getWordInstance();
        wordIterator.setText(text);
        int start = wordIterator.first();
        int end = wordIterator.next();
        while (end != BreakIterator.DONE) {
            String word = text.substring(start, end);
            if (Character.isLetterOrDigit(word.charAt(0))) {
                spannable.setSpan(makeLinkSpan(word), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end;
            end = wordIterator.next();
        }
        final Reference<AppCompatTextView> ref = new WeakReference<>(atv);
        AppCompatTextView textView = ref.get();
        if (textView == null) {
            return;
        }
        // Measuring the layout here keeps that work off the view's thread.
        final PrecomputedTextCompat precomputedText = PrecomputedTextCompat
                .create(spannable, textView.getTextMetricsParamsCompat());

        // setText must run on the view's thread, so the precomputed text is posted rather than set
        // from this worker; a view bound meanwhile to other text keeps it.
        atv.post(new Runnable() {
            @Override
            public void run() {
                TextView textView = ref.get();
                if (textView == null || !textView.getText().toString().equals(text)) {
                    return;
                }
                textView.setText(precomputedText);
            }
        });
    }

    private void applyDictionaryLinks(CharSequence sequence, AppCompatTextView atv) {
        Context appContext = AppContext.getAppContext();
        // Without the supports_dictionary flag words stay plain text and nothing is queued.
        if (!appContext.getResources().getBoolean(R.bool.supports_dictionary)) {
            return;
        }
        // One worker builds the links of every bind in turn.
        linkWorker.execute(() -> {
            applyWordLinks(sequence, atv);
        });
    }

    public boolean isHtml() {
        return html;
    }

    @Override
    public void onBindViewHolder(ParagraphViewHolder viewHolder, final int position) {
        // In single-item mode position is always 0 and the whole story is shown.
        String paragraph = storyText != null ? storyText : paragraphs.get(position);
        CharSequence sequence;
        if (htmlRendered) {
            sequence = Html.fromHtml(paragraph, new HtmlImageGetter(), null);
        } else {
            sequence = paragraph;
        }
        viewHolder.textView.setTag(position);
        // The movement method routes taps to the ClickableSpans added later; without it the word
        // links would not respond.
        viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (boldText) {
            viewHolder.textView.setTypeface(viewHolder.textView.getTypeface(), Typeface.BOLD);
        }
        // The unlinked text is shown at once; the linked version replaces it when the worker
        // finishes.
        viewHolder.textView.setText(sequence, TextView.BufferType.SPANNABLE);
        applyDictionaryLinks(sequence, viewHolder.textView);
    }

    @Override
    public int getItemCount() {
        // One item holds the whole story when it was not split.
        return paragraphs != null ? paragraphs.size() : 1;
    }

    @Override
    public ParagraphViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        AppCompatTextView textView = (AppCompatTextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.story_para_item, parent, false);
        Context context = parent.getContext();
        AppPreferences appPreferences = new AppPreferences(context);

        // Font size comes from the saved preference, so views created after a change pick up the
        // new appearance.
        textView.setTextAppearance(context, TextAppearanceHelper.getFontTextAppearance(appPreferences, context));
        textView.setTextColor(ThemeUtils.getThemeColor(context, R.attr.themeTextColor));

        if (context.getResources().getBoolean(R.bool.CUSTOM_FONT)) {
            try {
                Typeface typeface = ResourcesCompat.getFont(context, R.font.myfont);
                textView.setTypeface(typeface);
            } catch (Exception e) {
                // A failed font load is caught so the view keeps its previous typeface; the
                // failure is reported to Crashlytics except on Android 7.0 and 7.1.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        return new ParagraphViewHolder(textView);
    }

    public static class ParagraphViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView textView;

        public ParagraphViewHolder(AppCompatTextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
