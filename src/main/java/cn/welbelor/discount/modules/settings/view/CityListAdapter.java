/*
 * Adapts the shared list of City rows for a ListView and an AutoCompleteTextView. Each row's
 * background is chosen from its position. On the first notifyDataSetChanged, the adapter copies
 * the loaded cities into backCities. CityFilter then matches typed text against that copy and
 * refills the shared list in place. Because the copy is kept apart, narrowing a search and then
 * clearing it brings every city back.
 */
package cn.welbelor.discount.modules.settings.view;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.settings.City;

import com.syledex.android.widgets.ViewHolderArrayAdpater;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends ViewHolderArrayAdpater<CityListAdapter.CityViewHolder, City> {

	private CityFilter cityFilter;
	/**
	 * This is the list passed to the constructor, which the caller shares; publishResults clears
	 * and refills it in place.
	 */
	private List<City> cities;
	private String TAG = getClass().getName();
	/**
	 * Every filter searches this full copy rather than cities, which holds only the current
	 * matches.
	 */
	private List<City> backCities = new ArrayList<City>();
	private boolean getAll;

	public CityListAdapter(Context context, int resource, List<City> objects) {
		super(context, resource, objects);
		this.cities = objects;

	}

	public static class CityViewHolder extends ViewHolderArrayAdpater.ViewHolder {
		private TextView city;
	}

	@Override
	protected CityViewHolder initViewHolder(View v) {
		CityViewHolder viewHolder = new CityViewHolder();
		viewHolder.city = (TextView) v.findViewById(R.id.city);
		return viewHolder;
	}

	@Override
	protected void fillViewHolder(CityViewHolder viewHolder, int position) {
		City city = getItem(position);
		viewHolder.city.setText(city.getName());
		// The background depends on position and count; with three rows, position 0 gets the top
		// background, 1 the middle one and 2 the bottom one, while a single row gets its own.
		if (getCount() == 1) {
			viewHolder.city.setBackgroundResource(R.drawable.one_item_list_bg);
		} else if (position == 0) {
			viewHolder.city.setBackgroundResource(R.drawable.list_item_top_bg);
		} else if (position == getCount() - 1) {
			viewHolder.city.setBackgroundResource(R.drawable.list_item_bottom_bg_nochange);
		} else {
			viewHolder.city.setBackgroundResource(R.drawable.list_item_middle_bg);
		}
	}

	@Override
	public Filter getFilter() {
		if (cityFilter == null) {
			cityFilter = new CityFilter(this);
		}
		return cityFilter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// getAll limits the copy to one time, so later notifications from publishResults don't add
		// filtered rows to the backup.
		if (!getAll) {
			backCities.addAll(cities);
			getAll = true;
		}

	}

	private class CityFilter extends Filter {
		private CityListAdapter adapter;

		public CityFilter(CityListAdapter listAdapter) {
			this.adapter = listAdapter;
		}

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults results = new Filter.FilterResults();
			List<City> filterCities = new ArrayList<City>();
			LogUtils.d(TAG, String.format("charSequence = %s", charSequence));
			String keyword = charSequence == null ? null : charSequence.toString();
			LogUtils.d(TAG, String.format("filter keyword = %s", keyword));
			// An empty or null keyword restores every backed-up city.
			if (StringUtils.isEmpty(keyword)) {
				filterCities.addAll(backCities);
			} else {
				for (int i = 0; i < backCities.size(); i++) {
					City city = backCities.get(i);
					// This is a case-sensitive prefix test: "Gu" matches pName "Guangdong", and it
					// fails when the name is shorter than the keyword. The else-if adds a city at
					// most once even when both fields match.
					if (StringUtils.isNotEmpty(city.getpName()) && keyword.regionMatches(false, 0, city.getpName(), 0, keyword.length())) {
						filterCities.add(city);
					} else if (StringUtils.isNotEmpty(city.getName()) && keyword.regionMatches(false, 0, city.getName(), 0, keyword.length())) {
						filterCities.add(city);
					}
				}
			}

			results.values = filterCities;
			results.count = filterCities.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults results) {
			List<City> result = (List<City>) results.values;
			// Clearing first means an empty result leaves no rows, and the adapter is then
			// invalidated rather than notified.
			cities.clear();
			if (result != null && result.size() > 0) {
				cities.addAll(result);
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetInvalidated();
			}
		}
	}

}
