/*
 * Binds a list of OtherApp entries into grid cards, each showing a name, an icon loaded by Picasso
 * and an ad badge for apps that are not the app's own. One click listener supplied by the caller
 * is attached to every card when it is created. Each bind stores the adapter position in the
 * card's tag, so that listener can tell which entry was tapped.
 */
package in.ralmerio.mohit.hindistories.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.h.OtherApp;

import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppGridViewHolder> {

    /**
     * Backing list, read by position when binding and by size for the item count; the adapter
     * keeps the given reference.
     */
    private final List<OtherApp> apps;
    /**
     * Shared by all cards; it receives the tapped card view, whose tag holds the bound position.
     */
    private final View.OnClickListener clickListener;

    public AppGridAdapter(List<OtherApp> apps, View.OnClickListener clickListener) {
        this.apps = apps;
        this.clickListener = clickListener;
    }

    public static class AppGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CardView card;
        public TextView nameView;
        public ImageView iconView;
        public TextView adBadge;

        public AppGridViewHolder(CardView cardView) {
            super(cardView);
            card = cardView;
            nameView = card.findViewById(R.id.app_name_text_view);
            iconView = card.findViewById(R.id.app_icon_image_view);
            adBadge = card.findViewById(R.id.tv_ad);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(final AppGridViewHolder vh, final int position) {
        // The tag is rewritten on every bind because recycled cards move to new positions, and the
        // click listener reads it to find the entry.
        vh.card.setTag(position);
        OtherApp app = this.apps.get(position);
        // Own apps carry no ad badge.
        if (app.isOwnApp()) {
            // INVISIBLE rather than GONE keeps the badge's space, so own-app cards keep the same
            // layout as the others.
            vh.adBadge.setVisibility(View.INVISIBLE);
        } else {
            vh.adBadge.setVisibility(View.VISIBLE);
        }
        vh.nameView.setText(app.getName());
        // The icon is scaled to 100 by 100 pixels, with the shop drawable shown until the download
        // finishes.
        Picasso.get().load(app.getIconUrl()).resize(100, 100)
                .placeholder(R.drawable.ic_shop_white_18dp).into(vh.iconView);
    }

    /**
     * onCreateViewHolder.
     *
     * @return The new ViewHolder instance.
     */
    @Override
    public AppGridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The inflated root must be a CardView for this cast; the listener is set here once per
        // card, not on each bind.
        CardView card = (CardView) LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.app_grid_item, viewGroup, false);
        card.setOnClickListener(this.clickListener);
        return new AppGridViewHolder(card);
    }

    /**
     * getItemCount.
     *
     * @return Number of apps.
     */
    @Override
    public int getItemCount() {
        return this.apps.size();
    }
}
