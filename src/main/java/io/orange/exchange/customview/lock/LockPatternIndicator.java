/*
 * Draws nine circles in a square centred in the view, filled for the ids given to setIndicator and
 * outlined otherwise. Ids follow LockPatternView's numbering, row * 3 + column + 1, so the map
 * lines up with the pad. Each setIndicator call replaces the marked set and redraws.
 */
package io.orange.exchange.customview.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.orange.exchange.R;

/**
 * A small 3x3 map of the lock pad showing which cells the first drawing of a new pattern used,
 * while the user draws it again to confirm.
 */
public class LockPatternIndicator extends View {

    private static final int SIZE = 3;

    /**
     * Holds ids rather than cells, so onDraw matches by number, and a repeated cell is stored
     * once.
     */
    private final Set<Integer> chosenIds = new HashSet<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Marks the cells of {@code cells} (by id). */
    public void setIndicator(List<LockPatternView.Cell> cells) {
        chosenIds.clear();
        for (LockPatternView.Cell cell : cells) {
            chosenIds.add(cell.getId());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is a 40dp square; resolveSize lets an exact or smaller limit from the
        // parent override it.
        int side = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid uses the shorter side and is centred on the longer one. A 120x80 view gives an
        // 80 px grid starting 20 px from the left, with cells about 26.7 px wide.
        int side = Math.min(getWidth(), getHeight());
        float step = side / (float) SIZE;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        // The radius is a quarter of a cell, so each circle spans half its cell.
        float radius = step / 4f;
        int chosenColor = ContextCompat.getColor(getContext(), R.color.lock_pattern_selected);
        int idleColor = ContextCompat.getColor(getContext(), R.color.lock_pattern_normal);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // Same id formula as LockPatternView: row 1, column 2 is id 6.
                boolean chosen = chosenIds.contains(row * SIZE + column + 1);
                paint.setColor(chosen ? chosenColor : idleColor);
                paint.setStyle(chosen ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(left + step * column + step / 2, top + step * row + step / 2, radius, paint);
            }
        }
    }
}
