/*
 * Shows recipe images from one of two sources chosen at construction: bundled resource ids, or
 * file names looked up in an images folder under the stored "dbPath", with a remote URL used when
 * a file is missing. Binding position 0 calls the PositionCallback's onPositionChanged, and
 * binding the last position calls onPositionSelected. Once laid out, each row's height is set to
 * its width minus 5.
 */
package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.callbacks.PositionCallback;

import com.seltavik.cc.eggs.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter showing recipe images, either bundled image resources
 * or downloaded image files with a remote fallback
 */
public class RecipeImageAdapter extends RecyclerView.Adapter<RecipeImageAdapter.RecipeImageViewHolder> {

    private ArrayList<String> fileNames; //This list contains all the file names
    private Context context; // context of the activity which uses the adapter
    private PositionCallback listener; // notified when the first or last item is bound
    private boolean useLocalImages; // whether bundled image resources are shown instead of files
    private int[] localImageIds; // bundled image resource ids
    private String imageDirectory; // holds external image directory

    public RecipeImageAdapter(Context context, boolean useLocalImages, int[] localImageIds, ArrayList<String> fileNames, PositionCallback listener) {
        super();
        this.fileNames = fileNames;
        this.context = context;
        this.listener = listener;
        this.useLocalImages = useLocalImages;
        this.localImageIds = localImageIds;
        SharedPreferences preferences = context.getSharedPreferences("ccSharedPreference", Context.MODE_PRIVATE);
        // With no stored "dbPath", this becomes the relative path "images/".
        imageDirectory = preferences.getString("dbPath", "") + "images/";
    }

    @Override
    public RecipeImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.one_item_language_loader, null);
        return new RecipeImageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Only the selected source is counted, so the other one may be null.
        return useLocalImages ? localImageIds.length : fileNames.size();
    }

    @Override
    public void onBindViewHolder(final RecipeImageViewHolder holder, final int position) {
        // A list of one item only triggers onPositionChanged, because position 0 never reaches the
        // last-item check.
        if (position == 0) {
            listener.onPositionChanged(position);
        } else {
            int listSize = useLocalImages ? localImageIds.length : fileNames.size();
            if (position == listSize - 1) {
                listener.onPositionSelected(position);
            }
        }
        // Posting waits until the row has a measured width; a width of 300 px gives a height of
        // 295 px.
        holder.itemView.post(() -> {
            // keep the item nearly square
            int widthOfImage = holder.itemView.getWidth();
            holder.itemView.getLayoutParams().height = widthOfImage - 5;
            holder.itemView.requestLayout();
        });
        try {
            if (useLocalImages) {
                holder.imageView.setImageResource(localImageIds[position]);
            } else {
                // A null name shows default_image directly; otherwise the local file is preferred,
                // and the remote URL is built from a fixed base plus the name, with default_image
                // passed to either loader.
                if (fileNames.get(position) != null) {
                    File file = new File(imageDirectory + fileNames.get(position));
                    if (file.exists()) {
                        BaseActivity.loadFileImage(context, file, holder.imageView, R.drawable.default_image, false);
                    } else {
                        BaseActivity.loadUrlImage(context, "https://storage.googleapis.com/sample_bucket/" + fileNames.get(position),
                                holder.imageView, R.drawable.default_image, false);
                    }
                } else {
                    holder.imageView.setImageResource(R.drawable.default_image);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, for example an index past the end of localImageIds.
            e.printStackTrace();
        }
    }

    // View holder for one image item
    public class RecipeImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public RecipeImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_recipe);
        }
    }
}
