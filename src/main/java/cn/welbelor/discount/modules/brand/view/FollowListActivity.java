/*
 * Shows the user's followed coupons and followed brands on two tabs, each in its own
 * pull-to-refresh list, with only the list of the current tab visible. Every list query goes
 * through queryMore, which picks the coupon or brand query by followType and raises that tab's
 * page counter before running a worker through executeTask. The shared refresh flag makes the next
 * worker start again at page 1 and replace the list, while a pull-up appends the next page only
 * when the previous page was full. Brand notices are fetched into UserNoticeModel before the first
 * list query so that each brand's follow flag can be set, and a city-change broadcast marks them
 * stale and empties the brand list.
 */
package cn.welbelor.discount.modules.brand.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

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
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.modules.coupon.service.CouponService;
import cn.welbelor.discount.modules.coupon.service.CouponServiceImpl;
import cn.welbelor.discount.modules.coupon.service.UserNoticeService;
import cn.welbelor.discount.modules.coupon.service.UserNoticeServiceImpl;
import cn.welbelor.discount.modules.coupon.view.CouponDetailActivity;
import cn.welbelor.discount.modules.coupon.view.CouponListAdapter;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.view.PullToRefreshBase;
import cn.welbelor.discount.view.PullToRefreshListView;

import com.syledex.android.mvc.KaKaDroidActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the tab radio group, pulls on both lists and item clicks on both lists; followType
 * decides which list each callback acts on.
 */
public class FollowListActivity extends CouponActivity implements RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener{

	private PullToRefreshListView couponListView;
	private PullToRefreshListView brandListView;
	private BrandListAdapter brandAdapter;
	private CouponListAdapter couponAdapter;
	private ListView couponActualListView;
	private ListView brandActualListView;
	/**
	 * Values of followType; FOLLOW_COUPON is the tab shown at start.
	 */
	private int FOLLOW_COUPON = 0;
	private int FOLLOW_BRAND = 1;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private List<Brand> brands = new ArrayList<Brand>();
	private BrandService brandService;
	private CouponService couponService;
	/**
	 * Page counters of the brand and coupon queries; each is raised before a query and set back to
	 * 1 by its worker while refresh is set.
	 */
	private int page = 0;
	private int couponPage = 0;
	/**
	 * When set, the next worker loads page 1 and its rows replace the list instead of being
	 * appended; every callback and every failure clears it.
	 */
	private boolean refresh = false;
	/**
	 * Keeps a second pull-up load from starting while one runs; setOnRefreshComplete clears it.
	 */
	private boolean more = false;
	private RadioGroup radioGroup;
	private int followType = FOLLOW_COUPON;
	private View topLeftRadio,topRightRadio;
	private BrandModel brandModel;
	private CouponModel couponModel;
	private Button moreButton;
	private View footerLayout;
	private CouponApplicationHelper helper;
	private RelativeLayout brandMenuList;
	private UserNoticeService noticeService;
	private UserNoticeModel noticeModel;
	/**
	 * Becomes true the first time the brand tab is chosen, so later switches to it reuse the list
	 * already loaded.
	 */
	private boolean needQueryBrand = false;
	/**
	 * Marks the running query as a pull-up, whose empty result keeps the rows already shown.
	 */
	private boolean isPullUpFlag = false;
	/**
	 * Row counts of the last non-empty page of each list, compared with the page size to decide
	 * whether a pull-up asks for more.
	 */
	private int brandLastCount,couponLastCount;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		setTopLeftRadioButton(R.string.my_coupon);
		setTopRightRadioButton(R.string.my_brand);
		setFirstLevelActivity(true);
		// Both adapters hold the same lists that the workers fill, so each change to coupons or
		// brands is followed by notifyDataSetChanged.
		couponAdapter = new CouponListAdapter(this,R.layout.coupon_list_adapter,coupons,helper.getCacheDir());
		brandAdapter = new BrandListAdapter(this,R.layout.brand_list_adapter,brands,
				BrandListAdapter.BRANDADAPTER_TYPE_FOLLOW,helper.getCacheDir());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerLayout = inflater.inflate(R.layout.footer_layout,null);
		moreButton = (Button) footerLayout.findViewById(R.id.more_button);
		// The footer's button loads the next page of the current tab through queryMore.
		moreButton.setOnClickListener(onMoreClick);

