/*
 * Lets the user pick a city from a list or a search box and saves the choice. onCreate binds the
 * views and gives one CityListAdapter, built over the shared cities list, to both the list and the
 * search box. It then runs searchCityWorker to load the cities. A click on either one sets mCity
 * and runs changeCityWorker. On success, that worker stores the city in the helper, sends a
 * change_city_broadcast intent and closes the screen. A loading dialog is shown and hidden through
 * the processing-indicator overrides.
 */
package cn.welbelor.discount.modules.settings.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.settings.City;
import cn.welbelor.discount.modules.settings.service.CityService;
import cn.welbelor.discount.modules.settings.service.CityServiceImpl;

import com.syledex.android.mvc.KaKaDroidActivity;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends CouponActivity implements AdapterView.OnItemClickListener {
	private AutoCompleteTextView edit;
	private ListView cityListView;
	private List<City> cities = new ArrayList<City>();
	private CityListAdapter cityAdapter;
	private TextView currentCity;
	private CouponApplicationHelper helper;
	private CityService cityService;
	private City mCity;
	private Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		setModuleTitle(R.string.city_list_title);
		showTopLeftButton(getString(R.string.cancel));
		// The adapter wraps this same cities list object, so the worker's addAll and the adapter's
		// filter both change what the list shows.
		cityAdapter = new CityListAdapter(this, R.layout.city_list_adapter, cities);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(this);
		// The search box uses the same adapter, so its suggestions come from the adapter's
		// CityFilter.
		edit.setAdapter(cityAdapter);
		edit.setOnItemClickListener(onSearchCityListener);

		// The label shows the name held by the helper, which changeCityWorker updates after a
		// successful switch.
		currentCity.setText(helper.getCityName());

		// queryCity ignores its view argument and only starts searchCityWorker.
		queryCity(null);
	}

	private void initComponent() {

		setContentView(R.layout.city_layout);
		currentCity = (TextView) findViewById(R.id.current_city);
		edit = (AutoCompleteTextView) findViewById(R.id.search_city);
		cityListView = (ListView) findViewById(R.id.city_list_view);

		helper = CouponApplicationHelper.getInstance();
		cityService = new CityServiceImpl();
	}

	private void queryCity(View view) {
		executeTask(searchCityWorker);
	}

	private KaKaDroidActivity.AsyncWorker<List<City>> searchCityWorker = new KaKaDroidActivity.AsyncWorker<List<City>>() {

		@Override
		public List<City> execute() throws Exception {
			return cityService.query();
		}

		@Override
		public void callback(List<City> result) throws Exception {
			// With a null or empty result nothing is added, so the list stays empty and gets no
			// placeholder row.
			if (result != null && result.size() > 0) {
				// A last row named by more_city is appended with no id set, which is what the
				// click handlers test for.
				City city = new City();
				city.setName(getString(R.string.more_city));
				result.add(city);
				cities.addAll(result);
				// This first notifyDataSetChanged call is also when the adapter takes its full
				// backup, placeholder included, that later filtering searches.
				cityAdapter.notifyDataSetChanged();
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Skips the placeholder, the only row without an id, which is no city to switch to.
		if (cities.get(position).getId() != null) {
			mCity = cities.get(position);
			changeCityEvent();
		}
	}

	// 搜索城市框的监听
	private AdapterView.OnItemClickListener onSearchCityListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the filtered list, which after filtering is this same cities
			// object. The placeholder is skipped here too.
			if (cities.get(position).getId() != null) {
				mCity = cities.get(position);
				changeCityEvent();
			}
		}
	};

	private void changeCityEvent() {
		executeTask(changeCityWorker);
	}

	private KaKaDroidActivity.AsyncWorker<Boolean> changeCityWorker = new KaKaDroidActivity.AsyncWorker<Boolean>() {
		@Override
		public Boolean execute() throws Exception {
			// mCity was set by the click that started this task, so the id sent is the chosen
			// city's.
			return cityService.changeCurrentCity(helper.getUserId(), mCity.getId());
		}

		@Override
		public void callback(Boolean result) throws Exception {
			// The helper update, the broadcast and finish run only on success; otherwise a toast
			// reports the failure and the list stays open for another try.
			if (result && helper != null && mCity != null) {
				helper.setCityId(mCity.getId());
				helper.setCityName(mCity.getName());
				Intent it = new Intent("change_city_broadcast");
				sendBroadcast(it);
				finish();
			} else {
				makeToast(getString(R.string.changecity_error));
			}
		}
	};

	@Override
	protected void hideProcessingIndicator() {
		super.hideProcessingIndicator();
		// This relies on showProcessingIndicator having run first, because that is where mDialog
		// gets set.
		mDialog.dismiss();
	}

	@Override
	protected void showProcessingIndicator() {
		super.showProcessingIndicator();
		// A new dialog is built on every show, and hide dismisses only the last one built.
		mDialog = new Dialog(this, R.style.theme_dialog_alert);
		mDialog.setContentView(R.layout.dialog_loading_layout);
		mDialog.setCancelable(true);
		mDialog.show();
	}

}
