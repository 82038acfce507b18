/*
 * Merges several section adapters into one list, where each section is a header row followed by
 * the rows of its adapter. The LinkedHashMap keeps sections in insertion order, and headers holds
 * the titles in the same order, so the nth key matches header n. Every position lookup walks the
 * sections and subtracts count plus one per section. For example, with sections A of 2 rows and B
 * of 3 rows, there are 7 rows in all: position 3 is B's header and position 5 is B's second row.
 * setIs_disable disables every returned view.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import calretro.kisslink.R;

public class client_config_detail_listviewadapter extends  BaseAdapter {
	/**
	 * Section title mapped to that section's adapter, in insertion order; titles serve as keys.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private boolean is_disable = false;

	/**
	 * Title adapter whose index order must stay aligned with the keys of sections.
	 */
	public final ArrayAdapter<String> headers;
	public final static int TYPE_SECTION_HEADER = 0;

	public client_config_detail_listviewadapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.client_config_detail_timer_section);
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	/**
	 * Removes the title from both structures so header indexes stay in step with the map.
	 */
	public void delSection(String section) {
		headers.remove(section);
		sections.remove(section);
	}

	/**
	 * Swaps only the adapter, leaving the title and its place unchanged.
	 */
	public void changeSection(String section, Adapter adapter) {
		sections.put(section, adapter);
	}

	/**
	 * Position 0 of each section is its title string; later positions go to that adapter shifted
	 * by one.
	 */
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) return section;
			if (position < size) return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	/**
	 * Each section's types are offset by the counts of the sections before it. If the first
	 * section has 2 types they become 1–2, and the next section starts at 3. Positions past the
	 * end give -1.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) return TYPE_SECTION_HEADER;
			if (position < size) return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable or selectable.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// The returned header or row gets the enabled state, whether recycled or new.
			// sectionnum indexes headers in the same order as the map keys.
			if (position == 0) {
				// sectionnum picks the header title that matches the current map key.
				View header = headers.getView(sectionnum, convertView, parent);
				header.setEnabled(!is_disable);
				return header;
			}
			if (position < size) {
				TextView textView = (TextView)adapter.getView(position - 1, convertView, parent).findViewById(R.id.list_item_title);

				View row = adapter.getView(position - 1, convertView, parent);
				row.setEnabled(!is_disable);
				return row;
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Takes effect on the next getView call; rows already on screen keep their state until they
	 * are rebound.
	 */
	public void setIs_disable(boolean is_disable_in){
		is_disable = is_disable_in;
	}
}
