package cc.seltavik.com.chefchili.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cc.eggs.R;

/**
 * The drag handle beside the recipe list: it follows the list as it scrolls, and dragging it
 * jumps the list to the same fraction of its items. It hides itself when every item fits on the
 * screen, since there is then nothing to scroll.
 */
public class FastScroller extends LinearLayout {

    private final View handle;
    private RecyclerView recyclerView;
    // true while the finger holds the handle, so the list's own scroll events do not move it back
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            updateHandle();
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        handle = new View(context);
        handle.setBackgroundResource(R.drawable.fast_scroller_handle);
        float density = getResources().getDisplayMetrics().density;
        addView(handle, new LayoutParams((int) (8 * density), (int) (40 * density)));
    }

    /** Attaches the scroller to the list it drives. */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        // the list's size is known only after its next layout
        recyclerView.post(this::updateHandle);
    }

    private void updateHandle() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        setVisibility(range > extent ? VISIBLE : INVISIBLE);
        if (!dragging && range > extent) {
            float fraction = recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
            moveHandle(fraction);
        }
    }

    private void moveHandle(float fraction) {
        float top = Math.max(0f, Math.min(1f, fraction)) * (getHeight() - handle.getHeight());
        handle.setY(top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                handle.setSelected(true);
                float fraction = getHeight() > 0 ? event.getY() / getHeight() : 0f;
                moveHandle(fraction);
                int count = recyclerView.getAdapter().getItemCount();
                int position = Math.max(0, Math.min(count - 1, Math.round(fraction * (count - 1))));
                recyclerView.scrollToPosition(position);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                handle.setSelected(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
