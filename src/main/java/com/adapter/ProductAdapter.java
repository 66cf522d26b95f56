/*
 * Shows product rows in an ArrayAdapter, using the third string of each ShuffledStringTriple as
 * the title and the first as an exhibitor count. filter narrows the visible list in place by
 * matching a case-insensitive substring against titles, drawing candidates from a snapshot taken
 * at construction. getView, getCount and getItem all read the same filtered list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.resources.AppResources;
import com.model.ShuffledStringTriple;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends ArrayAdapter
{
	private Context context;
	private List<ShuffledStringTriple> items;
	private int resourceId;
	/**
	 * Snapshot of the items at construction; filter rebuilds the visible list from it, so later
	 * changes to the visible list never reach it.
	 */
	private ArrayList<ShuffledStringTriple> originalItems;
	/**
	 * Reassigned on each getView call and holds only the current row's views.
	 */
	ProductViewHolder holder = null;

	@Override
	public Object getItem(int position)
	{
		return getProduct(position);
	}

	public ProductAdapter(Context context, int resourceId, List items)
	{
		// The same list object goes to super and to items, so filter's clear and add calls also
		// change what ArrayAdapter holds.
		super(context, resourceId, items);

		this.context = context;
		this.items = items;

		originalItems = new ArrayList<ShuffledStringTriple>();

		originalItems.addAll(items);

		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = null;

		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(AppResources.LayoutIds.product_row, null);

			holder = new ProductViewHolder();

			holder.exhibitorCountText = (TextView)row.findViewById(AppResources.ViewIds.exhibitorCountText);
			holder.countLayout = (RelativeLayout)row.findViewById(AppResources.ViewIds.productCount);
			holder.titleText = (TextView)row.findViewById(AppResources.ViewIds.title);

			row.setTag(holder);
		}
		else
		{
			holder = (ProductViewHolder)row.getTag();
		}

		ShuffledStringTriple product = items.get(position);

		if(StringUtils.isNotEmptyText(product.getThird()))
		{
			holder.titleText.setText(product.getThird());
		}
		else
		{
			holder.titleText.setText("");
		}

		if(StringUtils.isNotEmptyText(product.getFirst()))
		{
			holder.exhibitorCountText.setText(product.getFirst());
		}
		else
		{
			// A product with no count hides the whole count layout rather than showing an empty
			// number.
			holder.countLayout.setVisibility(View.GONE);
		}

		return row;
	}

	public void filter(String charText)
	{
		// Both the query and each title are lowercased with the default locale, so "PEN" matches
		// "Fountain pen".
		charText = charText.toLowerCase(Locale.getDefault());

		// Cleared first, then refilled from the snapshot, so repeated calls never stack matches.
		items.clear();

		if(charText.length() == 0)
		{
			// An empty query restores every product from the snapshot.
			items.addAll(originalItems);
		}
		else
		{
			for(ShuffledStringTriple product : originalItems)
			{
				if(product.getThird().toLowerCase(Locale.getDefault()).contains(charText))
				{
					items.add(product);
				}
			}
		}

		// One redraw after the list is rebuilt.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	public ShuffledStringTriple getProduct(int position)
	{
		return items.get(position);
	}

	static class ProductViewHolder
	{
		TextView titleText;
		TextView exhibitorCountText;
		RelativeLayout countLayout;
	}
}
