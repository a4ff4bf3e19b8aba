/*
 * Shows a paged, pull-to-refresh coupon list in two modes: the newest coupons for the chosen city,
 * which can be sorted by creation time or by rate, or the user's favorite coupons. Every load goes
 * through queryCoupon, which advances the page and runs searchCouponWorker. Its callback hands
 * non-empty results to setCoupons and otherwise ends the refresh. The flags refresh and more, and
 * the counters page and lastCount, are shared by the pull handlers, the order switch and onResume,
 * and they decide whether a load replaces or extends a list. On creation the activity also starts
 * background tasks for brand follow status, share text and social nicknames.
 */
package cn.welbelor.discount.modules.coupon.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;
import cn.welbelor.discount.cache.BrandModel;
import cn.welbelor.discount.cache.CouponModel;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.modules.brand.service.BrandService;
import cn.welbelor.discount.modules.brand.service.BrandServiceImpl;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.modules.coupon.CouponShare;
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.modules.coupon.service.CouponService;
import cn.welbelor.discount.modules.coupon.service.CouponServiceImpl;
import cn.welbelor.discount.modules.coupon.service.CouponShareService;
import cn.welbelor.discount.modules.coupon.service.CouponShareServiceImpl;
import cn.welbelor.discount.modules.settings.view.CityListActivity;
import cn.welbelor.discount.service.AlarmWorker;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.view.PullToRefreshBase;
import cn.welbelor.discount.view.PullToRefreshListView;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.syledex.android.sns.QQSnsHelper;
import com.syledex.core.android.log.LogUtils;
import com.tencent.tauth.bean.UserInfo;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for row taps, order switching, both pull directions and the city
 * button. Only one of the two pull lists is visible at a time.
 */
