/*
 * Shows benefit items in a RecyclerView, alternating rows between a left and a right layout.
 * Binding an even position fills the left text and image and hides the right side; odd positions
 * do the reverse, and each side slides in with its own animation. Row images are read from the
 * benefits_images asset folder, with default_benefit.png when the item names none. Tapping a row's
 * text opens a dialog with the item's benefit text. The last loaded image and its name are kept in
 * fields that every bind call reuses.
 */
package cc.seltavik.com.chefchili.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.dto.BenefitItem;

import com.seltavik.cc.eggs.R;

import java.io.InputStream;
import java.util.ArrayList;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.BenefitViewHolder> {
    ArrayList<BenefitItem> items;
    Context context;
    /**
     * Scratch state that each bind overwrites, not a per-row value; it only carries the asset
     * load's result to setImageDrawable within the same call.
     */
    Drawable benefitImage = null;
    String currentImageName = null;

    public static class BenefitViewHolder extends RecyclerView.ViewHolder{
        TextView textLeft;
        TextView textRight;
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
        ImageView leftImage;
        ImageView rightImage;
        public BenefitViewHolder(View view) {
            super(view);
            this.textLeft = view.findViewById(R.id.benefits_text_left);
            this.textRight = view.findViewById(R.id.benefits_text_right);
            this.leftLayout = view.findViewById(R.id.left_layout);
            this.rightLayout = view.findViewById(R.id.right_layout);
            this.leftImage = view.findViewById(R.id.left_image);
            this.rightImage = view.findViewById(R.id.right_image);
        }
    }

    /**
     * Loads the anim resource and starts it at once on the view, so the animation replays every
     * time a row is bound, including when it scrolls back into view.
     */
    private void animateIn(View view, int id){
        Animation animSlideLeft = AnimationUtils.loadAnimation( this.context,id);
        view.startAnimation(animSlideLeft);
    }

    /**
     * A message-only dialog whose single OK button just dismisses it.
     */
    private void showDialog(String description){
        new AlertDialog.Builder(context)
                .setMessage(description)
                .setPositiveButton(context.getResources().getString(R.string.ok_all_caps), (dlg, id)->{
                    dlg.dismiss();
                })
                .show();
    }

    /**
     * Both detail methods behave the same way: they show the item's benefit text, the text already
     * on the row, and ignore the view argument.
     */
    private void showLeftDetail(int position, View v){
        showDialog(this.items.get(position).getBenefit());
    }

    private void showRightDetail(int position, View v){
        showDialog(this.items.get(position).getBenefit());
    }

    @Override
    public void onBindViewHolder(BenefitViewHolder holder, int position) {
        // Converts 250dp and 100dp to pixels with the current display metrics; at density 2.0 this
        // gives 500 by 200 pixels.
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                250,
                this.context.getResources().getDisplayMetrics()
        );

        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                100,
                this.context.getResources().getDisplayMetrics()
        );

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Marks the asset bitmaps as high density (240 dpi), so they are scaled from that density
        // when they are decoded for the screen.
        options.inDensity = DisplayMetrics.DENSITY_HIGH;
        // Even positions use the left side and odd positions the right: 0 left, 1 right, 2 left.
        if ((position % 2) == 0){
            holder.textLeft.setText(this.items.get(position).getBenefit());
            holder.textLeft.setOnClickListener(x->{
                showLeftDetail(position, x);
            });
            // Both sides are set on every bind because holders are recycled; a holder that last
            // showed the other side would otherwise keep it visible.
            holder.rightLayout.setVisibility(View.INVISIBLE);
            holder.leftLayout.setVisibility(View.VISIBLE);
            InputStream ims;
            try {
                this.currentImageName = this.items.get(position).getImage();
                if (this.currentImageName == null){
                    this.currentImageName = "default_benefit.png";
                }
                // The path is the folder plus the item's file name, for example
                // benefits_images/default_benefit.png when the item's image is null.
                ims = this.context.getResources().getAssets().open("benefits_images/" + this.currentImageName );
                this.benefitImage = Drawable.createFromResourceStream(this.context.getResources(), null, ims, null, options);
                ims.close();
            } catch (Exception e) {
                // no picture rather than the previous item's
                this.benefitImage = null;
                System.out.println(e);
            }
            holder.leftImage.setImageDrawable(this.benefitImage);
            // The left side uses slide_out_right and the right side slide_out_left.
            animateIn(holder.leftLayout, R.anim.slide_out_right);
        }else{
            holder.textRight.setText(this.items.get(position).getBenefit());
            holder.textRight.setOnClickListener(x->{
                showRightDetail(position, x);
            });
            holder.leftLayout.setVisibility(View.INVISIBLE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            InputStream ims;
            try {
                this.currentImageName = this.items.get(position).getImage();
                if (this.currentImageName == null){
                    this.currentImageName = "default_benefit.png";
                }
                ims = this.context.getResources().getAssets().open("benefits_images/" + this.currentImageName );
                this.benefitImage = Drawable.createFromResourceStream(this.context.getResources(), null, ims, null, options);
                ims.close();
            } catch (Exception e) {
                // no picture rather than the previous item's
                this.benefitImage = null;
                System.out.println(e);
            }

            holder.rightImage.setImageDrawable(this.benefitImage);
            animateIn(holder.rightLayout, R.anim.slide_out_left);
        }
    }

    @Override
    public BenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params declared on the item XML's root are
        // not applied.
        View v = LayoutInflater.from(this.context).inflate(R.layout.one_item_benefits_list, null);
        return new BenefitViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The items list must not be null. The constructor stores the caller's list by reference,
        // so the caller's changes show up here.
        return this.items.size();
    }

    public BenefitsAdapter(ArrayList<BenefitItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

}
