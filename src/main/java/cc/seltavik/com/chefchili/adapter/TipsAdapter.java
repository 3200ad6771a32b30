package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.seltavik.com.chefchili.dto.DishItem;

import com.seltavik.cc.eggs.R;

/**
 * The tips of one sub-category, one card each (a page of TipsPagerAdapter). A tip may carry the
 * search term highlighted as HTML (bold, coloured), so it is shown as HTML.
 */
public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipViewHolder> {
    private final Context context;
    private final DishItem tips;

    static class TipViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TipViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.tip_text);
        }
    }

    public TipsAdapter(Context context, DishItem tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(context).inflate(R.layout.one_item_tips, parent, false));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBindViewHolder(TipViewHolder holder, int position) {
        holder.text.setText(Html.fromHtml(tips.getItems().get(position)));
    }

    @Override
    public int getItemCount() {
        return tips.getItems().size();
    }
}
