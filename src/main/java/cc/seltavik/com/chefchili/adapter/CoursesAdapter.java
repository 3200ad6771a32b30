/*
 * Binds a grid of course categories, each tile showing the category name and an image. When a
 * category has no image of its own, the database helper is asked for a recipe image; the call
 * passes the category name, the list of image names chosen so far, the course filter and the
 * course count. Each non-null name is then appended to that shared list. Images are loaded through
 * BaseActivity from a local file or a remote base URL. Taps go to the ItemClickCallback with the
 * bound position, and the tile height comes from AppUtils and is computed once.
 */
package cc.seltavik.com.chefchili.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.callbacks.ItemClickCallback;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.CategoryCount;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.CourseViewHolder> {
    private ArrayList<CategoryCount> courses;
    private Context context;
    private TableRow.LayoutParams tileParams;
    private ItemClickCallback clickListener;
    /**
     * Grows by one entry for every bind that finds an image and is never cleared here, so binding
     * the same position again appends its name again.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private String courseFilter = null;

    /**
     * Computed once and shared by every tile. The context must be an Activity, or the cast throws
     * ClassCastException.
     */
    private TableRow.LayoutParams getTileParams(){
        if(tileParams == null){
            int size = AppUtils.getSizeForRatio115((Activity) this.context, this.context.getResources().getInteger(
                    R.integer.recipe_list_grid_items_row));
            tileParams =  new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, size);
        }
        return tileParams;
    }

    private void onItemClick(int position, View view){
        clickListener.onItemClick(view, position);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder courseViewHolder, int position) {
        // The listener captures the position at bind time and is replaced on every bind, so a
        // recycled holder reports its new position.
        courseViewHolder.itemView.setOnClickListener(x->{
            onItemClick(position,x);
        });

        courseViewHolder.courseTitle.setText(this.courses.get(position).getName());
        courseViewHolder.courseTitle.setMinLines(2);
        // A marquee scrolls only while the view is selected, hence setSelected(true) next.
        courseViewHolder.courseTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        courseViewHolder.courseTitle.setSelected(true);
        String imageName = this.courses.get(position).getImage();
        if (imageName == null){
            imageName = DatabaseHelper.getInstance(this.context).getRecipeImage(this.courses.get(position).getName().trim(), this.imageUrls, this.courseFilter, this.courses.size());
        }

        if(imageName != null){
            this.imageUrls.add(imageName);
        }else{
            // When no name is found, an empty string is passed to the loader instead of null.
            imageName = "";
        }
        BaseActivity.loadLocalOrRemoteImage(this.context,
                "https://media.example/recipes/",
                    imageName,
                    courseViewHolder.courseImage, true);
        courseViewHolder.itemView.setLayoutParams(getTileParams());
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int shapeType) {
        // Inflated with a null parent; onBindViewHolder sets the tile's layout params itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.one_item_courses, null);
        return new CourseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null course list counts as empty.
        return this.courses == null ? 0 : this.courses.size();
    }

    public CoursesAdapter(ArrayList<CategoryCount> courses, Context context,
                          String courseFilter, ItemClickCallback clickListener) {
        this.courses = courses;
        this.context = context;
        this.courseFilter = courseFilter;
        this.clickListener = clickListener;
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder{
        private ImageView courseImage;
        private TextView courseTitle;
        public CourseViewHolder(View v) {
            super(v);
            this.courseImage = v.findViewById(R.id.large_recipe_image);
            this.courseTitle = v.findViewById(R.id.course_name);
        }
    }
}
