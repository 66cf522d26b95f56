/*
 * Offers contact suggestions whose names contain the typed text, ignoring case. The filter scans
 * allItems in performFiltering, and publishResults swaps in the matches. getCount, getItem,
 * getContact and getView all read filteredItems, so the list stays empty until a non-null
 * constraint has been published.
 */
package com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.app.resources.AppResources;
import com.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter {

	private Context context;
	private List<Contact> allItems;
	private List<Contact> filteredItems = new ArrayList<Contact>();

	/**
	 * Reads from filteredItems, not from the ArrayAdapter's own storage.
	 */
	@Override
	public Object getItem(int i) {

		return getContact(i);
	}

	/**
	 * super receives only a layout id, so the base list starts empty. allItems keeps the caller's
	 * list reference.
	 */
	public AutoCompleteAdapter(Context mContext, ArrayList<Contact> arrayList) {
		super(mContext,
				AppResources.LayoutIds.app_main_autocomplete);

		this.allItems = arrayList;
		this.context = mContext;

	}

	public int getCount() {

		return this.filteredItems.size();
	}

	public Contact getContact(int position) {
		return this.filteredItems.get(position);
	}

	/**
	 * Each row shows Contact.toString(), not getName().
	 */
	public View getView(int position, View convertView,
			ViewGroup parent) {

		 if (convertView == null) {
             convertView = ((LayoutInflater) this.context
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                     .inflate(
                             AppResources.LayoutIds.app_main_autocomplete,
                             null);
         }
		 ( (TextView) convertView.findViewById(AppResources.ViewIds.tv_dis))
				 .setText(filteredItems.get(position).toString());
		 Log.d("filter result", getFilter().convertResultToString(position).toString());
		
		return convertView;

	}

	Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// For example, "an" matches both "Dana" and "ANDY". A null constraint returns results
			// with null values and a count of 0, so publishResults keeps the current list.
			if (constraint != null) {
				// This runs off the UI thread, so the matches go into a new list that
				// publishResults hands to getCount and getView on the UI thread.
				List<Contact> matches = new ArrayList<Contact>();
				for (Contact item : allItems) {
					if (item.getName().toLowerCase()
							.contains(constraint.toString().toLowerCase())) {
						matches.add(item);
					}
				}
				filterResults.values = matches;

				filterResults.count = matches.size();
			} else {
				filterResults = new FilterResults();
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// The cast holds because performFiltering stores an ArrayList.
			ArrayList<Contact> filteredList = (ArrayList<Contact>) results.values;
			if (filteredList != null) {
				filteredItems = filteredList;
			}
			// Matches are also copied into the ArrayAdapter's storage. With zero results,
			// filteredItems becomes the empty list, but the base list is not cleared and no notify
			// is sent.
			if (results != null && results.count > 0) {
				clear();
				for (Contact c : filteredList) {

					add(c);
				}
				notifyDataSetChanged();
			}

		}
	};

	public Filter getFilter() {
		return filter;
	}
}