public class CouponListActivity extends CouponActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	
	private static final String TAG = CouponListActivity.class.getName();
	
	/************************************** 变量区  *************************************/
	private ListView actualTimeListView;
	/**
	 * Rate-ordered list; it is used only in the newest mode and stays hidden until the rate order
	 * is chosen.
	 */
	private ListView actualRateListView;
	private PullToRefreshListView couponTimeListView;
	private PullToRefreshListView couponRateListView;
	private RadioGroup radioGroup;
	private RadioButton orderByTime;
	private RadioButton orderByRate;
	private View rightButton;
	private CouponListAdapter couponTimeAdapter;
	private CouponListAdapter couponRateAdapter;
	
	/**
	 * Intent extra key that carries the list mode into onCreate.
	 */
	public static String KEY_COUPONTYPE = "com.syledex.projects.coupon.coupontype";
	
	/**
	 * Holds COUPON_LIST_TYPE_NEW or COUPON_LIST_TYPE_FAVORITE. Several branches test it only
	 * against NEW, so any other value takes the favorite path.
	 */
	private int couponType = COUPON_LIST_TYPE_NEW;
	
	/**
	 * Mode values 1 and 2. They are compared with == against couponType.
	 */
	public static int COUPON_LIST_TYPE_NEW = 0x01;
	public static int COUPON_LIST_TYPE_FAVORITE = 0x002;
	
	// 优惠劵排序种类， 0 - 按时间排序  1 - 按折扣力度排序  
	private int couponOrder = CouponService.ORDER_BY_CREATION_TIME;
	
	
	private CouponService couponService;
	private BrandService brandService;
	private CouponShareService couponShareService;
	private CouponModel couponModel;
	private BrandModel brandModel;
	private CouponApplicationHelper helper;
	
	// 优惠劵集合， 时间排序 
	private List<Coupon> timeCoupons = new ArrayList<Coupon>();
	// 优惠劵集合， 实力排序 
	private List<Coupon> rateCoupons = new ArrayList<Coupon>();
	
	/**
	 * Schedules the app's notification alarm when notifications are enabled.
	 */
	private AlarmWorker alarmWorker;
	
	// 分页索引
	private int page = 0;
	// 刷新页面标志
	private boolean refresh = false;
	// 加载更多
	private boolean more = false;
	// 使用实力排序优惠劵时，第一次查询标志
	private boolean needGetRate = true; 
	// 上一次查询得到的优惠劵数量
	private int lastCount = 0;
	// The page index and last count of the order not shown, swapped in when the order changes.
	private int otherPage = 0;
	private int otherLastCount = 0;
	
	// 添加第一次使用引导页
	private FrameLayout couponFrameGuide;
	// 标记引导页是否尚未被点击
	private boolean isClickGuideImage = true;
	
	// 是否为上拉刷新标记标记
	private boolean isPullUpFlag = false;
	
	/**
	 * City the list was loaded for. onResume compares it with the helper's current city to detect
	 * a change made on the city screen.
	 */
	private int cityId;
	
	
	private UserNoticeModel noticeModel;
	
	
	/************************************** 变量区  *************************************/
	
	/************************************** 初始化区  *************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initComponent must run before anything else here, because every view and service used
		// below is assigned there.
		super.onCreate(savedInstanceState);
		
		initComponent();
		
		// 获取优惠劵列表类型， 最新 还是 我的收藏
		Intent intent = getIntent();
		// A missing extra yields 0, which matches neither mode constant.
		couponType = intent.getIntExtra(KEY_COUPONTYPE, 0);
		
		setFirstLevelActivity(true);
		// The first-use guide overlay stays visible until guideClick clears the helper flag.
		if (helper.isGuideFlag()) {
			couponFrameGuide.setVisibility(View.VISIBLE);
		}
		
		// 显示默认的优惠劵列表页
		couponTimeAdapter = new CouponListAdapter(this, 
				R.layout.coupon_list_adapter, timeCoupons, helper.getCacheDir());
		
		actualTimeListView = couponTimeListView.getRefreshableView();
		// The adapter gets timeCoupons, and the list's changes reach the screen through the
		// notifyDataSetChanged calls made after each edit.
		actualTimeListView.setAdapter(couponTimeAdapter);
		actualTimeListView.setOnItemClickListener(this);
		
		couponTimeListView.setOnRefreshListener(this);
		
		couponRateAdapter = new CouponListAdapter(this, 
				R.layout.coupon_list_adapter, rateCoupons, helper.getCacheDir());
		
		actualRateListView = couponRateListView.getRefreshableView();
		actualRateListView.setAdapter(couponRateAdapter);
		actualRateListView.setOnItemClickListener(this);
		
		couponRateListView.setOnRefreshListener(this);
		// The time order is the default, so only the time list is shown at first.
		couponRateListView.setVisibility(View.GONE);
		
		radioGroup.setOnCheckedChangeListener(this);
		
		// 我的收藏的优惠劵列表
		if (couponType == COUPON_LIST_TYPE_FAVORITE) {
			// Favorites cannot be reordered, so the order switch is hidden and only the time list
			// is used.
			setModuleTitle(R.string.favorite_title);
			radioGroup.setVisibility(View.GONE);
		} else {
			// 默认优惠劵列表
			setModuleTitle(R.string.coupon_title);
			showTopRightButton(helper.getCityName());
			rightButton.setOnClickListener(this);
		}
		
		// 立即刷新数据
		couponTimeListView.setRefreshing(true, false);
		// First load: page goes from 0 to 1, and refresh is false, so results are appended to the
		// empty list.
		queryCoupon(null);
		// Recorded so that onResume can spot a city change and reload.
		cityId = helper.getCityId();
		
		// 为应用设置闹铃、通知功能
		if (helper.isNotify()) {
			alarmWorker.notifySchedule(this, helper);
		}	
		
		setRecommendBrand(null);
		checkSinaNickName();
		getShareContent();
		
	}
	
	private void initComponent() {
		setContentView(R.layout.coupon_list_layout);
		couponService = new CouponServiceImpl();
		
		couponShareService = new CouponShareServiceImpl();
		
		couponTimeListView = (PullToRefreshListView)findViewById(R.id.coupon_time_list_view);
		couponRateListView = (PullToRefreshListView)findViewById(R.id.coupon_rate_list_view);
		radioGroup = (RadioGroup)findViewById(R.id.order_radio_group);
		orderByTime = (RadioButton)findViewById(R.id.coupon_order_by_time);
		orderByRate = (RadioButton)findViewById(R.id.coupon_order_by_rate);
		
		rightButton = findViewById(R.id.top_right_button);
		
		couponFrameGuide = (FrameLayout) findViewById(R.id.coupon_frame_guide);
		
		couponModel = CouponModel.getInstance();
		brandModel = BrandModel.getInstance();
		
		brandService = new BrandServiceImpl();
		
		helper = CouponApplicationHelper.getInstance();
		
		alarmWorker = AlarmWorker.getInstance();
		
		noticeModel = UserNoticeModel.getInstance();
	}
	
	/************************************** 初始化区  *************************************/
	
	
	
	/************************************** 获取后台Service请求数据方法区  *************************************/
	/**
	 * 点击“更多”按钮时查询优惠劵，实际上只用于获取更多优惠劵
	 */
	public View.OnClickListener onMoreClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			queryCoupon(view);
		}
	};
	
	/**
	 * 查询优惠劵，用于刷新及加载更多
	 * @param view
	 */
	public void queryCoupon(View view) {
		// Both order buttons are locked until setOnRefreshComplete or the failure handler
		// re-enables them. This stops the order from changing while a page is in flight.
		orderByTime.setClickable(false);
		orderByRate.setClickable(false);
		// 翻到下一页并异步查询优惠劵
		page++;
		// The page number is bumped before the task runs. A refresh resets it to 1 inside execute,
		// so pulling down after three pages asks for page 1 again instead of page 4.
		executeTask(searchCouponWorker);
	}

	/**
	 * Loads one page for the current mode and order. execute fetches the data, and callback
	 * applies it to the lists on the screen.
	 */
	private KaKaDroidActivity.AsyncWorker<List<Coupon>> searchCouponWorker = new KaKaDroidActivity.AsyncWorker<List<Coupon>>() {
		@Override
		public List<Coupon> execute() throws Exception { 
			if (refresh) {
				page = 1;
			}
			List<Coupon> list;
			// The newest mode passes the page, the order, the city and the user to the service.
			// The favorite mode needs only the user and the page.
			if (couponType == COUPON_LIST_TYPE_NEW) {
				list = couponService.query(page, couponOrder, helper.getCityId(), helper.getUserId());
			} else {
				// The favorite notices are read from the database once and kept in noticeModel.
				// setCoupons later uses them to filter and mark favorites.
				if (!noticeModel.isGetFavoriteNotice()) {
					List<UserNotice> favoriteNoticeList = 
							CouponUtils.getUserNoticeFromDB(getBaseContext(), CouponUtils.NOTICETYPE_FAVORITE);
					noticeModel.setFavoriteNotice(favoriteNoticeList);
					noticeModel.setGetFavoriteNotice(true);
				}
				// A pull-up load calls queryFavorite. Every other load, including the first load
				// and a pull-down, calls queryFavoriteReadCacheOnlyOffline.
				list = isPullUpFlag ? 
						couponService.queryFavorite(helper.getUserId(), page) : 
							couponService.queryFavoriteReadCacheOnlyOffline(helper.getUserId(), page);
			}
			return  list;
		}
		
		@Override
		public void callback(List<Coupon> results) throws Exception {
			// Both null and empty results take the else branch, so setCoupons always receives at
			// least one coupon.
			if (results != null && results.size() != 0) {
				setCoupons(results);
			} else {
				setOnRefreshComplete();
				
				// 如果用户点击按钮导致重新加载，这时未成功获取优惠劵列表，要清除之前的优惠劵列表
				if (couponType == COUPON_LIST_TYPE_NEW) {
					// In the newest mode an empty result only shows a toast, and the lists already
					// shown are kept.
					makeToast(getString(R.string.no_coupon_list));
				} else {
					// 表明我的收藏列表里面无任何优惠劵，或者为拉动加载更多，不必清空列表
					if (!isPullUpFlag) {
						// An empty favorite result that did not come from a pull-up clears the
						// list and shows the empty-favorites background. An empty pull-up keeps
						// what is already loaded.
						timeCoupons.clear();
						couponTimeAdapter.notifyDataSetChanged();
						couponTimeListView.setBackgroundResource(R.drawable.nodata_coupon_fav_bg);
					}
				}
				// Clearing refresh here lets a later pull-down start a new query, because
				// onPullDownToRefresh checks this flag.
				refresh = false;
			}
		}
	};
	
	
	/**
	 * 已注册且尚未推荐过品牌时，切换已关注品牌的关注状态，并记录已推荐
	 * @param view
	 */
	private void setRecommendBrand(View view) {
		// The view argument is not used. The call only starts setFollowBrandWorker.
		executeTask(setFollowBrandWorker);
	}

	private KaKaDroidActivity.AsyncWorker<Brand> setFollowBrandWorker = new KaKaDroidActivity.AsyncWorker<Brand>() {

		@Override
		public Brand execute() throws Exception {
			List<Brand> brands = brandModel.getFollowBrands();
			// This runs only for a registered app that has not yet been marked as recommended.
			// Each brand from getFollowBrands whose follow flag is set is passed to
			// toggleBrandFollowedStatus, and then the marker is saved so the pass does not repeat.
			if (helper.isAppRegister() && !helper.isRecommendBrand()) {
				for (int i = 0; i < brands.size(); i++) {
					Brand brand = brands.get(i);
					if (brand.isFollow()) {
						toggleBrandFollowedStatus(brand);
					}
				}
				helper.setRecommendBrand(true);
			}
			// The result is not used; the callback is empty.
			return null;
		}

		@Override
		public void callback(Brand brand) throws Exception {
		}
	};
	
	/**
	 * Receives the QQ nickname lookup result. An error object is ignored, and a UserInfo has its
	 * nickname stored in the helper. Returning true marks the message as handled.
	 */
	private Handler.Callback qqGetNickNameCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			LogUtils.d("SplashActivity", "get qq nick name call back");
			if (!(msg.obj instanceof QQSnsHelper.QQSnsError)) {
				if (msg.obj instanceof UserInfo) {
					UserInfo userInfo = (UserInfo) msg.obj;
					helper.setQqNickName(userInfo.getNickName());
				} 
			}
			return true;
		}
	};
	
	/**
	 * 获取分享的内容
	 */
	private void getShareContent() {
		executeTask(searchCouponShareWorker);
	}
	
	private KaKaDroidActivity.AsyncWorker<CouponShare> searchCouponShareWorker = new KaKaDroidActivity.AsyncWorker<CouponShare>() {

		@Override
		public CouponShare execute() throws Exception {

			CouponShare share = null;
			// Any failure is swallowed and null is returned, so the stored share content simply
			// stays as it was.
			try {
				share =	couponShareService.getShareMessage();
			} catch (Exception e) {
			}
			return share;
		}

		@Override
		public void callback(CouponShare couponShare) throws Exception {
			if (couponShare != null) {
				helper.setShareContent(couponShare.getMessage());
			}
		}
	};
	
	
	/************************************** 获取后台Service请求数据方法区  *************************************/
	
	/************************************** 数据绑定区  *************************************/
	
	/**
	 * 显示从后台Service请求回来的优惠劵集
	 * @param coupons
	 */
	public void setCoupons(List<Coupon> coupons) {
		
		// Stops the spinner and re-enables the order buttons before the list changes.
		setOnRefreshComplete();
		
		// The favorite mode always appends to timeCoupons, and a pending refresh first empties it.
		if (couponType != COUPON_LIST_TYPE_NEW) {
			if (refresh) {
				timeCoupons.clear();
				refresh = false;
			}
			// lastCount counts the raw page, not the kept favorites. If 20 coupons arrive and 5
			// are in the notice list, lastCount is still 20, so with a page size of 20 a pull-up
			// keeps paging.
			lastCount = coupons.size();
			List<Coupon> copyCoupons = new ArrayList<Coupon>();
			for(int i = 0; i < lastCount; i++) {
				Coupon c = coupons.get(i);
				// Only coupons whose id appears in the cached favorite notices are kept, and each
				// kept one is flagged as a favorite.
				if (CouponUtils.checkNotice(noticeModel.getFavoriteNotice(), c.getId())) {
					c.setFavorite(true);
					copyCoupons.add(c);
				}
			}
			timeCoupons.addAll(copyCoupons);
			// Replaces the empty-favorites background set by an earlier empty load.
			couponTimeListView.setBackgroundResource(R.color.white);
			couponTimeAdapter.notifyDataSetChanged();
			
		} else {
			// In the newest mode the page goes to the list for the current order. Only that list
			// is cleared on refresh, and only its adapter is notified.
			if (couponOrder == CouponService.ORDER_BY_CREATION_TIME) {
				if (refresh) {
					timeCoupons.clear();
					refresh = false;
				}
				lastCount = coupons.size();
				timeCoupons.addAll(coupons);
				couponTimeAdapter.notifyDataSetChanged();
			} else {
				if (refresh) {
					rateCoupons.clear();
					refresh = false;
				}
				lastCount = coupons.size();
				rateCoupons.addAll(coupons);
				couponRateAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 显示优惠劵的最新实力值，优惠劵详细页面的“实力”一栏数字发生变化，
	 * 优惠劵列表页面相应优惠劵的“实时力度”数字发生变化
	 */
	@Override
	protected void onResume() {
		// couponModel.isDataUpdated is the signal that a coupon may have changed while the user
		// was away from this list. The selected coupon is the one onItemClick stored.
		if (couponModel.isDataUpdated()) {
			Coupon coupon = couponModel.getSelectedCoupon();
			int index;
			if (couponType == COUPON_LIST_TYPE_NEW) {
				if (couponOrder == CouponService.ORDER_BY_CREATION_TIME) {
					index = rateCoupons.indexOf(coupon);
				} else {
					index = timeCoupons.indexOf(coupon);
				}
			} else {
				index = timeCoupons.indexOf(coupon);
			}
			if (index != -1) {
				// In the favorite mode, a coupon that is no longer a favorite is dropped. An empty
				// list then gets the empty-favorites background.
				if (couponType == COUPON_LIST_TYPE_FAVORITE) {
					if (!coupon.isFavorite()) {
						timeCoupons.remove(coupon);
					}
					if (timeCoupons.size() == 0) {
						couponTimeListView.setBackgroundResource(R.drawable.nodata_coupon_fav_bg);
					}
				}
			}
			// Both adapters are redrawn, and the update flag is cleared so this block runs once
			// per change.
			couponTimeAdapter.notifyDataSetChanged();
			couponRateAdapter.notifyDataSetChanged();
			couponModel.setDataUpdated(false);
		}
		// The city changed. In the newest mode both lists are emptied and reloaded from page 1 for
		// the new city. needGetRate is reset so the rate list loads again the next time it is
		// chosen.
		if (cityId != helper.getCityId()) {
			cityId = helper.getCityId();
			if (couponType == COUPON_LIST_TYPE_NEW) {
				showTopRightButton(helper.getCityName());
				// Setting refresh before queryCoupon makes execute reset the page to 1.
				needGetRate = true;
				refresh = true;
				timeCoupons.clear();
				couponTimeAdapter.notifyDataSetChanged();
                rateCoupons.clear();
                couponRateAdapter.notifyDataSetChanged();
				queryCoupon(null);
			}
		}
	}
	
	@Override
	protected void onPause() {
	}
	
	/************************************** 数据绑定区  *************************************/
	
	/************************************** 按钮事件监听方法区  *************************************/
	
	/**
	 * 点击某优惠劵，进入优惠劵详细页面
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		Coupon coupon;
		
		// The reported position is one past the coupon index, so position 1 maps to element 0 of
		// the list for the active mode and order.
		if (couponType == COUPON_LIST_TYPE_NEW) {
			if (couponOrder == CouponService.ORDER_BY_CREATION_TIME) {
				coupon = timeCoupons.get(position - 1);
			} else {
				coupon = rateCoupons.get(position - 1);
			}
		} else {
			coupon = timeCoupons.get(position - 1);
		}
		
		// Stored so that onResume can find this coupon again after the detail screen changes it.
		couponModel.setSelectedCoupon(coupon);
		
		Intent intent = new Intent(this, CouponDetailActivity.class);
		intent.putExtra(CouponDetailActivity.KEY_ITEMID, coupon.getId());
		
		startActivity(intent);
	}
	
	/**
	 * 当优惠劵排序改变时，如果为使用实力排序，若之前未获取过实力排序的优惠劵列表，
	 * 便查询优惠劵信息
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int itemId) {
		
		// Each order keeps its own page and lastCount. For example, with time at page 3 and
		// lastCount 20 and rate never loaded, switching to rate gives page 0 and lastCount 0 and
		// parks 3 and 20 for time. Switching back restores them.
		couponOrder = itemId ==  R.id.coupon_order_by_time ? CouponService.ORDER_BY_CREATION_TIME : CouponService.ORDER_BY_RATE;
		int shownPage = page;
		page = otherPage;
		otherPage = shownPage;
		int shownLastCount = lastCount;
		lastCount = otherLastCount;
		otherLastCount = shownLastCount;
		// The radio group's background image follows the chosen order.
		int radioGroupBg =  itemId ==  R.id.coupon_order_by_time ?
				R.drawable.order_by_time_bg : R.drawable.order_by_rate_bg;
		radioGroup.setBackgroundResource(radioGroupBg);
		if (couponOrder == CouponService.ORDER_BY_CREATION_TIME) {
			couponTimeListView.setVisibility(View.VISIBLE);
			couponRateListView.setVisibility(View.GONE);
		} else {
			couponRateListView.setVisibility(View.VISIBLE);
			couponTimeListView.setVisibility(View.GONE);
			// The rate list is fetched on first display only. Later switches show the rows already
			// loaded until a pull or a city change reloads them.
			if (needGetRate) {
				refresh = true;
				needGetRate = false;
				couponRateListView.setRefreshing(true, false);
				queryCoupon(null);
			}
		}
	}
	
	/************************************** 按钮事件监听方法区  *************************************/
	
	
	
	/************************************** 中间层方法区  *************************************/
	
	private void setOnRefreshComplete() {
		// Clearing more allows the next pull-up to start a load.
		more = false;
		// Only the list for the current order has its refresh ended. The favorite mode uses the
		// time list alone.
		if (couponType == COUPON_LIST_TYPE_NEW) {
			orderByTime.setClickable(true);
			orderByRate.setClickable(true);
			if (couponOrder == CouponService.ORDER_BY_CREATION_TIME) {
				couponTimeListView.onRefreshComplete();
			} else {
				couponRateListView.onRefreshComplete();
			}
		} else {
			couponTimeListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Opens the city list. onResume later picks up any new city.
		startActivity(new Intent(this, CityListActivity.class));
	}
	
	@Override
	public void handleUnknownException(Exception e) {
		super.handleUnknownException(e);
		// A failed query must still stop the spinner, re-enable the order buttons and end the
		// refresh, or the screen stays locked and a later pull-down starts no query.
		setOnRefreshComplete();
		refresh = false;
	}

	// A timeout or an unreachable server ends the query as any other failure does.
	@Override
	protected void onConnectionFailed() {
		handleUnknownException(null);
	}
	
	/**
	 * 切换用户关注/取消关注品牌状态
	 * @param brand
	 */
	public void toggleBrandFollowedStatus(Brand brand) {
		boolean follow = brand.isFollow();
		try {
			// The service is asked to set the opposite of the current follow state. The local flag
			// changes only when the service returns true.
			boolean followed = !follow;
			boolean ret;
			// A plain brand is updated by getId, and any other type by getBaId.
			if (brand.getBrandType() == Brand.BRAND_TYPE_BRAND) {
				ret = brandService.updateBrandToMyNotice(helper.getUserId(), brand.getId(), followed);
			} else {
				ret = brandService.updateToMyNotice(helper.getUserId(), brand.getBaId(), followed);
			}
			if (ret) {
				brand.setFollow(followed);
			}
		} catch (final Exception e) {
			// This runs in the worker's background thread, and the handler touches the list views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleUnknownException(e);
				}
			});
		}
	}
	
	@Override
	public void onPullDownToRefresh() {
		// A pull-down marks the load as not a pull-up, which in the favorite mode also selects the
		// cache-only query.
		isPullUpFlag = false;
		PullToRefreshListView listview = couponTimeListView;
		// The pulled list is the rate list only in the newest mode under the rate order.
		if (couponType == COUPON_LIST_TYPE_NEW && couponOrder == CouponService.ORDER_BY_RATE) {
			listview = couponRateListView;
		}
		// A pull-down is ignored while a refresh is already pending, so the same reload cannot
		// start twice.
		if (listview.isRefreshing() && !refresh) {
			refresh = true;
			queryCoupon(null);
		}
	}

	@Override
	public void onPullUpToRefresh() {
		// This flag makes an empty favorite result keep the list, and makes the favorite query use
		// queryFavorite.
		isPullUpFlag = true;
		PullToRefreshListView listview = couponTimeListView;
		if (couponType == COUPON_LIST_TYPE_NEW && couponOrder == CouponService.ORDER_BY_RATE) {
			listview = couponRateListView;
		}
		if (listview.isRefreshing() && !more) {
			// A full last page suggests there is more data. With a page size of 20, a lastCount of
			// 20 loads the next page, while 7 just ends the pull.
			if (lastCount == helper.getPageSize()) {
				more = true;
				queryCoupon(null);
			} else {
				listview.onRefreshComplete();
			}
		}
	}
	
	/**
	 * 登陆普通账户、腾讯账户检查新浪/QQ的昵称
	 */
	private void checkSinaNickName() {
		// The Sina nickname is fetched only online and only for a Sina login. A failure is
		// printed, and the QQ check still runs.
		if (helper.isOnlineMode() && helper.isSinaLogin()) {
			try {
				helper.setSinaNickName(UMSnsService.getUserNickname(this, UMSnsService.SHARE_TO.SINA));
			} catch (UMSNSException e) {
				e.printStackTrace();
			}
		}
		checkQQNickName();
	}
	
	
	private void checkQQNickName() {
		if (helper.isOnlineMode() && helper.isQqLogin()) {
			try {
				QQSnsHelper qqSnsHelper = new QQSnsHelper(this, getString(R.string.qq_app_id), getString(R.string.qq_callback));
				// The nickname arrives later through qqGetNickNameCallback. Errors raised while
				// starting the request are ignored.
				qqSnsHelper.getQQNickName(helper.getQqToken(), helper.getQqOpenId(), qqGetNickNameCallback);
			} catch(Exception e) {}
		}
	}
	
	public void guideClick(View view) {
		switch (view.getId()) {
			case R.id.coupon_frame_guide:
				// isClickGuideImage allows only the first tap to start the fade-out, so repeated
				// taps do not restart the animation.
				if (isClickGuideImage) {
					isClickGuideImage = false;
					Animation myAnimation = AnimationUtils  
		            .loadAnimation(this, R.anim.guide_loadalpha_anim);  
					couponFrameGuide.startAnimation(myAnimation); 
					myAnimation.setAnimationListener(new Animation.AnimationListener() {  
		                  
		                public void onAnimationStart(Animation animation) {  
		                }  
		  
		                public void onAnimationRepeat(Animation animation) {  
		                }  
		                  
		                public void onAnimationEnd(Animation animation) {  
		                	couponFrameGuide.setVisibility(View.GONE);
		                	// The helper flag is cleared only after the fade ends, and from then
		                	// on onCreate no longer shows the guide.
		                	helper.setGuideFlag(false);
		                }  
		            }); 
				}
				break;
		}
	}
	
	/************************************** 中间层方法区  *************************************/
}
