/*
 * Shows two paged, pull-to-refresh lists, one of brands and one of shopping malls, each row marked
 * as followed or not from the user's follow notices. Loading always runs in two steps: a notice
 * worker fetches the follow notices once and caches them in the notice model, then its callback
 * starts the matching list worker, which fetches one page and appends it. Refresh and load-more
 * flags, page counters and last page sizes are shared between the click and refresh handlers and
 * the workers' execute and callback methods. A city-change broadcast, or a city id that differs on
 * resume, clears both lists and reruns both chains from page 1.
 */
package cn.welbelor.discount.modules.brand.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.NavigationActivity;
import cn.welbelor.discount.R;
import cn.welbelor.discount.cache.BrandModel;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.event.CouponEventManager;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.modules.brand.service.BrandService;
import cn.welbelor.discount.modules.brand.service.BrandServiceImpl;
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.modules.coupon.service.UserNoticeService;
import cn.welbelor.discount.modules.coupon.service.UserNoticeServiceImpl;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.view.PullToRefreshBase;
import cn.welbelor.discount.view.PullToRefreshListView;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand List Activity
 * 
 */
public class BrandListActivity extends CouponActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {
	public static final String CHANGE_CITY_BROADCAST = "change_city_broadcast";
	private static final String TAG = BrandListActivity.class.getName();
	/**
	 * Filter codes passed as the sex argument of the brand query; the filter menu buttons choose
	 * among them.
	 */
	private static int SEX_ALL = 0;
	private static int SEX_MALE = 1;
	private static int SEX_FEMALE = 2;
	/**
	 * Chooses which list is visible and which backing list a click or pull gesture acts on.
	 */
	public static int LIST_BRAND = 0;
	public static int LIST_MARKET = 1;

