/*
 * Binds each Review in a list to a row showing the recipe's name and picture, the user's star
 * rating, a formatted date and the review text, and passes a row tap to an ItemClickCallback with
 * that row's position. The adapter keeps the list reference it is given, so the caller changes
 * that same list and then notifies the adapter.
 */
package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.callbacks.ItemClickCallback;
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The user's own reviews (UserReviewsActivity), one row per recipe: its picture and name, the
 * rating, when and the text. A tap on a row goes to the callback with the row's position; the
 * activity owns the list and the swipe actions.
 */
public class UserReviewsAdapter extends RecyclerView.Adapter<UserReviewsAdapter.UserReviewViewHolder> {
    private final Context context;
    /**
     * The caller's list object itself; getItemCount and each bind read from it directly.
     */
    private final ArrayList<Review> reviews;
    private final ItemClickCallback callback;

    public UserReviewsAdapter(Context context, ArrayList<Review> reviews, ItemClickCallback callback) {
        this.context = context;
        this.reviews = reviews;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public UserReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserReviewViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.one_item_user_review, parent, false));
    }

    @Override
    public void onBindViewHolder(UserReviewViewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.recipeName.setText(review.getEntityName());
        // Puts the default picture in first, so a recycled row shows it instead of the previous
        // recipe's image until the load below sets the new one.
        holder.recipeImage.setImageResource(R.drawable.default_image);
        BaseActivity.loadLocalOrRemoteImage(context, "https://media.example/recipes/", review.getEntityImage(),
                holder.recipeImage, false);
        // A review with no rating (a null userRate) shows zero stars; passing the null straight on
        // would fail when it is unboxed to a float.
        holder.rating.setRating(review.getUserRate() == null ? 0f : review.getUserRate());
        // The stored time stamp is used as epoch milliseconds, the unit Timestamp's long
        // constructor expects, and is formatted with the shared date-time format.
        holder.date.setText(AppUtils.createDateTimeFormat().format(new Timestamp(review.getTimeStamp())));
        holder.text.setText(review.getUserReview());
        // A review with empty or null text hides the text view with GONE, so a rating-only review
        // leaves no blank space in its row.
        holder.text.setVisibility(AppUtils.isNotEmptyOrNull(review.getUserReview()) ? View.VISIBLE : View.GONE);
        // The position is read at tap time, so rows removed above this one do not shift it.
        holder.itemView.setOnClickListener(v -> callback.onItemClick(v, holder.getAdapterPosition()));
    }

    /**
     * Looks each view up by id once, when the row is inflated, so each later bind only sets
     * values.
     */
    static class UserReviewViewHolder extends RecyclerView.ViewHolder {
        final ImageView recipeImage;
        final TextView recipeName, date, text;
        final RatingBar rating;

        UserReviewViewHolder(View itemView) {
            super(itemView);
            recipeImage = itemView.findViewById(R.id.recipe_image);
            recipeName = itemView.findViewById(R.id.recipe_name);
            rating = itemView.findViewById(R.id.review_rating);
            date = itemView.findViewById(R.id.review_date);
            text = itemView.findViewById(R.id.review_text);
        }
    }
}
