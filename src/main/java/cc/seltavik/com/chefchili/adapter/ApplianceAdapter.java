package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.callbacks.ItemClickCallback;
import cc.seltavik.com.chefchili.dto.Appliance;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

/**
 * Grid of appliances, each tile with its image and name. A tap hands the tile and its position to
 * the ItemClickCallback; AppliancesList animates the tile's relative_layout_id and then opens the
 * recipes of that appliance's cooking types.
 */
public class ApplianceAdapter extends RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder> {
    private final ArrayList<Appliance> appliances;
    private final Context context;
    private final ItemClickCallback clickCallback;

    public ApplianceAdapter(ArrayList<Appliance> appliances, Context context, ItemClickCallback clickCallback) {
        this.appliances = appliances;
        this.context = context;
        this.clickCallback = clickCallback;
    }

    @Override
    public ApplianceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.one_item_appliance, parent, false);
        return new ApplianceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplianceViewHolder holder, int position) {
        Appliance appliance = appliances.get(position);
        holder.nameView.setText(appliance.getName());
        // Appliance images ship in the same image pack, and have the same remote home, as the
        // category images of CoursesAdapter.
        BaseActivity.loadLocalOrRemoteImage(context, "https://media.example/recipes/", appliance.getImage(),
                holder.imageView, false);
        // The position is read at tap time, so a rebound tile reports where it is now.
        holder.itemView.setOnClickListener(v -> clickCallback.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return appliances == null ? 0 : appliances.size();
    }

    static class ApplianceViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameView;

        ApplianceViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.appliance_image);
            nameView = v.findViewById(R.id.appliance_name);
        }
    }
}
