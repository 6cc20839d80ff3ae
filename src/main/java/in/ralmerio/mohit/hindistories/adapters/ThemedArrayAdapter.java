/*
 * An array adapter whose rows are restyled on every getView with the user's chosen font appearance
 * and the current theme's text colour. Because of this, rows follow the saved settings each time
 * they are bound.
 */
package in.ralmerio.mohit.hindistories.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.util.TextAppearanceHelper;
import in.ralmerio.mohit.hindistories.util.ThemeUtils;

import java.util.List;

public class ThemedArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final AppPreferences preferences;

    public ThemedArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        preferences = new AppPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the row view to be a TextView; styling runs on recycled views too, so
        // it replaces whatever the previous row had.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The text appearance is applied before the colour because setTextAppearance can set a
        // text colour itself, which the theme colour then overrides.
        view.setTextAppearance(context, TextAppearanceHelper.getFontTextAppearance(preferences ,context));
        view.setTextColor(ThemeUtils.getThemeColor(context, R.attr.themeTextColor));
        return view;
    }
}
