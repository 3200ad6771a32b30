package cc.seltavik.com.chefchili.utils.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging: a touch that starts on a row's handle (the adapter's
 * handle id) lifts that row, the row follows the finger, and where the finger is lifted the row is
 * dropped; the adapter then stores the new order. Touches anywhere else scroll and click as in any
 * list.
 */
public class DragNDropListView extends ListView {

    private DragNDropStepAdapter dragNDropAdapter;
    /** The position of the row being dragged, or INVALID_POSITION when there is no drag. */
    private int dragPosition = INVALID_POSITION;
    private View draggedRow;
    private float dragStartY;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragNDropAdapter(DragNDropStepAdapter adapter) {
        dragNDropAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                draggedRow.setTranslationY(event.getY() - dragStartY);
                break;
            case MotionEvent.ACTION_UP:
                int from = dragPosition;
                // The lifted row is put back first, so it does not hide the row under the finger.
                endDrag();
                dragNDropAdapter.moveStep(from, dropPosition(event.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /** Lifts the row under the event when the event is on that row's handle. */
    private boolean startDrag(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (dragNDropAdapter == null || position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(dragNDropAdapter.getHandleId());
        if (handle == null) {
            return false;
        }
        Rect handleArea = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        offsetDescendantRectToMyCoords(handle, handleArea);
        if (!handleArea.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        dragPosition = position;
        draggedRow = row;
        dragStartY = event.getY();
        row.setAlpha(0.6f);
        // A scrolling parent must not take the gesture over while the row moves.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** The row under y; above the first row is the first position, below the last the last one. */
    private int dropPosition(float y) {
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position == INVALID_POSITION) {
            position = (getChildCount() > 0 && y < getChildAt(0).getTop()) ? getFirstVisiblePosition() : getCount() - 1;
        }
        return position;
    }

    private void endDrag() {
        draggedRow.setTranslationY(0);
        draggedRow.setAlpha(1f);
        draggedRow = null;
        dragPosition = INVALID_POSITION;
    }
}
