/*
 * Touch handling fills one ordered list, pattern, which onDraw reads to draw lines and marked
 * cells, plus a line to the finger while drawing is true. Cell centres are computed in
 * onSizeChanged from the shorter side, so hit tests only work after the first layout. Every clear,
 * whether immediate, delayed through clearRunnable or caused by a new touch, resets the mode to
 * DEFAULT.
 */
package io.orange.exchange.customview.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.orange.exchange.R;

/**
 * The gesture lock pad: nine cells in three rows. The user draws a pattern by touching cells in
 * turn (a cell passed over between two chosen ones is taken too); the line follows the finger.
 * When the finger lifts the listener gets the chosen cells in order. The caller shows the result
 * with the display mode (ERROR draws the pattern in the error colour) and clears it.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        DEFAULT,
        ERROR
    }

    /** Told about the drawing; every method is optional. */
    public interface OnPatternListener {
        /** A new pattern was started (the first cell touched). */
        default void onPatternStart() {
        }

        /** The pattern was cleared (a new touch, or the delayed clear ran). */
        default void onPatternCleared() {
        }

        /** The finger lifted: the chosen cells, in order. */
        default void onPatternComplete(List<Cell> cells) {
        }

        /** The finger lifted: the chosen cells, in order (told after onPatternComplete). */
        default void onPatternDetected(List<Cell> cells) {
        }
    }

    /** One cell of the pad: its centre, its place and its id (1 to 9, row by row). */
    public class Cell {
        /**
         * The centre in view pixels, rewritten by onSizeChanged on every resize and 0 until the
         * first layout.
         */
        private int x;
        private int y;
        /**
         * The grid place, fixed at construction; addHitCell uses it to find a cell passed over.
         */
        private final int row;
        private final int column;
        private final int index;

        public Cell(int x, int y, int row, int column, int index) {
            this.x = x;
            this.y = y;
            this.row = row;
            this.column = column;
            this.index = index;
        }

        public int getId() {
            return index;
        }

        /**
         * Returns the same value as getId().
         */
        public int getCellId() {
            return index;
        }
    }

    private static final int SIZE = 3;

    /**
     * Cells in row-major order, so grid[row * SIZE + column] holds the cell with id row * SIZE +
     * column + 1.
     */
    private final Cell[] grid = new Cell[SIZE * SIZE];
    /**
     * Chosen cells in the order they were reached; addHitCell never adds a cell twice.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A single shared instance, so removeCallbacks can cancel a pending delayed clear.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports the clear to the listener, unlike a direct clearPattern() call, which tells
            // it nothing.
            clearPattern();
            if (listener != null) listener.onPatternCleared();
        }
    };

    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    /**
     * Set in onSizeChanged to a quarter of a cell, and 0 before the first layout.
     */
    private float cellRadius;
    /**
     * The last touch position, used both for hit tests and for the trailing line.
     */
    private float fingerX;
    private float fingerY;
    /**
     * True from a touch down until its up or cancel; while it is set, onDraw draws the line to the
     * finger.
     */
    private boolean drawing;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // Id 1 is the top-left cell and id 9 the bottom-right, counted row by row.
                grid[row * SIZE + column] = new Cell(0, 0, row, column, row * SIZE + column + 1);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the display mode, not the chosen cells.
     */
    public DisplayMode getPattern() {
        return displayMode;
    }

    /** Sets how the current pattern is shown. */
    public void setPattern(DisplayMode displayMode) {
        // Changes only the colours at the next draw; the chosen cells stay.
        this.displayMode = displayMode;
        invalidate();
    }

    /** Removes the pattern and shows the pad in the default mode. */
    public void clearPattern() {
        // Cancels a pending delayed clear, so it cannot wipe a pattern drawn after this call.
        removeCallbacks(clearRunnable);
        pattern.clear();
        drawing = false;
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    /** Clears the pattern after {@code delayMillis}, so the user sees it (e.g. in the error mode) first. */
    public void clearPatternDelayed(long delayMillis) {
        // A second call restarts the wait: calling with 1000 and then with 500 clears once, 500 ms
        // after the second call.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    /** Same as clearPattern(). */
    public void reset() {
        clearPattern();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Width follows the parent; only when there is no limit does it default to 280dp.
            width = (int) (280 * getResources().getDisplayMetrics().density);
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            // Under a limit the pad is square when it fits: width 1080 with at most 1500 gives
            // 1080, while at most 900 gives 900.
            case MeasureSpec.AT_MOST:
                height = Math.min(width, height);
                break;
            // With no height limit the pad is square.
            case MeasureSpec.UNSPECIFIED:
                height = width;
                break;
            // An exact height is kept, and onSizeChanged centres the grid within it.
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With w 1080 and h 1200, the side is 1080, step 360, top 60 and cellRadius 90, so the
        // top-left centre is (180, 240).
        int side = Math.min(w, h);
        float step = side / (float) SIZE;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        cellRadius = step / 4f;
        for (Cell cell : grid) {
            cell.x = (int) (left + step * cell.column + step / 2);
            cell.y = (int) (top + step * cell.row + step / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad returns false, so the event is not consumed here.
        if (!isEnabled()) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A leftover pattern, for example one still shown in error mode, is cleared and
                // reported before a new one starts.
                if (!pattern.isEmpty()) {
                    clearPattern();
                    if (listener != null) listener.onPatternCleared();
                } else {
                    // With nothing drawn, this only cancels a pending clear and resets the mode.
                    removeCallbacks(clearRunnable);
                    displayMode = DisplayMode.DEFAULT;
                }
                drawing = true;
                // Stops a scrolling parent from taking over the gesture once drawing begins.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The touch may land on no cell; drawing then goes on until the finger reaches
                // one.
                addHitCell();
                invalidate();
                // Consuming DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves with drawing false are consumed but change nothing.
                if (drawing) {
                    addHitCell();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    // Checks the lift point too, so a cell reached after the last move is not
                    // lost.
                    addHitCell();
                    drawing = false;
                    invalidate();
                    // A lift that chose no cell reports nothing.
                    if (!pattern.isEmpty() && listener != null) {
                        // A copy is passed, so the listener may keep it while the view clears or
                        // redraws its own list.
                        List<Cell> cells = new ArrayList<>(pattern);
                        listener.onPatternComplete(cells);
                        listener.onPatternDetected(cells);
                    }
                }
                return true;
            // A cancel drops the partial pattern and reports the clear; a later up is ignored
            // because drawing is false.
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    clearPattern();
                    if (listener != null) listener.onPatternCleared();
                }
                return true;
            default:
                return true;
        }
    }

    /** Adds the cell under the finger, and the one passed over on the way to it, if not chosen yet. */
    private void addHitCell() {
        Cell hit = null;
        for (Cell cell : grid) {
            float dx = fingerX - cell.x;
            float dy = fingerY - cell.y;
            // A cell counts as hit within 1.5 radii of its centre (2.25 is 1.5 squared); with
            // radius 90 px that is up to 135 px.
            if (dx * dx + dy * dy <= cellRadius * cellRadius * 2.25f) {
                hit = cell;
                // Neighbouring centres are 4 radii apart and hit zones reach 1.5, so zones never
                // overlap and the first match is the only one.
                break;
            }
        }
        // Missing every cell, or touching one already chosen, adds nothing, so a pattern never
        // repeats a cell.
        if (hit == null || pattern.contains(hit)) return;
        if (pattern.isEmpty()) {
            // onPatternStart fires on the first cell reached, not on touch down.
            if (listener != null) listener.onPatternStart();
            drawing = true;
        } else {
            Cell last = pattern.get(pattern.size() - 1);
            int rowGap = hit.row - last.row;
            int columnGap = hit.column - last.column;
            // Both gaps even means the hop jumps over exactly one cell in its line. From id 1 to
            // id 3 the gaps are 0 and 2, so id 2 is added first; from id 1 to id 9 the middle is
            // id 5. Negative gaps work too, since -2 % 2 is 0 and -2 / 2 is -1.
            if (rowGap % 2 == 0 && columnGap % 2 == 0) {
                Cell middle = grid[(last.row + rowGap / 2) * SIZE + last.column + columnGap / 2];
                // A middle cell that was already chosen is not added again.
                if (!pattern.contains(middle)) pattern.add(middle);
            }
        }
        // The hit cell always goes last, after any middle cell.
        pattern.add(hit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ERROR recolours only the chosen cells and lines; idle cells keep the normal colour.
        int chosenColor = ContextCompat.getColor(getContext(),
                displayMode == DisplayMode.ERROR ? R.color.lock_pattern_error : R.color.lock_pattern_selected);
        int idleColor = ContextCompat.getColor(getContext(), R.color.lock_pattern_normal);
        linePaint.setColor(chosenColor);
        // Segments join consecutive chosen cells, so n cells give n - 1 lines.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
        }
        // The line to the finger shows only while drawing, not after the lift.
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(last.x, last.y, fingerX, fingerY, linePaint);
        }
        // Cells are drawn after the lines, so rings and dots sit on top of them.
        for (Cell cell : grid) {
            boolean chosen = pattern.contains(cell);
            cellPaint.setColor(chosen ? chosenColor : idleColor);
            cellPaint.setStyle(Paint.Style.STROKE);
            // Every cell gets a 2dp ring.
            cellPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            canvas.drawCircle(cell.x, cell.y, cellRadius, cellPaint);
            cellPaint.setStyle(Paint.Style.FILL);
            // Chosen cells get a dot of 2/5 of the radius and idle cells 1/5: 36 px against 18 px
            // for radius 90.
            canvas.drawCircle(cell.x, cell.y, chosen ? cellRadius / 2.5f : cellRadius / 5f, cellPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending delayed clear, so it does not run after the view is detached.
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }
}
