package cc.seltavik.com.chefchili.utils.dragndroplist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.List;

import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.MethodDescription;

/**
 * The preparation steps of a contribution (table method_desc, in stored order) as rows of a
 * DragNDropListView: each row shows its step and a handle (handleId) to drag it by. A drop stores
 * the new order, so the contribution sends the steps as the user arranged them. Steps built in the
 * smart mode ("Chop onion for 5 mins") fit one line; the own mode's free text wraps.
 */
public class DragNDropStepAdapter extends SimpleCursorAdapter {

    private final int handleId;
    private final boolean smart;

    public DragNDropStepAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
                                int handleId, boolean smart) {
        super(context, layout, cursor, from, to, 0);
        this.handleId = handleId;
        this.smart = smart;
    }

    /** The id of the view in each row that starts a drag. */
    public int getHandleId() {
        return handleId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        for (int id : mTo) {
            View field = view.findViewById(id);
            if (field instanceof TextView) {
                ((TextView) field).setSingleLine(smart);
            }
        }
    }

    /**
     * Moves the step at position from to position to and shows the new order. All steps are written
     * again in their new order: each step's text is unique in method_desc, so changing rows in place
     * would clash midway.
     */
    public void moveStep(int from, int to) {
        if (from == to) {
            return;
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
        List<MethodDescription> steps = databaseHelper.getMethodDescriptionList();
        steps.add(to, steps.remove(from));
        databaseHelper.clearMethodDescriptions();
        for (MethodDescription step : steps) {
            databaseHelper.insertMethodDescription(step.getDescription());
        }
        changeCursor(databaseHelper.getMethodDescriptionCursor());
    }
}