		couponActualListView = couponListView.getRefreshableView();
		couponActualListView.setAdapter(couponAdapter);
		couponActualListView.setOnItemClickListener(this);
		couponListView.setOnRefreshListener(this);

		brandActualListView = brandListView.getRefreshableView();
		brandActualListView.setAdapter(brandAdapter);
		brandActualListView.setOnItemClickListener(this);
		brandListView.setOnRefreshListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		brandMenuList.setVisibility(View.GONE);
		// Set before the first coupon query so that it starts at page 1 and its rows replace the
		// list.
		refresh = true;
		couponListView.setRefreshing(true, false);
		brandListView.setVisibility(View.GONE);

		// Fetches brand notices unless UserNoticeModel already has them; either way this ends in
		// queryMore, which on the start tab loads the coupons.
		queryBrandNotice(null);

		IntentFilter changeCityFilter = new IntentFilter("change_city_broadcast");
		// Unregistered in onDestroy.
		registerReceiver(mChangeCityReceiver, changeCityFilter);
	}


	private void initComponent(){
		setContentView(R.layout.brand_list_layout);
		couponListView = (PullToRefreshListView) findViewById(R.id.brand_list_view1);
		brandListView = (PullToRefreshListView) findViewById(R.id.brand_list_view2);
		radioGroup = (RadioGroup) findViewById(R.id.brand_header_radio_group);
		brandMenuList = (RelativeLayout) findViewById(R.id.brand_list_menu);
		topLeftRadio = findViewById(R.id.top_left_radio);
		topRightRadio = findViewById(R.id.top_right_radio);
		brandService = new BrandServiceImpl();
		couponService = new CouponServiceImpl();
		brandModel = BrandModel.getInstance();
		couponModel = CouponModel.getInstance();
		helper = CouponApplicationHelper.getInstance();
		noticeModel = UserNoticeModel.getInstance();
		noticeService = new UserNoticeServiceImpl();
	}

	@Override
	protected void onResume() {
		// When BrandModel reports an update while the brand tab shows, the brand stored by
		// onItemClick is dropped if it is no longer followed, and an emptied list shows the
		// no-data background.
		if(followType == FOLLOW_BRAND && brandModel.isDataUpdate()){
			if(!brandModel.getSelectedBrand().isFollow())
				brands.remove(brandModel.getSelectedBrand());
			if(brands.size() == 0){
				brandListView.setBackgroundResource(R.drawable.nodata_brand_notice_bg);
			}
			brandAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * After a city change the notices must be fetched again. On the coupon tab the brand list is
	 * only marked for reload, which happens the next time the brand tab is chosen. Either way it
	 * loads again from the first page.
	 */
	private void changeCityRefresh(){
		// Marks the notices as not fetched, so the next notice check asks the server again.
		noticeModel.setGetFollowBrand(false);
		page = 0;
		brands.clear();
		brandAdapter.notifyDataSetChanged();
		if(followType == FOLLOW_COUPON)
			needQueryBrand = false;
		else
			queryBrandNotice(null);

	}

	@Override
	protected void onPause() {
	}

	@Override
	protected void onDestroy(){
		unregisterReceiver(mChangeCityReceiver);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.top_left_radio){
			followType = FOLLOW_COUPON;
			couponListView.setVisibility(View.VISIBLE);
			brandListView.setVisibility(View.GONE);
		}
		else{
			followType = FOLLOW_BRAND;
			couponListView.setVisibility(View.GONE);
			brandListView.setVisibility(View.VISIBLE);
			// Only the first switch to the brand tab loads it; the notice check ends in queryMore,
			// which now picks the brand query because followType is already FOLLOW_BRAND.
			if(!needQueryBrand){
				needQueryBrand = true;
				brandListView.setRefreshing(true, false);
				queryUserBrandNotice(null);
			}
		}
	}

	private void queryCoupon(View v){
		// On a pull-down the counter is raised and then set to 1 by the worker, so at 3 it becomes
		// 4 and then 1.
		couponPage++;
		executeTask(searchCouponWorker);
	}

	private KaKaDroidActivity.AsyncWorker<List<Coupon>> searchCouponWorker = new KaKaDroidActivity.AsyncWorker<List<Coupon>>(){

		@Override
		public List<Coupon> execute() throws Exception {
			if(refresh){
				couponPage = 1;
			}
			return couponService.queryFollowCoupon(couponPage,helper.getUserId());

		}

		@Override
		public void callback(List<Coupon> result) throws Exception {
			setOnRefreshComplete();
			// A null or empty page after a pull-down or first load empties the list and shows a
			// toast; after a pull-up the shown rows stay.
			if(result == null || result.size() == 0){
				if(!isPullUpFlag){
					makeToast(getString(R.string.no_follow_coupon_list));
					coupons.clear();
					couponAdapter.notifyDataSetChanged();
				}
				refresh = false;
			}
			else{
				if(refresh){
					refresh = false;
					coupons.clear();
					couponAdapter.notifyDataSetChanged();
				}
				couponLastCount = result.size();
				coupons.addAll(result);
				// The model receives only this page, not the whole list.
				couponModel.setFollowCoupons(result);
				couponAdapter.notifyDataSetChanged();

			}
		}

	};

	private void setOnRefreshComplete(){
		// Ends the refresh state of both lists, whichever one started the query, and makes both
		// tabs clickable.
		more = false;
		if(couponListView.isRefreshing())
			couponListView.onRefreshComplete();
		if(brandListView.isRefreshing())
			brandListView.onRefreshComplete();
		topLeftRadio.setClickable(true);
		topRightRadio.setClickable(true);
	}

	private void queryBrand(View v){
		page++;
		executeTask(searchBrandWorker);
	}

	private KaKaDroidActivity.AsyncWorker<List<Brand>> searchBrandWorker = new KaKaDroidActivity.AsyncWorker<List<Brand>>(){

		@Override
		public List<Brand> execute() throws Exception {
			if(refresh){
				page = 1;
			}
			return brandService.queryCollection(helper.getUserId(), page);
		}

		@Override
		public void callback(List<Brand> result) throws Exception {
			setOnRefreshComplete();
			// A null or empty page after a pull-down or first load empties the list and shows the
			// no-data background; after a pull-up the shown rows stay.
			if(result == null || result.size() == 0){
				if(!isPullUpFlag){
					brands.clear();
					brandAdapter.notifyDataSetChanged();
					brandListView.setBackgroundResource(R.drawable.nodata_brand_notice_bg);
				}
				refresh = false;
			}
			else{
				// remove notice data
				brandListView.setBackgroundResource(R.color.white);
				brandLastCount = result.size();
				if(refresh){
					refresh = false;
					brands.clear();
					brandAdapter.notifyDataSetChanged();
				}
				// Each brand's follow flag comes from CouponUtils.checkNotice over the cached
				// brand notices and the brand's id.
				for(int i=0; i<result.size(); ++i){
					Brand brand = result.get(i);
					brand.setFollow(CouponUtils.checkNotice(noticeModel.
							getBrandFollowNotice(),brand.getId()));
				}

				brands.addAll(result);
				brandModel.setFollowBrands(result);
				brandAdapter.notifyDataSetChanged();

			}
		}

	};

	public View.OnClickListener onMoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			queryMore(v);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		if(followType == FOLLOW_COUPON){
			// Positions count one row ahead of the data list, so position 1 opens coupons.get(0).
			Coupon coupon = coupons.get(position-1);
			couponModel.setSelectedCoupon(coupon);
			intent = new Intent(this, CouponDetailActivity.class);
			intent.putExtra(CouponDetailActivity.KEY_ITEMID, coupon.getId());
		}
		else{
			// Stores the brand so that onResume can drop it if it is no longer followed.
			Brand brand = brands.get(position-1);
			brandModel.setSelectedBrand(brand);
			intent = new Intent(this,BrandDetailActivity.class);
			intent.putExtra(BrandDetailActivity.KEY_BRANDID, brand.getId());
		}
		startActivity(intent);
	}

	@Override
	public void handleUnknownException(Exception ex) {
		super.handleUnknownException(ex);
		setOnRefreshComplete();
		// Ends the refresh too, or a later pull-down starts no query.
		refresh = false;
	}

	// A timeout or an unreachable server ends the query as any other failure does.
	@Override
	protected void onConnectionFailed() {
		handleUnknownException(null);
	}

	public void queryMore(View v){
		if(followType == FOLLOW_BRAND){
			queryBrand(v);
		}
		else{
			queryCoupon(v);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		isPullUpFlag = false;
		PullToRefreshListView listview = couponListView;
		if(followType == FOLLOW_BRAND)
			listview = brandListView;
		// A pull-down starts a query only while the list shows its refresh state and no refresh is
		// already running.
		if(listview.isRefreshing() && !refresh){
			refresh = true;
			queryMore(null);
		}
	}

	@Override
	public void onPullUpToRefresh() {
		isPullUpFlag = true;
		PullToRefreshListView listview = couponListView;
		if(followType == FOLLOW_BRAND){
			listview = brandListView;
			if(listview.isRefreshing() && !more){
				// A full last page may have a next one: with a page size of 10, a last page of 10
				// rows loads the next page, while 7 rows just ends the pull.
				if(brandLastCount == helper.getPageSize()){
					more = true;
					queryMore(null);
				}else{
					listview.onRefreshComplete();
				}
			}
		}
		else{
			if(listview.isRefreshing() && !more){
				if(couponLastCount == helper.getPageSize()){
					more = true;
					queryMore(null);
				}else{
					listview.onRefreshComplete();
				}
			}
		}
	}

	public void queryUserBrandNotice(View v){
		// Notices are fetched once until a city change marks them stale; after that the list query
		// runs at once.
		if(!noticeModel.isGetFollowBrand()){
			executeTask(searchBrandUserNoticeWorker);
		}else{
			queryMore(null);
		}
	}

	private KaKaDroidActivity.AsyncWorker<List<UserNotice>> searchBrandUserNoticeWorker
	 = new KaKaDroidActivity.AsyncWorker<List<UserNotice>>(){

		@Override
		public List<UserNotice> execute() {
			List<UserNotice> result = null;
			try{
				// A failed notice query yields null, so the list query still runs with the notices
				// the model already holds.
				result =  noticeService.query(helper.getUserId(),UserNoticeService.NOTICE_BRAND);
			}catch(Exception e){

			}
			return result;
		}

		@Override
		public void callback(List<UserNotice> notices) throws Exception {
			if(notices != null && notices.size() > 0){
				noticeModel.setBrandFollowNotice(notices);
			}
			// Set even when no notices came back, so they are not asked for again.
			noticeModel.setGetFollowBrand(true);
			queryMore(null);
		}

	};

	/**
	 * Same check as queryUserBrandNotice with a worker of its own; onCreate and changeCityRefresh
	 * use this one.
	 */
	public void queryBrandNotice(View v){
		if(!noticeModel.isGetFollowBrand()){
			executeTask(searchBrandNoticeWorker);
		}else{
			queryMore(null);
		}
	}

	private KaKaDroidActivity.AsyncWorker<List<UserNotice>> searchBrandNoticeWorker
	 = new KaKaDroidActivity.AsyncWorker<List<UserNotice>>(){

		@Override
		public List<UserNotice> execute() throws Exception {
			List<UserNotice> result = null;
			try{
				result =  noticeService.query(helper.getUserId(),UserNoticeService.NOTICE_BRAND);
			}catch(Exception e){

			}
			return result;
		}

		@Override
		public void callback(List<UserNotice> notices) throws Exception {
			if(notices != null && notices.size() > 0){
				noticeModel.setBrandFollowNotice(notices);
			}
			noticeModel.setGetFollowBrand(true);
			queryMore(null);
		}

	};

	private final BroadcastReceiver mChangeCityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Checks the action again before reloading for the new city.
			if ("change_city_broadcast".equals(action)) {
				// change city
				changeCityRefresh();
			}
		}
	};
}
