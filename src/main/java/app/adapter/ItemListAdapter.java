/*
 * Shows each ListItem as one row of the actividad_row_item layout, with its title and value in two
 * text views. ArrayAdapter reads the count and items from the same list this adapter keeps in
 * items.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.rewards.data.ListItem;

import fendator.freecryptogram.R;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class ItemListAdapter extends ArrayAdapter<ListItem> {

	private final Activity activity;
	private final ArrayList<ListItem> items;
	
	public ItemListAdapter(Activity activity, ArrayList<ListItem> items) {
		super(activity, R.layout.actividad_row_item, items);
		this.activity = activity;
		this.items = items;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent){
		
		LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh row is inflated on every call and convertView is never reused. Because the
		// parent passed is null, the true attach flag has no effect and the row comes back
		// unattached.
		View rowView = inflater.inflate(R.layout.actividad_row_item, null, true);
		
		TextView txtTitle = rowView.findViewById(R.id.item);
		TextView txtValue = rowView.findViewById(R.id.value);
		
		txtTitle.setText(items.get(position).title);
		txtValue.setText(items.get(position).value);
				
		return rowView;
	}
}
