/*
 * Binds each Review in the given list to one inflated row; the holder looks up the five views
 * once, and each bind sets all of them again, since a recycled row keeps whatever the previous
 * review left in it.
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
import cc.seltavik.com.chefchili.dto.Review;
import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Other users' reviews of a recipe (RecipeReviewsActivity): who wrote each (guests under the guest
 * label), the rating, when and the text. Read-only.
 */
public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {
    private final ArrayList<Review> reviews;

    /**
     * The list is held, not copied, and its size is the row count.
     */
    public ReviewsAdapter(ArrayList<Review> reviews) {
        this.reviews = reviews;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.one_item_review, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        Review review = reviews.get(position);
        Context context = holder.itemView.getContext();
        // Only an anonymity flag of exactly 1 hides the name; any other value shows the stored
        // user name.
        holder.userName.setText(review.getIsAnonymous() == 1
                ? context.getString(R.string.sign_in_guest_text) : review.getUserName());
        // With no address the default picture is set explicitly, so a recycled row never keeps
        // another reviewer's photo.
        if (AppUtils.isNotEmptyOrNull(review.getUserImageUrl())) {
            BaseActivity.loadUrlImage(context, review.getUserImageUrl(), holder.userImage, R.drawable.user_default, true);
        } else {
            holder.userImage.setImageResource(R.drawable.user_default);
        }
        holder.rating.setRating(review.getUserRate());
        // The time stamp is read as milliseconds since the epoch and formatted with the app's
        // shared date and time pattern.
        holder.date.setText(AppUtils.createDateTimeFormat().format(new Timestamp(review.getTimeStamp())));
        // A rating without a text shows no empty text line.
        holder.text.setText(review.getUserReview());
        // Visibility is set on every bind in both directions, so a row reused from a review
        // without text shows the text again.
        holder.text.setVisibility(AppUtils.isNotEmptyOrNull(review.getUserReview()) ? View.VISIBLE : View.GONE);
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        final ImageView userImage;
        final TextView userName, date, text;
        final RatingBar rating;

        ReviewViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.user_image);
            userName = itemView.findViewById(R.id.user_name);
            rating = itemView.findViewById(R.id.review_rating);
            date = itemView.findViewById(R.id.review_date);
            text = itemView.findViewById(R.id.review_text);
        }
    }
}
