/*
 * Holds the description, date-time and delete views of one menu plan row, looked up once so
 * MenuPlannerAdapter can fill them and attach listeners on each bind.
 */
package cc.seltavik.com.chefchili.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cc.eggs.R;

public class MenuPlanViewHolder extends RecyclerView.ViewHolder {
    public TextView descriptionText;
    public TextView dateTimeText;
    public LinearLayout deleteButton;

    public MenuPlanViewHolder(View itemView) {
        super(itemView);
        descriptionText = itemView.findViewById(R.id.description);
        dateTimeText = itemView.findViewById(R.id.datetime);
        deleteButton = itemView.findViewById(R.id.delete_item);
    }
}
