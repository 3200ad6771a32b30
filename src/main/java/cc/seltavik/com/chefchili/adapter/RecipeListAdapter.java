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
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.io.File;
import java.util.List;

/**
 * The recipes of a recipe list (and of a recipe's similar recipes) as rows of Room's recipe table:
 * the picture from the images folder (the placeholder when the image pack does not have it), the
 * favourite mark, the name and the calories. A tap reports the row's position to the callback.
 */
public class RecipeListAdapter extends RecyclerView.Adapter<RecipeListAdapter.RecipeViewHolder> {
    private final Context context;
    private final List<Recipe> recipes;
    private final ItemClickCallback callback;

    public RecipeListAdapter(Context context, List<Recipe> recipes, ItemClickCallback callback) {
        this.context = context;
        this.recipes = recipes;
        this.callback = callback;
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.one_item_recipe_list, parent, false);
        return new RecipeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return recipes == null ? 0 : recipes.size();
    }

    @Override
    public void onBindViewHolder(RecipeViewHolder holder, int position) {
        Recipe recipe = recipes.get(position);
        holder.nameText.setText(AppUtils.capitalizeWords(recipe.getRecipeName(), " "));
        // 0 calories means the value is unknown, so no line is shown for it
        holder.caloriesText.setText(recipe.getCaloriesValue() > 0
                ? context.getString(R.string.recipe_calories_format, Math.round(recipe.getCaloriesValue())) : "");
        holder.favouriteImage.setVisibility(recipe.isFavorite() ? View.VISIBLE : View.GONE);
        File image = recipe.getImage() == null ? null : new File(BaseActivity.getImagesPath() + recipe.getImage());
        if (image != null && image.exists()) {
            BaseActivity.loadFileImage(context, image, holder.recipeImage, R.drawable.default_image, false);
        } else {
            holder.recipeImage.setImageResource(R.drawable.default_image);
        }
        holder.itemView.setOnClickListener(v -> callback.onItemClick(v, holder.getAdapterPosition()));
    }

    /** Holds one row's views. */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView recipeImage;
        private final ImageView favouriteImage;
        private final TextView nameText;
        private final TextView caloriesText;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            recipeImage = itemView.findViewById(R.id.recipe_image);
            favouriteImage = itemView.findViewById(R.id.edubank);
            nameText = itemView.findViewById(R.id.recipe_name);
            caloriesText = itemView.findViewById(R.id.calories_count);
        }
    }
}