	public static String KEY_BRANDTYPE = "com.syledex.coupon.brandtype";
	private PullToRefreshListView brandListView;
	private PullToRefreshListView marketListView;
	private ListView brandActualListView, marketActualListView;
	private BrandListAdapter brandAdapter;
	private BrandListAdapter marketAdapter;
	private BrandModel brandModel;
	private UserNoticeModel noticeModel;
	/**
	 * Current sex filter; changing it reloads the brand list from page 1.
	 */
	private int sexType = SEX_ALL;
	private int listType = LIST_BRAND;
	private View rightButton, allSelect, maleSelect, femaleSelect, cancelButton;
	private RelativeLayout brandMenuList;
	private RadioGroup radioGroup;
	private View topLeftRadio, topRightRadio;
	/**
	 * A refresh flag means the next callback must drop the rows already shown, and it makes the
	 * worker reset its page to 1; a more flag blocks a second load-more until the current one
	 * completes.
	 */
	private boolean brandRefresh = false, brandMore = false;
	private boolean marketRefresh = false, marketMore = false;
	private CouponApplicationHelper helper;
	private List<Brand> brands = new ArrayList<Brand>();
	private List<Brand> markets = new ArrayList<Brand>();
	/**
	 * Incremented before each query, so the first load asks for page 1 and each load-more asks for
	 * the next page.
	 */
	private int page = 0, marketPage = 0;
	private CouponEventManager globalEventManager = CouponEventManager
			.getInstance();
	private boolean showListMenu = false;
	private UserNoticeService noticeService;
	private BrandService brandService;
	/**
	 * Size of the last non-empty page, compared with the configured page size to decide whether
	 * another page may exist.
	 */
	private int brandLastCount = 0, marketLastCount = 0;
	/**
	 * Once true, switching to the mall tab no longer starts a first load.
	 */
	private boolean needQueryMarket = false;
	// 品牌引导图像只响应第一次点击
	private boolean isClickGuideImage = true;
	private FrameLayout brandFrameGuide;
	/**
	 * City the lists were loaded for, compared with the helper's city on resume.
	 */
	private int cityId;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
	 * activity leaks the receiver or fails on unregister.
	 */
	private final BroadcastReceiver mChangeCityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BrandListActivity.CHANGE_CITY_BROADCAST.equals(action)) {
				changeCityRefresh();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		setTopLeftRadioButton(R.string.brand);
		setTopRightRadioButton(R.string.shopping_mall);
		showTopRightButton(null);
		setFirstLevelActivity(true);
		brandAdapter = new BrandListAdapter(this, R.layout.brand_list_adapter,
				brands, BrandListAdapter.BRANDADAPTER_TYPE_BRAND,
				helper.getCacheDir());
		marketAdapter = new BrandListAdapter(this, R.layout.brand_list_adapter,
				markets, BrandListAdapter.BRANDADAPTER_TYPE_BRAND,
				helper.getCacheDir());
		brandActualListView = brandListView.getRefreshableView();
		brandActualListView.setAdapter(brandAdapter);
		brandActualListView.setOnItemClickListener(this);
		brandListView.setOnRefreshListener(this);
		marketActualListView = marketListView.getRefreshableView();
		marketActualListView.setAdapter(marketAdapter);
		marketActualListView.setOnItemClickListener(this);
		marketListView.setOnRefreshListener(this);
		rightButton.setOnClickListener(this);
		allSelect.setOnClickListener(this);
		maleSelect.setOnClickListener(this);
		femaleSelect.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		// Shows the spinner for the first brand load, which queryBrandNotice below starts.
		brandListView.setRefreshing(true, false);
		// The mall list stays hidden and unloaded until its tab is first chosen.
		marketListView.setVisibility(View.GONE);
		brandMenuList.setVisibility(View.GONE);
		brandListView.setDisableScrollingWhileRefreshing(true);
		marketListView.setDisableScrollingWhileRefreshing(true);
		cityId = helper.getCityId();
		queryBrandNotice(null);
		final IntentFilter changeCityFilter = new IntentFilter(
				CHANGE_CITY_BROADCAST);
		this.registerReceiver(mChangeCityReceiver, changeCityFilter);
	}

	/**
	 * 初始化Views和Objects
	 */
	private void initComponent() {
		setContentView(R.layout.brand_list_layout);
		rightButton = findViewById(R.id.top_right_button);
		radioGroup = (RadioGroup) findViewById(R.id.brand_header_radio_group);
		brandMenuList = (RelativeLayout) findViewById(R.id.brand_list_menu);
		allSelect = findViewById(R.id.all_select_button);
		maleSelect = findViewById(R.id.male_select_button);
		femaleSelect = findViewById(R.id.female_select_button);
		cancelButton = findViewById(R.id.cancel_button);
		topLeftRadio = findViewById(R.id.top_left_radio);
		topRightRadio = findViewById(R.id.top_right_radio);
		brandListView = (PullToRefreshListView) findViewById(R.id.brand_list_view1);
		marketListView = (PullToRefreshListView) findViewById(R.id.brand_list_view2);
		brandFrameGuide = (FrameLayout) findViewById(R.id.brand_frame_guide);
		helper = CouponApplicationHelper.getInstance();
		brandService = new BrandServiceImpl();
		brandModel = BrandModel.getInstance();
		noticeModel = UserNoticeModel.getInstance();
		noticeService = new UserNoticeServiceImpl();

	}

	@Override
	protected void onResume() {
		// Cached brand data changed elsewhere, so both adapters redraw and the model's update flag
		// is cleared so this runs once per change.
		if (brandModel.isDataUpdate()) {
			brandAdapter.notifyDataSetChanged();
			marketAdapter.notifyDataSetChanged();
			brandModel.setDataUpdate(false);
		}
		// Catches a city change that happened while the broadcast was not delivered to this
		// activity.
		if (cityId != helper.getCityId()) {
			changeCityRefresh();
		}
	}

	private void changeCityRefresh() {
		cityId = helper.getCityId();
		// Marks the mall list as queued so the first switch to its tab does not start a second
		// load.
		needQueryMarket = true;
		brandRefresh = true;
		marketRefresh = true;
		brands.clear();
		brandAdapter.notifyDataSetChanged();
		markets.clear();
		marketAdapter.notifyDataSetChanged();
		// Clears the follow-notice flags so both workers fetch fresh notices; their callbacks then
		// query page 1, because the refresh flags are set.
		noticeModel.setGetFollowCircle(false);
		noticeModel.setGetFollowMarket(false);
		noticeModel.setGetFollowBrand(false);
		executeTask(searchBrandNoticeWorker);
		executeTask(searchMarketNoticeWorker);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mChangeCityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View render, int position,
			long id) {
		// Positions are shifted by one: a click at position 3 opens brands.get(2) or
		// markets.get(2), depending on the visible list.
		Brand brand = null;
		int type = BrandDetailActivity.DETAIL_BRAND;
		if (listType == LIST_BRAND) {
			brand = brands.get(position - 1);
		} else {
			brand = markets.get(position - 1);
			type = BrandDetailActivity.DETAIL_MARKET;
		}
		// The selected item is stored in the model as well as passed by id to the detail screen.
		brandModel.setSelectedBrand(brand);
		Intent intent = new Intent(this, BrandDetailActivity.class);
		intent.putExtra(BrandDetailActivity.KEY_BRANDID, brand.getId());
		intent.putExtra(BrandDetailActivity.KEY_DETAIL_TYPE, type);
		this.startActivity(intent);
	}

	/**
	 * Fetches the brand follow notices first when they are not cached; otherwise it goes straight
	 * to the brand query.
	 */
	public void queryBrandNotice(View target) {
		if (!noticeModel.isGetFollowBrand()) {
			executeTask(searchBrandNoticeWorker);
		} else {
			queryBrand(null);
		}
	}

	public void queryMarketNotice(View target) {
		if (!noticeModel.isGetFollowMarket()) {
			executeTask(searchMarketNoticeWorker);
		} else {
			queryMarket(null);
		}
	}

	private KaKaDroidActivity.AsyncWorker<List<UserNotice>> searchBrandNoticeWorker = new KaKaDroidActivity.AsyncWorker<List<UserNotice>>() {
		@Override
		public List<UserNotice> execute() throws Exception {
			// Any failure of the notice query is swallowed and gives null, which the callback
			// treats as an empty notice list, so the brand query still runs.
			List<UserNotice> value = null;
			try {
				value = noticeService.query(helper.getUserId(), UserNoticeService.NOTICE_BRAND);
			} catch (Exception e) {
			}
			return value;
		}

		@Override
		public void callback(List<UserNotice> result) throws Exception {
			if (result != null && result.size() > 0) {
				noticeModel.setBrandFollowNotice(result);
			} else {
				noticeModel.setBrandFollowNotice(new ArrayList<UserNotice>());
			}
			// Set before queryBrand so later calls skip the notice fetch.
			noticeModel.setGetFollowBrand(true);
			queryBrand(null);
		}
	};

	private KaKaDroidActivity.AsyncWorker<List<UserNotice>> searchMarketNoticeWorker = new KaKaDroidActivity.AsyncWorker<List<UserNotice>>() {
		@Override
		public List<UserNotice> execute() throws Exception {
			List<UserNotice> value = null;
			try {
				value = noticeService.query(helper.getUserId(), UserNoticeService.NOTICE_MARKET);
			} catch (Exception e) {
			}
			return value;
		}

		@Override
		public void callback(List<UserNotice> result) throws Exception {
			if (result != null && result.size() > 0) {
				noticeModel.setMarketFollowNotice(result);
			} else {
				noticeModel.setMarketFollowNotice(new ArrayList<UserNotice>());
			}
			noticeModel.setGetFollowMarket(true);
			queryMarket(null);
		}
	};

	/*
	 * 处理上拉或者下拉结束
	 */
	private final void setBrandOnRefreshComplete() {
		// Makes both tab radios clickable again and ends the spinner if it is still running.
		topLeftRadio.setClickable(true);
		topRightRadio.setClickable(true);
		if (brandListView.isRefreshing()) {
			brandListView.onRefreshComplete();
		}
		brandMore = false;
	}

	private final void setMarketOnRefreshComplete() {
		topLeftRadio.setClickable(true);
		topRightRadio.setClickable(true);
		if (marketListView.isRefreshing()) {
			marketListView.onRefreshComplete();
		}
		marketMore = false;
	}

	private KaKaDroidActivity.AsyncWorker<List<Brand>> searchBrandWorker = new KaKaDroidActivity.AsyncWorker<List<Brand>>() {
		@Override
		public List<Brand> execute() throws Exception {
			// A refresh always restarts at page 1, whatever queryBrand incremented the counter to.
			if (brandRefresh) {
				page = 1;
			}
			return brandService.query(page, sexType,
					helper.getUserId(), helper.getCityId());
		}

		@Override
		public void callback(List<Brand> result) throws Exception {
			setBrandOnRefreshComplete();
			// An empty or null page only clears the refresh flag: rows already shown stay, and
			// brandLastCount keeps its previous value.
			if (result != null && result.size() != 0) {
				brandLastCount = result.size();
				if (brandRefresh) {
					// 下拉刷新才重新设置首页的品牌缓存
					brandModel.resetBrandList();
					brands.clear();
					brandAdapter.notifyDataSetChanged();
					brandRefresh = false;
				}
				brandModel.setBrands(result);
				// Follow state is looked up by brand id in the cached brand notices.
				for (int i = 0; i < result.size(); i++) {
					Brand brand = result.get(i);
					brand.setFollow(CouponUtils.checkNotice(
							noticeModel.getBrandFollowNotice(), brand.getId()));
				}
				brands.addAll(result);
				brandAdapter.notifyDataSetChanged();
				// The guide overlay appears after a successful load only while the helper's guide
				// flag is still set.
				if (helper.isGuideNoticeFlag()) {
					brandFrameGuide.setVisibility(View.VISIBLE);
				}
			} else {
				brandRefresh = false;
			}
		}
	};

	private KaKaDroidActivity.AsyncWorker<List<Brand>> searchMarketWorker = new KaKaDroidActivity.AsyncWorker<List<Brand>>() {
		@Override
		public List<Brand> execute() throws Exception {
			if (marketRefresh) {
				marketPage = 1;
			}
			return brandService.queryMarket(marketPage,
					helper.getCityId(), helper.getUserId());
		}

		@Override
		public void callback(List<Brand> result) throws Exception {
			setMarketOnRefreshComplete();
			if (result != null && result.size() != 0) {
				// Unlike the brand callback, the reset here happens before marketLastCount is
				// updated; both paths end with the page appended.
				if (marketRefresh) {
					brandModel.resetMarketList();
					markets.clear();
					marketAdapter.notifyDataSetChanged();
					marketRefresh = false;
				}
				marketLastCount = result.size();
				for (int i = 0; i < result.size(); i++) {
					Brand brand = result.get(i);
					// Mall rows are tagged with the market type, and their follow state is matched
					// on getBaId rather than getId.
					brand.setBrandType(Brand.BRAND_TYPE_MARKET);
					brand.setFollow(CouponUtils.checkNotice(
							noticeModel.getMarketFollowNotice(),
							brand.getBaId()));
				}
				brandModel.setMarkets(result);
				markets.addAll(result);
				marketAdapter.notifyDataSetChanged();
			} else {
				marketRefresh = false;
			}
		}
	};

	public void queryBrand(View target) {
		LogUtils.d(TAG, "query brand");
		// Incremented even on refresh; the worker then resets it to 1, so page 5 becomes 6 and
		// then 1.
		page++;
		executeTask(searchBrandWorker);
	}

	public void queryMarket(View target) {
		marketPage++;
		executeTask(searchMarketWorker);
	}

	private void handleSexOnClick(int sex, int background) {
		// Only a different filter reloads; picking the current one just closes the menu.
		if (sexType != sex) {
			rightButton.setBackgroundResource(background);
			sexType = sex;
			brandRefresh = true;
			// Rows are cleared at once so the old filter's brands do not stay visible while the
			// new page loads.
			brands.clear();
			brandAdapter.notifyDataSetChanged();
			queryBrand(null);
		}
		brandMenuList.setVisibility(View.GONE);
		// Closing the filter menu always shows the navigation tab bar again, as the cancel button
		// and back key also do.
		globalEventManager
				.fire(new NavigationActivity.ToggleTabBarEvent(true));
		showListMenu = false;
	}

	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.top_right_button:
			// Opening the filter menu hides the tab bar and sets showListMenu so the back key
			// closes the menu first.
			brandMenuList.setVisibility(View.VISIBLE);
			globalEventManager.fire(new NavigationActivity.ToggleTabBarEvent(
					false));
			showListMenu = true;
			break;
		case R.id.all_select_button:
			handleSexOnClick(SEX_ALL, R.drawable.people);
			break;
		case R.id.male_select_button:
			handleSexOnClick(SEX_MALE, R.drawable.male);
			break;
		case R.id.female_select_button:
			handleSexOnClick(SEX_FEMALE, R.drawable.female);
			break;
		case R.id.cancel_button:
			brandMenuList.setVisibility(View.GONE);
			globalEventManager.fire(new NavigationActivity.ToggleTabBarEvent(
					true));
			showListMenu = false;
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.top_right_radio) {
			rightButton.setVisibility(View.INVISIBLE);
			listType = LIST_MARKET;
			marketListView.setVisibility(View.VISIBLE);
			brandListView.setVisibility(View.GONE);
			// The first switch to the mall tab loads page 1 through the notice step; later
			// switches only toggle visibility.
			if (!needQueryMarket) {
				needQueryMarket = true;
				marketRefresh = true;
				marketListView.setRefreshing(true, false);
				queryMarketNotice(null);
			}
		} else {
			// The filter button is shown only on the brand tab.
			rightButton.setVisibility(View.VISIBLE);
			listType = LIST_BRAND;
			marketListView.setVisibility(View.GONE);
			brandListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleUnknownException(Exception ex) {
		super.handleUnknownException(ex);
		// Ends both refresh states, so a failed query leaves no spinner running and no more- or
		// refresh-flag stuck true.
		setBrandOnRefreshComplete();
		setMarketOnRefreshComplete();
		brandRefresh = false;
		marketRefresh = false;
	}

	// A timeout or an unreachable server ends the query as any other failure does.
	@Override
	protected void onConnectionFailed() {
		// Passing null sends the connection failure through the same cleanup as any other failed
		// query.
		handleUnknownException(null);
	}

	public void onBackPressed() {
		// 当右上角的品牌列表筛选菜单显示时，添加点击返回按钮事件，隐藏列表，显示tab工具
		if (showListMenu) {
			brandMenuList.setVisibility(View.GONE);
			globalEventManager.fire(new NavigationActivity.ToggleTabBarEvent(
					true));
			showListMenu = false;
		} else if (brandListView.isRefreshing()) {
			brandListView.onRefreshComplete();
		} else if (marketListView.isRefreshing()) {
			marketListView.onRefreshComplete();
		} else {
			super.onBackPressed();
		}
	}

	public void onPullDownToRefresh() {
		if (listType == LIST_BRAND) {
			// Runs only while the spinner shows and no refresh is pending, so repeated pull events
			// start one query.
			if (brandListView.isRefreshing() && !brandRefresh) {
				brandRefresh = true;
				queryBrand(null);
			}
		} else {
			if (marketListView.isRefreshing() && !marketRefresh) {
				marketRefresh = true;
				queryMarket(null);
			}
		}
	}

	public void onPullUpToRefresh() {
		if (listType == LIST_BRAND) {
			// Needs a running spinner and no load-more in progress.
			if (brandListView.isRefreshing() && !brandMore) {
				// 只用本次加载数量同默认加载次数相同，才执行加载
				if (brandLastCount == helper.getPageSize()) {
					brandMore = true;
					queryBrand(null);
				} else {
					brandListView.onRefreshComplete();
				}
			}
		} else {
			if (marketListView.isRefreshing() && !marketMore) {
				if (marketLastCount == helper.getPageSize()) {
					marketMore = true;
					queryMarket(null);
				} else {
					marketListView.onRefreshComplete();
				}
			}
		}
	}

	public void guideClick(View v) {
		// Clears the flag at once so further taps during the fade do nothing.
		if (isClickGuideImage) {
			isClickGuideImage = false;
			Animation myAnimation = AnimationUtils.loadAnimation(this,
					R.anim.guide_loadalpha_anim);
			brandFrameGuide.startAnimation(myAnimation);
			myAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding the guide and clearing the helper flag keeps later brand loads from
					// showing it again.
					brandFrameGuide.setVisibility(View.GONE);
					helper.setGuideNoticeFlag(false);
				}
			});
		}
	}
}
