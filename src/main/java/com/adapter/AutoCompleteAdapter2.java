/*
 * Feeds place suggestions to an autocomplete text field. Android's Filter runs performFiltering on
 * a background thread, which asks PlacesClient.autocomplete for the typed text and swaps the
 * shared results list. publishResults then runs on the UI thread and tells the dropdown to redraw.
 * getCount, getItem and getView all read that same results field, so what the dropdown shows is
 * whatever the latest filter pass stored.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.app.resources.AppResources;
import com.model.Place;
import com.utils.PlacesClient;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter2 extends ArrayAdapter implements Filterable
{
	Context context;
	/**
	 * Replaced as a whole by each filter pass rather than changed in place; it starts empty, so
	 * getCount is 0 until the first pass finishes.
	 */
	List<Place> results = new ArrayList<Place>();
	PlacesClient searchHelper = new PlacesClient();

	@Override
	public Object getItem(int position)
	{
		return getResult(position);
	}

	public AutoCompleteAdapter2(Context context)
	{
		// Resource id 0 is passed because getView inflates its own row layout instead of relying
		// on ArrayAdapter's.
		super(context, 0);

		this.context = context;
	}

	@Override
	public int getCount()
	{
		return results.size();
	}

	/**
	 * Reads from the latest results; yields null when the list is null or its size is smaller than
	 * index.
	 */
	public Place getResult(int index)
	{
		return (results != null && results.size() >= index) ? results.get(index) : null;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();

				// A null constraint leaves results as they were and returns FilterResults with
				// count 0, so publishResults invalidates the dropdown.
				if(constraint != null)
				{
					List<Place> found = searchHelper.autocomplete(constraint.toString());
					// A null answer from the client becomes an empty list, so getCount and getView
					// never see a null results field.
					results = found != null ? found : new ArrayList<Place>();

					filterResults.values = results;
					filterResults.count = results.size();

					System.out.println("result" + results);
				}

				System.out.println("result" + filterResults.toString());

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults)
			{
				// Any count above zero redraws the suggestions; zero or missing results mark the
				// data invalid instead.
				if(filterResults != null && filterResults.count > 0)
				{
					notifyDataSetChanged();
				}
				else
				{
					notifyDataSetInvalidated();
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AutoCompleteViewHolder holder = null;
		View row = null;

		if(row == null)
		{
			// A new row is inflated on every call, and its holder is kept as the row's tag.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(AppResources.LayoutIds.app_main_autocomplete, null);

			holder = new AutoCompleteViewHolder();

			holder.displayText = (TextView)row.findViewById(AppResources.ViewIds.tv_dis);
			holder.placeText = (TextView)row.findViewById(AppResources.ViewIds.tv_place);

			row.setTag(holder);
		}
		else
		{
			holder = (AutoCompleteViewHolder)row.getTag();
		}

		// The place comes from the current results, so it matches the most recently published
		// filter pass.
		Place place = getResult(position);

		holder.displayText.setText(place.getDisplayText());
		holder.placeText.setText(place.getPlaceText());

		return row;
	}

	private class AutoCompleteViewHolder
	{
		TextView displayText;
		TextView placeText;
	}
}
