/*
 * Shows one coupon's details and lets the user praise, favorite and share it, open its map
 * location, dial its phone number, and view its partner shops and images. onCreate first draws the
 * coupon already held in CouponModel, using whatever praise and favorite notice lists are in
 * memory. getCoupon then chains background workers: they load the notice lists from the database
 * once, fetch the coupon from CouponService, and redraw it in the callback. setCouponDetail stores
 * the phone number, coordinates and partner list in fields that the click handlers read later.
 * Favoriting needs a registered app; if it is not registered, registerAppWorker registers the
 * device and then retries favoriteCoupon.
 */
package cn.welbelor.discount.modules.coupon.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;
import cn.welbelor.discount.cache.CouponModel;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.modules.brand.view.SubbranchMapActivity;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.modules.coupon.CouponPartner;
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.modules.coupon.service.CouponService;
import cn.welbelor.discount.modules.coupon.service.CouponServiceImpl;
import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.modules.user.service.UserService;
import cn.welbelor.discount.modules.user.service.UserServiceImpl;
import cn.welbelor.discount.share.ShareActivity;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.view.CouponImage;
import cn.welbelor.discount.view.CouponImagesAdapter;
import cn.welbelor.discount.view.LargeImageViewActivity;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.syledex.core.android.lang.AsyncImageLoader;
import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.lang.DigitalUtils;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponDetailActivity extends
		CouponActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key under which the caller passes the coupon id.
	 */
	public static String KEY_ITEMID = "com.syledex.coupon.couponitemid"; 
	/**
	 * Request code used when starting the share screen for a result.
	 */
	public static int COUPOND_DETAIL_RESULT_CODE = 3;;

	public TextView couponTitle, couponRate, address,
			telNumber, couponDetail, couponDuration, couponLeft;
	public Gallery gallery;
	public View praiseButton, favoriteButton, detailMenu, shareMenu,copyRight,relativeLayoutPartner,
			relativeLayoutAddr,relativeLayoutTel;
	public TextView partnerTv;
	private FrameLayout brandFrameGuide ;
	private int couponId;
	
	private UserNoticeModel noticeModel ;
	private CouponService couponService;
	private UserService userService ;
	private CouponModel couponModel;
	private CouponApplicationHelper helper;
	

	private CouponImagesAdapter couponDetailImageAdapter;

	private List<CouponImage> couponImages = new ArrayList<CouponImage>();
	/**
	 * showShareMenu lets the back button close the share menu instead of leaving the screen;
	 * needUpdate is set by praiseCoupon so that the next detail callback marks the model updated
	 * and copies the refreshed rate.
	 */
	private boolean showShareMenu = false,needUpdate = false;

	/**
	 * Filled by setCouponDetail and read by mapSearch, callPhone and partnerDetail, which return
	 * early when the values they need are empty.
	 */
	private String telphoneNumber,discountShop,latitude,longitude;
	private ArrayList<CouponPartner> discountShopList;
	
	/**
	 * Created in showProcessingIndicator and dismissed in hideProcessingIndicator.
	 */
	private Dialog m_Dialog ;
	
	/**
	 * Lets guideClick start the fade animation only once.
	 */
	private boolean isClickGuideImage = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initComponent();

		// Falls back to 0 when the caller did not supply an id.
		couponId = getIntent().getIntExtra(KEY_ITEMID, 0);

		setModuleTitle(R.string.coupon_detail);
		showTopLeftButton();
		// The adapter wraps the couponImages field itself; setCouponDetail refills that same list
		// in place and notifies the adapter, so the field must not be reassigned.
		couponDetailImageAdapter = new CouponImagesAdapter(
				this, R.layout.gallery_adapter, couponImages, helper.getCacheDir());
		gallery.setAdapter(couponDetailImageAdapter);
		gallery.setOnItemClickListener(this);

		// Draws the cached coupon at once so the screen is not blank while the fetch runs; the
		// fetched copy replaces it later.
		Coupon coupon = couponModel.getSelectedCoupon();

		if (coupon != null) {
			coupon.setPraise(CouponUtils.checkNotice(noticeModel.getPraiseNotice() , coupon.getId()));
			coupon.setFavorite(CouponUtils.checkNotice(noticeModel.getFavoriteNotice() , coupon.getId()));
			couponModel.setSelectedCoupon(coupon);
			setCouponDetail(coupon);
		}

		LogUtils.d("Coupon", "Couponid = " + couponId);

		shareMenu.setVisibility(View.GONE);
		detailMenu.setVisibility(View.VISIBLE);
		copyRight.setVisibility(View.VISIBLE);
		

		// Starts the background load; the guide overlay is shown only while the helper's guide
		// flag is set, and guideClick clears it.
		getCoupon(couponId);
		if(helper.isGuideFavoriteFlag()){
			brandFrameGuide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run before any other step in onCreate, because everything after it uses these views and
	 * singletons.
	 */
	private void initComponent() {
		this.setContentView(R.layout.coupon_detail_layout);

		couponService = new CouponServiceImpl();

		couponTitle = (TextView) findViewById(R.id.coupon_title);
		couponRate = (TextView) findViewById(R.id.coupon_rate);
		address = (TextView) findViewById(R.id.address);
		telNumber = (TextView) findViewById(R.id.telphone_number);
		couponDetail = (TextView) findViewById(R.id.coupon_detail);
		couponDuration = (TextView) findViewById(R.id.coupon_duration);
		couponLeft = (TextView) findViewById(R.id.coupon_left);
		gallery = (Gallery) findViewById(R.id.coupon_gallery);
		praiseButton = findViewById(R.id.praise_button);
		favoriteButton = findViewById(R.id.favorite_button);
		detailMenu = findViewById(R.id.coupon_detail_menu);
		copyRight = findViewById(R.id.copyright);
		shareMenu = findViewById(R.id.share_menu);
		relativeLayoutPartner = findViewById(R.id.relativeLayoutPartner);
		partnerTv = (TextView) findViewById(R.id.partner_tv);
		relativeLayoutAddr = findViewById(R.id.relativeLayout4);
		relativeLayoutTel = findViewById(R.id.relativeLayout5);
		brandFrameGuide = (FrameLayout) findViewById(R.id.brand_frame_guide);

		couponModel = CouponModel.getInstance();
		helper = CouponApplicationHelper.getInstance();
		noticeModel = UserNoticeModel.getInstance();

		userService = new UserServiceImpl();
	}

	/**
	 * Chooses one of three location layouts: the partner row when the discount-shop text is
	 * non-empty, the address and phone rows when an address is present, and none otherwise. Fields
	 * belonging to a branch that is not taken keep their earlier values.
	 */
	public void setCouponDetail(Coupon coupon) {

		// A null fetch result also reaches this point from the worker callback, so the screen
		// keeps what it showed before.
		if (coupon == null) {
			return;
		}

		couponTitle.setText(coupon.getTitle());
		couponRate.setText(String.valueOf(coupon.getRate()));
		couponDetail.setText(coupon.getDetail());
		if (StringUtils.isNotEmpty(coupon.getDiscountShop())) {
			relativeLayoutAddr.setVisibility(View.GONE);
			relativeLayoutTel.setVisibility(View.GONE);
			relativeLayoutPartner.setVisibility(View.VISIBLE);
			discountShop = coupon.getDiscountShop();
			partnerTv.setText(discountShop);
			discountShopList = coupon.getDiscountShopList();
		} else if(StringUtils.isNotEmpty(coupon.getAddress())){
			relativeLayoutAddr.setVisibility(View.VISIBLE);
			relativeLayoutTel.setVisibility(View.VISIBLE);
			relativeLayoutPartner.setVisibility(View.GONE);
			address.setText(coupon.getAddress());
			telNumber.setText(coupon.getTelNumber());
			telphoneNumber = coupon.getTelNumber();
			longitude = coupon.getLongitude();
			latitude  = coupon.getLatitude();
		}else{
			relativeLayoutAddr.setVisibility(View.GONE);
			relativeLayoutTel.setVisibility(View.GONE);
			relativeLayoutPartner.setVisibility(View.GONE);
		}
		

		Date startDate = coupon.getStartDate();
		Date endDate = coupon.getEndDate();

		if (startDate != null && endDate != null) {

			Date now = new Date();
			// A difference of 0 shows the ends-today text, a negative one the finished text, and a
			// positive one such as 3 is formatted into the days-left string.
			long leftDay = CouponUtils.calculateDayDiffs(now, endDate);
			if (leftDay == 0) {
				couponLeft.setText(getString(R.string.end_today));
			} else if (leftDay < 0) {
				couponLeft.setText(getString(R.string.already_finish));
			} else {
				couponLeft.setText(getString(
						R.string.detail_left_days,
						leftDay));
			}

			couponDuration.setText(this
					.getResources()
					.getString(
							R.string.detail_duration,
							DateTimeFormat.formatDate(startDate),
							DateTimeFormat.formatDate(endDate)));
		} else {
			// Clears both texts so dates from an earlier render do not linger.
			couponLeft.setText("");
			couponDuration.setText("");
		}

		favoriteButton.setSelected(coupon.isFavorite());
		praiseButton.setSelected(coupon.isPraise());

		ViewHolder holder = new ViewHolder();
		holder.brandImage = (ImageView) findViewById(R.id.brand_image);

		// Loads the merchant logo in the background; the callback writes it into brand_image once
		// it arrives.
		String imgUrl = coupon.getMerchantImgUrl();
		if (imgUrl != null) {
			AsyncImageLoader.asyncLoadImage(
					imgUrl,
					0,
					new ImageLoadedCallback(holder),helper.getCacheDir());
		}

		// The local list shadows the field; the field is cleared and refilled so the adapter sees
		// the new images, and the gallery is hidden when there are none.
		List<CouponImage> couponImages = coupon.getCouponImages();
		if (couponImages.size() > 0) {
			gallery.setVisibility(View.VISIBLE);
			this.couponImages.clear();
			this.couponImages.addAll(couponImages);
			couponDetailImageAdapter.notifyDataSetChanged();
		} else {
			gallery.setVisibility(View.GONE);
		}

	}

	/**
	 * Carries the logo view into the static callback.
	 */
	private static class ViewHolder {
		private ImageView brandImage;
	}

	/**
	 * Being a static nested class, it keeps no implicit reference to the activity, only the
	 * holder.
	 */
	private static class ImageLoadedCallback extends
			AsyncImageLoader.AsyncImageLoaderCallback {

		private CouponDetailActivity.ViewHolder holder;

		public ImageLoadedCallback(CouponDetailActivity.ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void imageLoaded(int position, Bitmap imageBitmap) {
			// A null bitmap from a failed load leaves the logo unchanged.
			if (imageBitmap != null)
				holder.brandImage.setImageBitmap(imageBitmap);
		}
	}
	
	/**
	 * Praise notices are loaded at most once, as tracked by the model flag, before the detail
	 * worker runs, so the detail callback can apply them.
	 */
	public void getCoupon(int couponId) {
		if(!noticeModel.isGetPraiseNotice()){
			executeTask(searchPraiseNoticeWorker);
		}else{
			executeTask(couponDetailWorker);
		}
	}
	
	/**
	 * Reads the praise notices from the database into the model and sets the loaded flag; it
	 * returns null, and its callback then chains the detail worker.
	 */
	private KaKaDroidActivity.AsyncWorker<Coupon> searchPraiseNoticeWorker = new KaKaDroidActivity.AsyncWorker<Coupon>() {

		@Override
		public void callback(Coupon result) throws Exception {
			executeTask(couponDetailWorker);
		}

		@Override
		public Coupon execute() throws Exception {
			List<UserNotice> praiseNoticeList = CouponUtils.getUserNoticeFromDB(getBaseContext(), CouponUtils.NOTICETYPE_PRAISE);
			noticeModel.setPraiseNotice(praiseNoticeList);
			noticeModel.setGetPraiseNotice(true);
			return null;
		}
	};

	/**
	 * Also loads the favorite notices on first use, then fetches the coupon by id for the current
	 * user.
	 */
	private KaKaDroidActivity.AsyncWorker<Coupon> couponDetailWorker = new KaKaDroidActivity.AsyncWorker<Coupon>() {

		@Override
		public Coupon execute() throws Exception {
			if(!noticeModel.isGetFavoriteNotice()){
				List<UserNotice> favoriteNoticeList = CouponUtils.getUserNoticeFromDB(getBaseContext(), CouponUtils.NOTICETYPE_FAVORITE);
				noticeModel.setFavoriteNotice(favoriteNoticeList);
				noticeModel.setGetFavoriteNotice(true);
			}
			return couponService.get(couponId,
					helper.getUserId());
		}

		@Override
		public void callback(Coupon result) throws Exception {

			if (result != null) {
				couponModel.setSelectedCoupon(result);
				result.setPraise(CouponUtils.checkNotice(noticeModel.getPraiseNotice(), result.getId()));
				// A freshly fetched coupon's favorite flag comes from the server, and a true flag
				// is recorded in the local notices; a cached copy takes its favorite flag from the
				// local notices instead.
				if(!result.isReadCache()){
					if(result.isFavorite()){
						CouponUtils.setNotice(noticeModel.getFavoriteNotice(), couponId, true);
					}
				}else{
					result.setFavorite(CouponUtils.checkNotice(noticeModel.getFavoriteNotice(), result.getId()));
				}
				// Set only after a successful praise; it marks the model updated so other screens
				// can refresh, and it copies the new rate.
				if(needUpdate){
					needUpdate = false;
					couponModel.setDataUpdated(true);
					if(couponModel.getSelectedCoupon()!= null){
						couponModel.getSelectedCoupon().setRate(result.getRate());
					}
				}
			}
			// Runs even for a null result; setCouponDetail then returns early.
			setCouponDetail(result);
		}
	};

	/**
	 * Opens the map with the coupon's coordinates as strings under longitude_key and latitude_key,
	 * and does nothing if either is empty.
	 */
	public void mapSearch(View view) {
		if (StringUtils.isEmpty(longitude) || StringUtils.isEmpty(latitude)) {
			return;
		}
		Intent intent = new Intent(this, SubbranchMapActivity.class);
		Bundle b = new Bundle();
		b.putString("longitude_key", longitude);
		b.putString("latitude_key", latitude);
		intent.putExtras(b);
		this.startActivity(intent);
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
	 */
	public void callPhone(View view) {
		if (telphoneNumber == null || "".equals(telphoneNumber)) {
			return;
		}
		Uri uri = Uri.parse("tel:" + telphoneNumber);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}
	
	/**
	 * Opens the partner list with the shops stored by setCouponDetail, and does nothing when there
	 * are none.
	 */
	public void partnerDetail(View view){
		if (discountShopList == null || discountShopList.size() < 1) {
			return;
		}
		Intent intent = new Intent(this, CouponDetailPartnerActivity.class);
		intent.putParcelableArrayListExtra(CouponDetailPartnerActivity.KEY_PARTNERLIST, discountShopList);
		this.startActivity(intent);
	}
	
	/**
	 * Passes all image URLs plus the tapped position so the viewer opens at that image; tapping
	 * the third of five images sends position 2 and five URLs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, LargeImageViewActivity.class);
		intent.putExtra(LargeImageViewActivity.KEY_IMAGEPOSITION, position);
		String[] imagesUrl = new String[couponImages.size()];
		for (int i = 0; i < couponImages.size(); i++) {
			imagesUrl[i] = couponImages.get(i).getUrl();
		}
		intent.putExtra(LargeImageViewActivity.KEY_IMAGEURL, imagesUrl);
		startActivity(intent);
	}

	/**
	 * Swaps the detail menu for the share menu; the flag makes back close it.
	 */
	public void shareCoupon(View view) {
		showShareMenu = true;
		shareMenu.setVisibility(View.VISIBLE);
		detailMenu.setVisibility(View.GONE);
		copyRight.setVisibility(View.GONE);
	}

	/**
	 * Toggles the favorite state by calling CouponService directly. On success it updates the
	 * coupon, the button background, the model's updated flag and the local favorite notices; a
	 * false return changes nothing and shows no message. registerAppWorker also calls it, with a
	 * null view.
	 */
	public void favoriteCoupon(View view) {

		try {
 
			Coupon coupon = couponModel.getSelectedCoupon();
			if (coupon == null) {
				return;
			}
			
			// An unregistered app registers first; the worker's callback re-enters this method
			// after a successful registration.
			if(!helper.isAppRegister()){
				registerApp();
			} 
			else if (coupon.isFavorite()) {
				if (couponService.cancelFollow(couponId,
						helper.getUserId())) {
					makeToast(getString(R.string.unfavorite_success));
					
					coupon.setFavorite(false);

					favoriteButton.setBackgroundResource(R.drawable.ic_favorite);

					couponModel.getSelectedCoupon().setFavorite(false);
					couponModel.setDataUpdated(true);
					
					CouponUtils.setNotice(noticeModel.getFavoriteNotice(),couponId,false);
					
				}
			} 
			else {				
				if (couponService.addFollow(couponId,
						helper.getUserId())) {
					makeToast(getString(R.string.favorite_success));
					
					coupon.setFavorite(true);

					favoriteButton.setBackgroundResource(R.drawable.ic_favorited);

					couponModel.getSelectedCoupon().setFavorite(true);
					couponModel.setDataUpdated(true);
					
					CouponUtils.setNotice(noticeModel.getFavoriteNotice(), couponId ,true);
				}
			}
		} catch (Exception ex) {
			handleUnknownException(ex);
		}

	}

	/**
	 * Praising goes one way: an already praised coupon returns at once. After success it refetches
	 * the coupon, with needUpdate set so that the callback copies the new rate.
	 */
	public void praiseCoupon(View view) {

		try {

			Coupon coupon = couponModel.getSelectedCoupon();

			if (coupon == null || coupon.isPraise()) {
				return;
			}

			if (couponService.praiseCoupon(coupon.getId())) {
				makeToast(getString(R.string.praise_success));

				coupon.setPraise(true);

				praiseButton.setBackgroundResource(R.drawable.ic_praised);
				
				CouponUtils.setNotice(noticeModel.getPraiseNotice(),couponId,true);
				
				needUpdate = true;
				executeTask(couponDetailWorker, false);
			} else {
				makeToast(getString(R.string.praise_unsuccess));
			}
		} catch (Exception ex) {
			handleUnknownException(ex);
		}

	}

	@Override
	public void onBackPressed() {
		if (showShareMenu) {
			hideShareMenu();
		} else {
			super.onBackPressed();
		}
	}

	private void hideShareMenu() {
		shareMenu.setVisibility(View.GONE);
		detailMenu.setVisibility(View.VISIBLE);
		copyRight.setVisibility(View.VISIBLE);
		showShareMenu = false;
	}

	/**
	 * Share target codes, compared only inside shareTo.
	 */
	private int SHARETO_MESSAGE = 0,SHARETO_SINA = 1,SHARETO_QQ = 2;
	/**
	 * Hides the menu first. Text messages go through the smsto scheme with the message under
	 * sms_body; the other two targets open ShareActivity with a target constant and the message.
	 * When this activity is embedded in a parent activity, the parent starts ShareActivity, so the
	 * result goes to the parent.
	 */
	private void shareTo(int type) {
		hideShareMenu();

		String message = helper.getShareContent();
		
		if(type == SHARETO_MESSAGE){
			Uri uri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", message);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this ,ShareActivity.class);
			if(type == SHARETO_SINA){
				intent.putExtra(ShareActivity.KEY_SHARETO, ShareActivity.SHARETO_SINA);
			}else{
				intent.putExtra(ShareActivity.KEY_SHARETO, ShareActivity.SHARETO_QQ);
			}
			intent.putExtra(ShareActivity.KEY_SHARE_MESSAGE, message);
			if(getParent()!= null){
				this.getParent().startActivityForResult(intent, COUPOND_DETAIL_RESULT_CODE);
			}else{
				this.startActivityForResult(intent, COUPOND_DETAIL_RESULT_CODE);
			}
		}
	}

	public void shareToMessage(View view) {
		this.shareTo(SHARETO_MESSAGE);
	}

	public void shareToSina(View view) {
		this.shareTo(SHARETO_SINA);
	}

	public void shareToQQ(View view) {
		this.shareTo(SHARETO_QQ);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	
	/**
	 * Replaces the base indicator with a cancelable loading dialog; each show builds a new dialog,
	 * and hide dismisses the most recent one.
	 */
	@Override
	protected void hideProcessingIndicator() {
		super.hideProcessingIndicator();
		m_Dialog.dismiss();
	}
	
	@Override
	protected void showProcessingIndicator() {
		super.showProcessingIndicator();
		m_Dialog = new Dialog(this , R.style.theme_dialog_alert);
		m_Dialog.setContentView(R.layout.dialog_loading_layout);
		m_Dialog.setCancelable(true);
		m_Dialog.show();
	}
	
	/**
	 * Builds a device identifier as the MD5 of the device UUID joined with the MAC address and
	 * registers it under the platform string android. Any exception leaves the result null, which
	 * the callback treats as failure.
	 */
	private KaKaDroidActivity.AsyncWorker<User> registerAppWorker = new KaKaDroidActivity.AsyncWorker<User>() {

		@Override
		public User execute() throws Exception {

			User result = null;
			try {

				String deviceId = CouponUtils.getUUID(CouponDetailActivity.this);
				String deviceMac = CouponUtils.getLocalMacAddress(CouponDetailActivity.this);
				String unique = DigitalUtils.md5(deviceId + deviceMac);
				
				result = userService.register(unique, "android");
			} catch (Exception ex) {
			}
			return result;
		}

		@Override
		public void callback(User result) throws Exception {
			// Stores the new user's id, name, token and expiry in the helper, then retries
			// favoriteCoupon, which now passes the registration check.
			if (result != null) {
				helper.setAppRegister(true);
				helper.setUserId(result.getId());
				helper.setAnonymityName(result.getAnonymityName());
				helper.setCouponAccessToken(result.getAccessToken());
				helper.setExpireTime(result.getExpireTime());
				
				favoriteCoupon(null);
			} else {
				helper.setAppRegister(false);
				makeToast(getString(R.string.cannot_favorite));
			}
		}
	};
	
	private void registerApp() {
		executeTask(registerAppWorker);
	}
	
	/**
	 * Fades the guide overlay out. When the animation ends it hides the overlay and clears the
	 * helper flag, so onCreate no longer shows it.
	 */
	public void guideClick(View view){
		
	  if(isClickGuideImage){
		  isClickGuideImage = false;
		Animation myAnimation = AnimationUtils.loadAnimation(this , R.anim.guide_loadalpha_anim);
		brandFrameGuide.startAnimation(myAnimation);
		myAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				brandFrameGuide.setVisibility(View.GONE);
				helper.setGuideFavoriteFlag(false);
			}
		});
	  }
	}
}
