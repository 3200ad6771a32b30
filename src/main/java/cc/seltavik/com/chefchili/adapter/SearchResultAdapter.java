package cc.seltavik.com.chefchili.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.seltavik.com.chefchili.activity.RecipeSearchFragment;
import cc.seltavik.com.chefchili.dto.NameMatch;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The live matches of RecipeSearchFragment: a recipe or ingredient name with its other names. A
 * tap puts the name in the search field and submits it, which opens the matching recipes.
 */
public class SearchResultAdapter extends BaseAdapter {
    private final List<NameMatch> results;
    private final Activity activity;
    private final RecipeSearchFragment fragment;

    public SearchResultAdapter(List<NameMatch> results, Activity activity, RecipeSearchFragment fragment) {
        // A copy: the fragment clears its own list on a background thread when the next search
        // starts, and the list on screen must not change under the ListView without a notify.
        this.results = results == null ? new ArrayList<>() : new ArrayList<>(results);
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public NameMatch getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.one_item_search_result, parent, false);
        }
        NameMatch match = getItem(position);
        ((TextView) convertView.findViewById(R.id.result_name)).setText(match.getName());
        TextView akaView = convertView.findViewById(R.id.result_aka);
        boolean hasAka = match.getAka() != null && !match.getAka().isEmpty();
        akaView.setText(hasAka ? match.getAka() : "");
        akaView.setVisibility(hasAka ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(v -> fragment.setQueryFromResult(position, true));
        return convertView;
    }
}
