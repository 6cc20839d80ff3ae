package in.ralmerio.mohit.hindistories.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.ralmerio.mohit.hindistories.AttrIds;

/**
 * A horizontal strip of tabs, one per page of a ViewPager, titled by the pager adapter's page
 * titles. A tap selects the page; the selected tab follows the pager and an indicator line under
 * the tabs follows its scrolling.
 */
public class RecyclerTabLayout extends RecyclerView {
    // indices into AttrIds.attrs (declared in res/values/attrs_tabs.xml)
    private static final int INDICATOR_COLOR = 0;
    private static final int INDICATOR_HEIGHT = 1;
    private static final int TEXT_APPEARANCE = 3;
    private static final int SELECTED_TEXT_COLOR = 4;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int textAppearance;
    private final Integer selectedTextColor;
    private final LinearLayoutManager layoutManager;
    private ViewPager viewPager;
    private int selectedPosition;
    private int indicatorPosition;
    private float indicatorOffset;

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets onDraw run so the indicator is drawn, even where the view group would skip its own
        // drawing.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrs);
        indicatorPaint.setColor(a.getColor(INDICATOR_COLOR, 0));
        indicatorHeight = a.getDimensionPixelSize(INDICATOR_HEIGHT, 0);
        textAppearance = a.getResourceId(TEXT_APPEARANCE, 0);
        // null means no selected colour, and the tab keeps its own. 0 cannot mark that, because it
        // is a valid colour (transparent).
        selectedTextColor = a.hasValue(SELECTED_TEXT_COLOR) ? a.getColor(SELECTED_TEXT_COLOR, 0) : null;
        // The TypedArray must not be read after this.
        a.recycle();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // No item animations, so a change of selected tab shows at once instead of cross-fading.
        setItemAnimator(null);
    }

    /**
     * Builds the tabs from the pager's adapter (set it first) and keeps them in step with the
     * pager from now on.
     */
    public void setUpWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Scrolling moves only the indicator. The selected tab changes only in onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorPosition = position;
                indicatorOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Both start on the pager's current page, so the first selectTab marks it and puts the
        // indicator under it.
        selectedPosition = indicatorPosition = viewPager.getCurrentItem();
        setAdapter(new TabAdapter());
        selectTab(selectedPosition);
    }

    private void selectTab(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Old and new tabs both rebind, so only one shows as selected. On the first call the two
        // positions are the same.
        getAdapter().notifyItemChanged(previous);
        getAdapter().notifyItemChanged(position);
        // Centre the tab when it is laid out; otherwise bring it in at the start.
        View tab = layoutManager.findViewByPosition(position);
        // With a 1080 px strip and a 200 px tab the offset is 440, which centres the tab. A tab
        // not yet laid out is scrolled to the start edge.
        int offset = tab == null ? 0 : (getWidth() - tab.getWidth()) / 2;
        layoutManager.scrollToPositionWithOffset(position, offset);
        // The indicator snaps under the selected tab until the next onPageScrolled moves it.
        indicatorPosition = position;
        indicatorOffset = 0;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = layoutManager.findViewByPosition(indicatorPosition);
        // Nothing is drawn while the tab is off screen or the indicator height is 0.
        if (tab == null || indicatorHeight == 0) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = layoutManager.findViewByPosition(indicatorPosition + 1);
        // At offset 0.25, between a tab at left 0 and the next at left 200, the left edge sits at
        // 50. If the next tab is off screen, the bar stays on the current one.
        if (next != null && indicatorOffset > 0) {
            left += (next.getLeft() - left) * indicatorOffset;
            right += (next.getRight() - right) * indicatorOffset;
        }
        // The bar runs along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tab = new TextView(parent.getContext());
            if (textAppearance != 0) TextViewCompat.setTextAppearance(tab, textAppearance);
            if (selectedTextColor != null) {
                // The selected state comes first, and the empty state set last is the fallback
                // that keeps the colour from the text appearance.
                tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{selectedTextColor, tab.getCurrentTextColor()}));
            }
            tab.setGravity(Gravity.CENTER);
            tab.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(tab) {
            };
            tab.setOnClickListener(v -> {
                // The position is read at tap time because the holder may have been rebound.
                // NO_POSITION means an update is still pending, and the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position != NO_POSITION) viewPager.setCurrentItem(position);
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView tab = (TextView) holder.itemView;
            tab.setText(viewPager.getAdapter().getPageTitle(position));
            // Drives the colour list built for state_selected.
            tab.setSelected(position == selectedPosition);
        }

        @Override
        public int getItemCount() {
            // The tab count follows the pager adapter. The pager must have its adapter before
            // setUpWithViewPager.
            return viewPager.getAdapter().getCount();
        }
    }
}
