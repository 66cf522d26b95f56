/*
 * Lists organisers in an ArrayAdapter, each stored as a StringTriple of name, email and phone
 * (first, second, third). Each row inflates the given layout and hides any field whose text is
 * empty. Count and items come from the adapter's own list rather than ArrayAdapter's storage.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.resources.AppResources;
import com.model.StringTriple;
import com.utils.StringUtils;

import java.util.List;

public class OrganiserAdapter extends ArrayAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<StringTriple> organisers;
	private int layoutResId;
	/**
	 * Reassigned on every getView call; it only carries the current row's views.
	 */
	OrganiserViewHolder holder = null;

	@Override
	public Object getItem(int position)
	{
		return getOrganiser(position);
	}

	public OrganiserAdapter(Context context, int layoutResId, List items)
	{
		// No items go to super, so ArrayAdapter's internal list stays empty; getCount and getItem
		// are overridden to read organisers instead.
		super(context, layoutResId);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.organisers = items;

		this.layoutResId = layoutResId;

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = null;

		holder = new OrganiserViewHolder();

		if(row == null)
		{
			// Inflated with the parent and false, so the row takes the parent's layout params
			// without being attached.
			row = inflater.inflate(layoutResId, parent, false);

			holder.nameText = (TextView)row.findViewById(AppResources.ViewIds.name);
			holder.emailText = (TextView)row.findViewById(AppResources.ViewIds.email);
			holder.phoneText = (TextView)row.findViewById(AppResources.ViewIds.phone);

			row.setTag(holder);
		}
		else
		{
			holder = (OrganiserViewHolder) row.getTag();
		}

		StringTriple organiser = getOrganiser(position);

		if(StringUtils.isNotEmptyText(organiser.getFirst()))
		{
			holder.nameText.setText(organiser.getFirst());
		}
		else
		{
			// An empty name collapses its view; email and phone below follow the same rule.
			holder.nameText.setVisibility(View.GONE);
		}

		if(StringUtils.isNotEmptyText(organiser.getSecond()))
		{
			holder.emailText.setText(organiser.getSecond());
		}
		else
		{
			holder.emailText.setVisibility(View.GONE);
		}

		System.out.println("organiser model" + organiser.getThird());

		// Same rule inverted: the phone view is hidden when the third value is empty and filled
		// otherwise.
		if(StringUtils.isEmptyText(organiser.getThird()))
		{
			holder.phoneText.setVisibility(View.GONE);
		}
		else
		{
			holder.phoneText.setText(organiser.getThird());
		}

		return row;
	}

	@Override
	public int getCount()
	{
		return organisers.size();
	}

	public StringTriple getOrganiser(int position)
	{
		// An index outside the list throws IndexOutOfBoundsException from List.get.
		return organisers.get(position);
	}

	static class OrganiserViewHolder
	{
		TextView nameText;
		TextView emailText;
		TextView phoneText;
	}
}
