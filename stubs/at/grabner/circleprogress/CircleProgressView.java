// Stand-in for Circle-Progress-View's CircleProgressView (at.grabner.circleprogress): draws its
// value (0 to 100) as an arc with the rounded percentage in the centre and, when the unit is
// visible, a "%" after it; setValueAnimated sweeps to the new value.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private static final float MAX_VALUE = 100f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private float value;
    private boolean unitVisible;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        unitPaint.setColor(Color.BLACK);
    }

    public void setUnitVisible(boolean unitVisible) {
        this.unitVisible = unitVisible;
        invalidate();
    }

    /** The centre text always shows the percentage (TextMode.PERCENT), so nothing changes. */
    public void setTextMode(TextMode textMode) {
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setUnitColor(int color) {
        unitPaint.setColor(color);
        invalidate();
    }

    /** The colour of the bar while it spins; this stand-in never spins, so it is not kept. */
    public void setSpinBarColor(int color) {
    }

    public void setValueAnimated(float newValue) {
        float target = Math.max(0f, Math.min(MAX_VALUE, newValue));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(900);
        animator.addUpdateListener(a -> {
            value = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        barPaint.setStrokeWidth(stroke);
        canvas.drawArc(circleBounds, -90, value / MAX_VALUE * 360f, false, barPaint);

        String text = String.valueOf(Math.round(value));
        textPaint.setTextSize(size / 4f);
        unitPaint.setTextSize(size / 8f);
        float unitWidth = unitVisible ? unitPaint.measureText("%") : 0f;
        float textX = cx - unitWidth / 2f;
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, textX, textY, textPaint);
        if (unitVisible) {
            canvas.drawText("%", textX + textPaint.measureText(text) / 2f, textY, unitPaint);
        }
    }
}
