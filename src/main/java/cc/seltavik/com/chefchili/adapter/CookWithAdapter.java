/*
 * Supplies ListView-style rows of ingredient names. Each row shows the name, then the category in
 * parentheses when there is one, then " /unit" when the unit is non-empty. For example, name
 * "Flour", category "wheat" and unit "g" give "Flour (wheat) /g". A row's TextView is kept as its
 * tag so that reused rows skip the lookup.
 */
package cc.seltavik.com.chefchili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.seltavik.com.chefchili.dto.BaseIngredientItem;

import com.seltavik.cc.eggs.R;

import java.util.List;

public class CookWithAdapter extends BaseAdapter
{
	private List<BaseIngredientItem> items;
	/**
	 * Overwritten on every getView call to point at the TextView of the row being bound.
	 */
	TextView nameView;
	private RelativeLayout rowLayout;
	private Context context;

	public CookWithAdapter(List<BaseIngredientItem> items, Context context) 
	{
		super();
		this.items = items;
		this.context = context;
	}
	/**
	 * Returns only the item's name, not the item itself.
	 */
	@Override
	public String getItem(int position) 
	{
		return items.get(position).getName();
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		// A new row is inflated only when there is no view to reuse; its TextView is stored as the
		// tag for later reuse.
		if(convertView==null){
			 view = LayoutInflater.from(context).inflate(R.layout.one_item_cook_with, parent,false);
			nameView = view.findViewById(R.id.textview);
			view.setTag(nameView);
		}else{
			view = convertView;
			nameView = (TextView)view.getTag();
		}
		rowLayout = view.findViewById(R.id.main_layout);
		if(items != null){
			String category = items.get(position).getCategory();
			String unit = items.get(position).getUnit();

			String finalIngredientName;
			if (category != null)
			{
				finalIngredientName = items.get(position).getName()+" ("+category+")";
			}
			else
			{
				finalIngredientName = items.get(position).getName();
			}

			// The background is set on every bind, so a reused row never keeps another color.
			rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white_black));
			if(unit != null && !unit.equalsIgnoreCase(""))
				finalIngredientName += " /"+unit;
			nameView.setText(finalIngredientName);
		}

		return view;
	}	

}
