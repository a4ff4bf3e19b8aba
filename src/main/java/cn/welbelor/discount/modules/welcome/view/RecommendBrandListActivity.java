/*
 * Shows hot brands in a grid, all preselected for following, and detects the user's city at the
 * same time, then submits the followed brand ids and opens NavigationActivity. onCreate builds the
 * adapter over the shared brands list, starts the hot-brand query and starts the location lookup.
 * The lookup runs as an AsyncTask, while a separate thread cancels it after LOCATION_TIMEOUT ms.
 * Both onPostExecute and onCancelled write a city id and name into the helper and only then reveal
 * the finish button, so the submit always has a city id set.
 */
package cn.welbelor.discount.modules.welcome.view;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import cn.welbelor.discount.Constants;
import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.NavigationActivity;
import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.modules.brand.service.BrandService;
import cn.welbelor.discount.modules.brand.service.BrandServiceImpl;
import cn.welbelor.discount.modules.settings.City;
import cn.welbelor.discount.modules.settings.service.CityService;
import cn.welbelor.discount.modules.settings.service.CityServiceImpl;
import cn.welbelor.discount.utils.LocationGetter;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.syledex.core.android.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 推荐品牌列表显示类
 */
public class RecommendBrandListActivity extends CouponActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	private GridView brandListView;
	private RecommendBrandAdapter recommendBrandAdapter;
	private List<Brand> brands = new ArrayList<Brand>();
	private CouponApplicationHelper helper;
	private BrandService brandService;
	private CityService cityService;
	private View finishButton;
	private CheckBox allChanged;
	private View locationLayout;
	private TextView currentCity;
	/**
	 * Fallback city used when location fails, the city is not open, or the lookup times out.
	 */
	private int DEFAULT_CITY_ID = 1;
	private List<City> cities = new ArrayList<City>();

	private Location location;

	/** 异步获取地理位置 */
	private MyLocationAsyncLoader myLocationAs;
	/**
	 * Milliseconds the timeout thread waits before cancelling the lookup.
	 */
	private int LOCATION_TIMEOUT = 8000;

	private KaKaDroidActivity.AsyncWorker<List<Brand>> searchHotBrandWorker = new KaKaDroidActivity.AsyncWorker<List<Brand>>() {

		@Override
		public List<Brand> execute() throws Exception {
			return brandService.queryHotBrand();
		}

		@Override
		public void callback(List<Brand> result) throws Exception {
			// A null or empty result leaves the list untouched; results are appended to the list
			// the adapter shares, after every brand is marked followed.
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					result.get(i).setFollow(true);
				}
				brands.addAll(result);
				recommendBrandAdapter.notifyDataSetChanged();
			}
		}
	};

	private KaKaDroidActivity.AsyncWorker<String> updateRecommendBrandWorker = new KaKaDroidActivity.AsyncWorker<String>() {

		@Override
		public String execute() throws Exception {
			// Joins followed ids with commas, e.g. followed ids 3 and 7 give "3,7," trimmed to
			// "3,7"; with none followed an empty string is sent.
			String brandIds = "";
			for (int i = 0; i < brands.size(); i++) {
				Brand brand = brands.get(i);
				if (brand.isFollow()) {
					brandIds = brandIds + brand.getId() + ",";
				}
			}
			if (StringUtils.isNotEmpty(brandIds))
				brandIds = brandIds.substring(0, brandIds.lastIndexOf(","));
			// Reads the city id written by the location step, which finished before the finish
			// button became visible.
			brandService.UpdateRecommendBrandNotice(helper.getUserId(), helper.getCityId(), brandIds);
			return "";
		}

		@Override
		public void callback(String result) throws Exception {
		}
	};

	/* (non-Javadoc)
	 * @see com.syledex.android.mvc.KaKaDroidActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		recommendBrandAdapter = new RecommendBrandAdapter(this, R.layout.recommend_brand_list_adapter, brands,
				helper.getCacheDir());
		brandListView.setAdapter(recommendBrandAdapter);
		// Hidden until the location lookup settles, so a city id is set before the user can
		// submit.
		finishButton.setVisibility(View.INVISIBLE);
		currentCity.setVisibility(View.GONE);

		finishButton.setOnClickListener(this);
		allChanged.setOnCheckedChangeListener(this);
		// Shows the location progress area, which the lookup hides when done.
		locationLayout.setVisibility(View.VISIBLE);
		// 查询热门品牌
		queryHotBrand(null);
		// 获取地理位置，默认选择城市
		getLocation(null);
	}

	/* (non-Javadoc)
	 * @see com.syledex.android.mvc.KaKaDroidActivity#handleUnknownException(java.lang.Exception)
	 */
	@Override
	protected void handleUnknownException(Exception e) {
		super.handleUnknownException(e);
	}

	private void initComponent() {
		setContentView(R.layout.recommend_brand_list_layout);
		brandListView = (GridView) findViewById(R.id.recommend_brand_list_view);
		finishButton = findViewById(R.id.finish_button);
		allChanged = (CheckBox) findViewById(R.id.all_check_change);
		locationLayout = findViewById(R.id.location_layout);
		currentCity = (TextView) findViewById(R.id.current_city_text_view);

		helper = CouponApplicationHelper.getInstance();
		cityService = new CityServiceImpl();
		brandService = new BrandServiceImpl();
	}

	private void queryHotBrand(View v) {
		executeTask(searchHotBrandWorker);
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Overwrites every brand's flag, discarding any individual taps made before.
		for (int i = 0; i < brands.size(); i++) {
			Brand brand = brands.get(i);
			brand.setFollow(isChecked);
		}
		recommendBrandAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		// The submit worker is started and the screen finishes at once without waiting; its
		// callback does nothing.
		executeTask(updateRecommendBrandWorker);
		Intent intent = new Intent(this, NavigationActivity.class);
		startActivity(intent);
		finish();
	}

	private void getLocation(View v) {
		// The timeout thread reads this field, so the loader must be assigned before the thread
		// starts.
		myLocationAs = new MyLocationAsyncLoader();
		myLocationAs.execute((Void) null);
		new MyLocationThread().start();
	}

	@SuppressWarnings("all")
	private class MyLocationAsyncLoader extends AsyncTask<Void, Integer, City> {
		@Override
		protected City doInBackground(Void... params) {
			City city = null;
			LocationGetter lg;
			try {
				// Any exception here is swallowed and leaves city null, which onPostExecute treats
				// as a plain failure.
				lg = new LocationGetter(RecommendBrandListActivity.this, Looper.getMainLooper());// 获取手机地理信息
				location = lg.AllGet();
				if (location != null) {
					city = cityService.getCurrentCity(String.valueOf(location.getLongitude()), String.valueOf(location
							.getLatitude()), String.valueOf(helper.getUserId()));
				}
			} catch (Exception e) {
			}
			return city;
		}

		@Override
		protected void onPostExecute(City city) {
			currentCity.setVisibility(View.VISIBLE);
			if (city != null) {
				String cityStatus = city.getStatus();
				// Success stores the detected city; a not-open city or any other status falls back
				// to the default city with a different or generic message.
				if (Constants.CITY_LOCATION_STATUS_SUCC.equals(cityStatus)) {
					helper.setCityId(city.getId());
					helper.setCityName(city.getName());
					currentCity.setText(getString(R.string.current_city, city.getName()));
				} else if (Constants.CITY_LOCATION_STATUS_NOOPEN.equals(cityStatus)) {
					helper.setCityId(DEFAULT_CITY_ID);
					helper.setCityName(getString(R.string.default_city));
					currentCity.setText(getString(R.string.local_fail_noopen));
				} else {
					helper.setCityId(DEFAULT_CITY_ID);
					helper.setCityName(getString(R.string.default_city));
					currentCity.setText(getString(R.string.local_fail));
				}
			} else {
				helper.setCityId(DEFAULT_CITY_ID);
				helper.setCityName(getString(R.string.default_city));
				currentCity.setText(getString(R.string.local_fail));
			}
			// Swaps the progress area for the finish button, ending the wait.
			locationLayout.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);
			super.onPostExecute(city);
		}

		@Override
		protected void onCancelled() {
			currentCity.setVisibility(View.VISIBLE);
			helper.setCityId(DEFAULT_CITY_ID);
			helper.setCityName(getString(R.string.default_city));
			currentCity.setText(getString(R.string.local_fail));
			locationLayout.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);
			super.onCancelled();
		}
	}

	/**
	 * 异步获取本地城市超时控制线程
	 */
	class MyLocationThread extends Thread {

		@Override
		public void run() {
			try {
				// After the wait, a still-running lookup is cancelled with interruption, which
				// routes to onCancelled instead of onPostExecute.
				Thread.sleep(LOCATION_TIMEOUT);
				if (!myLocationAs.getStatus().equals(AsyncTask.Status.FINISHED)) {
					myLocationAs.cancel(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
}
