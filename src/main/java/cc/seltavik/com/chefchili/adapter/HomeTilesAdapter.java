/*
 * Renders home screen category tiles in a RecyclerView. Each tile has a title, a background
 * drawable, a background color and an icon read from assets. The first eight positions get fixed
 * backgrounds and colors by index; later positions pick them at random on every bind. The column
 * width from AppUtils is cached in tileSize and sets both the shared layout params with their
 * margins and the tile height. Clicks are forwarded to the ItemClickCallback with the bound
 * position.
 */
package cc.seltavik.com.chefchili.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.callbacks.ItemClickCallback;
import cc.seltavik.com.chefchili.dto.HomeCategory;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class HomeTilesAdapter extends RecyclerView.Adapter<HomeTilesAdapter.HomeTileViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<HomeCategory> items;
    private Context context;
    private ItemClickCallback clickListener;
    private TableRow.LayoutParams tileParams;
    /**
     * 0 means not yet computed; computeTileSize fills it on first use and returns the cached value
     * after that.
     */
    private int tileSize;

    /**
     * tileIcons and tileColors each have eight entries, so positions 0 to 7 map one to one onto
     * them.
     */
    private int [] tileIcons = new int [] {
            R.drawable.recipe_img_1,
            R.drawable.recipe_img_2,
            R.drawable.recipe_img_3,
            R.drawable.recipe_img_4,
            R.drawable.recipe_img_5,
            R.drawable.recipe_img_6,
            R.drawable.recipe_img_7,
            R.drawable.recipe_img_8,
    };

    private int [] tileColors = new int [] {
            R.color.tile_1,
            R.color.tile_2,
            R.color.tile_3,
            R.color.tile_4,
            R.color.tile_5,
            R.color.tile_6,
            R.color.tile_7,
            R.color.tile_8,
    };

    public static class HomeTileViewHolder extends RecyclerView.ViewHolder{
        ImageView tileIcon;

        LinearLayout tileLayout;
        LinearLayout tileColorLayout;
        CardView tileOuter;

        TextView tileText;
        public HomeTileViewHolder(View view) {
            super(view);
            tileOuter = view.findViewById(R.id.home_tile_outer);
            tileLayout = view.findViewById(R.id.tile);
            tileIcon = view.findViewById(R.id.tile_icon);
            tileText = view.findViewById(R.id.tile_text);
            tileColorLayout = view.findViewById(R.id.tile_color_layout);
        }
    }

    public HomeTilesAdapter(Context context, ArrayList<HomeCategory> items, ItemClickCallback clickListener) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    private void onTileClick(int position, View view){
        this.clickListener.onItemClick(view, position);
    }

    /**
     * If the asset cannot be opened, the stack trace is printed and ims stays null;
     * BitmapFactory.decodeStream returns null for a null stream, so the caller gets a null bitmap
     * rather than an exception.
     */
    private Bitmap loadBitmap(String item){
        AssetManager assetManager = this.context.getAssets();
        InputStream ims = null;
        try {
            ims = assetManager.open(item);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(ims);
        try {
            if (ims != null) ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * One params object is shared by every tile. Its margin on each side is the tile size divided
     * by the home_tile_icon_padding_calc integer; for example, 300 divided by 10 gives 30px.
     * onBindViewHolder later sets the height of this shared object to six sevenths of the width,
     * for example 350 to 300.
     */
    private TableRow.LayoutParams getTileParams(){
        if(this.tileParams == null){
            this.tileParams =  new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, computeTileSize());
            int padding = computeTileSize()/context.getResources().getInteger(R.integer.home_tile_icon_padding_calc);
            this.tileParams.setMargins(padding, padding,padding,padding);
        }
        return this.tileParams;
    }

    private int computeTileSize(){
        // The context is cast to Activity, so this adapter needs an Activity context.
        if(tileSize == 0){
            tileSize = AppUtils.getColumnWidth((Activity)this.context, this.context.getResources().getInteger(
                    R.integer.recipe_list_grid_items_row)
            );
        }
        return tileSize;
    }

    @Override
    public void onBindViewHolder(HomeTileViewHolder holder, int position) {
        holder.tileText.setText(this.items.get(position).getTitle());

        //Set recipe icon background image
        if(position<tileIcons.length){
            holder.tileLayout.setBackground(this.context.getResources().getDrawable(tileIcons[position]));
        }else {
            // A new Random is made on every bind, so a tile past the eighth can show a different
            // background each time it is bound again.
            holder.tileLayout.setBackground(this.context.getResources().getDrawable(tileIcons[new Random().nextInt(tileIcons.length)]));
        }

        //set background color
        if(position<tileColors.length){
            holder.tileColorLayout.setBackgroundColor(this.context.getResources().getColor(tileColors[position]));
        }else {
            holder.tileColorLayout.setBackgroundColor(this.context.getResources().getColor(tileColors[new Random().nextInt(tileColors.length)]));
        }

        try{
            // Loads home_tile_icons/<iconName>.png. A missing file gives a null bitmap, which
            // clears the icon instead of throwing.
            holder.tileIcon.setImageBitmap(loadBitmap("home_tile_icons/" + items.get(position).getIconName() + ".png" ));
        }catch (Exception e){
            e.printStackTrace();
        }
        if(getTileParams() != null){
            holder.tileOuter.setLayoutParams(getTileParams());
        }
        //tile height is six sevenths of the column width
        holder.tileOuter.getLayoutParams().height = (computeTileSize() * 6) / 7;
        // Reset on every bind so that a recycled holder reports its current position.
        holder.itemView.setOnClickListener(x->{
            onTileClick(position,x);
        });
    }

    @Override
    public HomeTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item's XML layout params are kept
        // and RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.home_tile_item,parent,false);
        return new HomeTileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
