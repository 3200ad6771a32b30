/*
 * Supplies the letter index list: one row per string in the letters list, with position used
 * directly as the index into it. Each row is inflated from the alphabet item layout, and its
 * TextView is cached in the row's tag so that a recycled row skips the view lookup.
 */
package cc.seltavik.com.chefchili.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.seltavik.com.chefchili.dto.IdName;

import com.seltavik.cc.eggs.R;

import java.util.List;

class AlphabetAdapter extends BaseAdapter {
    List<IdName> items;
    private List<String> letters;
    private LayoutInflater inflater;

    public AlphabetAdapter(Context context, List<IdName> items, ListView categoryListView, List<String> letters) {
        super();
        this.letters = letters;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public Object getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextView txt = null;
        // A new row stores its TextView as the tag, and a recycled row reads it back. This cast
        // relies on every row having been created by this method.
        if (convertView == null) {
            view = inflater.inflate(R.layout.one_item_alphabet, parent, false);
            txt = view.findViewById(R.id.alphabet_text_view);
            view.setTag(txt);
        } else {
            txt = (TextView) convertView.getTag();
        }
        txt.setText(letters.get(position));
        return view;
    }
}
