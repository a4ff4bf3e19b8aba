/*
 * Shows one brand or market: a header with name, logo, fan count and follow button, plus three
 * tabs (coupons, description with gallery, circles) that are swapped into one container. onCreate
 * fills the screen at once from the brand selected in BrandModel. It then calls queryCircleNotice,
 * whose worker callback calls getBrand; getBrand's worker fetches fresh detail and hands it to
 * setBrandDetail. Following goes through toggleBrandFollowedStatus, which registers the app
 * through registerAppWorker when needed and is then called again from that worker's callback.
 * Follow state is kept in step across this.brand, the model's selected brand, UserNoticeModel's
 * notice lists and the follow button background.
 */
package cn.welbelor.discount.modules.brand.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;
import cn.welbelor.discount.cache.BrandModel;
import cn.welbelor.discount.cache.CouponModel;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.modules.brand.Circle;
import cn.welbelor.discount.modules.brand.service.BrandService;
import cn.welbelor.discount.modules.brand.service.BrandServiceImpl;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.modules.coupon.view.CouponDetailActivity;
import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.modules.user.service.UserService;
import cn.welbelor.discount.modules.user.service.UserServiceImpl;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.view.CouponImage;
import cn.welbelor.discount.view.CouponImagesAdapter;
import cn.welbelor.discount.view.LargeImageViewActivity;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.syledex.core.android.lang.AsyncImageLoader;
import com.syledex.core.android.lang.DigitalUtils;
import com.syledex.core.android.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand or market detail activity
 * 
 */
public class BrandDetailActivity extends CouponActivity implements
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Key for intent extra
     */
    public static String KEY_BRANDID = "com.syledex.coupon.brandid";

    /**
     * Key for intent extra
     */
    public static String KEY_DETAIL_TYPE = "com.syledex.coupon.detailtype";

    /**
     * Detail type: brand
     */
    public static int DETAIL_BRAND = 0;

    /**
     * Detail type: market
     */
    public static int DETAIL_MARKET = 1;

    /**
     * Id read from the intent, 0 when the extra is absent; sent to getBrand or getMarket and to
     * the subbranch list from the top right button.
     */
    private int brandId;
    /**
     * Chooses brand or market mode: which service call runs, which notice list and id are used,
     * the title, and whether the circle tab is shown.
     */
    private int detailType = DETAIL_BRAND;
    private RadioGroup brandRadio;
    private ListView couponListView;
    private ListView circleListView;
    /**
     * circles, coupons and images back the three adapters; they are cleared and refilled in place,
     * so each adapter keeps the same list object and only needs notifyDataSetChanged.
     */
    private List<Circle> circles = new ArrayList<Circle>();
    private List<Coupon> coupons = new ArrayList<Coupon>();
    private BrandCouponAdapter couponListAdapter = null;
    private CircleListAdapter circleListAdapter = null;
    private CouponApplicationHelper helper;
    private LinearLayout brandLinearLayout;
    private ImageView brandImage;
    private TextView brandName;
    private Gallery gallery;
    private CouponImagesAdapter imagesAdapter;
    private List<CouponImage> images = new ArrayList<CouponImage>();
    private TextView fansCount;
    private TextView brandSubscription;
    private BrandService brandService;
    private View follow;
    /**
     * Brand on screen: first the model's selected brand, then each non-null server result passed
     * to setBrandDetail.
     */
    private Brand brand;
    private View circle;
    /**
     * Brand coupon view
     */
    private View couponView;
    /**
     * Circle list view
     */
    private View circleView;
    /**
     * Brand subscription view
     */
    private View detailView;
    private BrandModel brandModel;
    private UserNoticeModel noticeModel;
    private View rightButton;
    private CouponModel couponModel;
    private UserService userService;

    
    /**
     * initComponent must run first, because it sets the content view and assigns helper, the
     * models and rightButton, which the lines below use.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();

        this.showTopLeftButton();

        this.showTopRightButton(R.string.brand_subbranch);
        rightButton.setOnClickListener(rightOnClick);

        this.brandId = getIntent().getIntExtra(KEY_BRANDID, 0);
        this.detailType = getIntent().getIntExtra(KEY_DETAIL_TYPE, DETAIL_BRAND);

        // The three tab views are inflated once with no parent and kept, so switching tabs only
        // adds and removes them from brandLinearLayout.
        LayoutInflater li = LayoutInflater.from(this);

        couponView = li.inflate(R.layout.list_view_layout, null);
        circleView = li.inflate(R.layout.list_view_layout, null);
        detailView = li.inflate(R.layout.brand_subscription_layout, null);
        brandSubscription = (TextView) detailView
                .findViewById(R.id.brand_subscription);
        gallery = (Gallery) detailView.findViewById(R.id.brand_gallery);
        this.imagesAdapter = new CouponImagesAdapter(BrandDetailActivity.this,
                R.layout.gallery_adapter, this.images, this.helper.getCacheDir());
        gallery.setAdapter(imagesAdapter);
        gallery.setOnItemClickListener(onGalleryItemClick);

        couponListView = (ListView) couponView.findViewById(R.id.normal_adapter);
        circleListView = (ListView) circleView.findViewById(R.id.normal_adapter);

        this.couponListAdapter = new BrandCouponAdapter(this,
                R.layout.brand_coupon_adapter, this.coupons, this.helper.getCacheDir());

        couponListView.setAdapter(couponListAdapter);

        this.circleListAdapter = new CircleListAdapter(this,
                R.layout.circle_list_adapter, this.circles);
        this.circleListAdapter.setOnButtonClickListener(listener);
        circleListView.setAdapter(circleListAdapter);
        // The coupon tab is the one shown at start.
        brandLinearLayout.addView(couponView);
        couponListView.setOnItemClickListener(onCouponItemClick);
        circleListView.setOnItemClickListener(this);

        brandRadio.setOnCheckedChangeListener(this);

        follow.setOnClickListener(this);
        
        // The brand chosen on the previous screen is shown straight away, before any server reply.
        this.brand = this.brandModel.getSelectedBrand();

        if (detailType == DETAIL_MARKET) {
            this.circle.setVisibility(View.GONE);
            this.brandRadio.setBackgroundResource(R.drawable.market_tab_bg);
            this.setModuleTitle(R.string.market_detail);
            // Marking the cached brand as a market before setBrandDetail makes the follow lookup
            // use the market notice list keyed by baId.
            this.brand.setBrandType(Brand.BRAND_TYPE_MARKET);
        } else {
            this.setModuleTitle(R.string.brand_detail);
        }

        this.setBrandDetail(this.brand);

        // Starts the async chain that ends with a server refresh of this brand.
        this.queryCircleNotice(null);
    }

    private void initComponent() {
        this.setContentView(R.layout.brand_detail_layout);
        this.brandRadio = (RadioGroup) this.findViewById(R.id.brand_detail_radio_group);
        this.brandImage = (ImageView) this.findViewById(R.id.brand_image);
        this.brandName = (TextView) this.findViewById(R.id.brand_name);
        this.fansCount = (TextView) this.findViewById(R.id.fans_count);
        this.brandLinearLayout = (LinearLayout) this.findViewById(R.id.brand_linearlayout);
        this.follow = this.findViewById(R.id.follow_button);
        this.circle = this.findViewById(R.id.subbranch_radio);

        // Helper and models are shared singletons, so follow changes made here are visible to
        // other screens that read them.
        this.helper = CouponApplicationHelper.getInstance();
        this.brandModel = BrandModel.getInstance();
        this.couponModel = CouponModel.getInstance();
        this.brandService = new BrandServiceImpl();
        this.noticeModel = UserNoticeModel.getInstance();
        this.userService = new UserServiceImpl();
        this.rightButton = this.findViewById(R.id.top_right_button);
    }

    private void setBrandDetail(Brand brand) {
        this.brand = brand;
        this.brandName.setText(brand.getName());
        this.fansCount.setText(String.valueOf(brand.getFansCount()));

        // Follow state comes from the locally held notice lists: brands are looked up by getId in
        // the brand follow notices, markets by getBaId in the market follow notices.
        if (brand.getBrandType() == Brand.BRAND_TYPE_BRAND) {
            brand.setFollow(CouponUtils.checkNotice(this.noticeModel.getBrandFollowNotice(), brand.getId()));
        } else {
            brand.setFollow(CouponUtils.checkNotice(this.noticeModel.getMarketFollowNotice(), brand.getBaId()));
        }
        if (brand.isFollow()) {
            follow.setBackgroundResource(R.drawable.followed_button_bg);
        } else {
            follow.setBackgroundResource(R.drawable.follow_button_bg);
        }
        brandSubscription.setText(brand.getDetail());

        // asyc load image
        ViewHolder holder = new ViewHolder();
        holder.imageView = brandImage;
        String imgUrl = brand.getLogoSmallImg();
        if (imgUrl != null) {
            AsyncImageLoader.asyncLoadImage(imgUrl, 0, new ImageLoadedCallback(
                    holder), helper.getCacheDir());
        }

        List<Coupon> coupons = brand.getCoupons();
        // Coupons are replaced only by a non-empty list, so a brand with no coupons leaves the
        // previously shown coupons in the list.
        if (coupons.size() > 0) {
            this.coupons.clear();
            this.coupons.addAll(coupons);
            if (this.couponListAdapter != null) {
                couponListAdapter.notifyDataSetChanged();
            }
        }

        if(brand.getBrandImages().size() > 0) {
            images.clear();
            images.addAll(brand.getBrandImages());
            imagesAdapter.notifyDataSetChanged();
        } else {
            //no brand images
            images.clear();
            // With no brand images the gallery still gets one entry, a CouponImage whose only set
            // field is id 1.
            CouponImage couponImage = new CouponImage();
            couponImage.setId(1);
            images.add(couponImage);
            imagesAdapter.notifyDataSetChanged();
        }

        // Circles, unlike coupons, are replaced every time, even by an empty list.
        circles.clear();
        circles.addAll(brand.getCircles());
        circleListAdapter.notifyDataSetChanged();
    }

    /**
     * query brand notice circle list
     * @param view
     */
    public void queryCircleNotice(View view) {
        // Once the model's follow-circle flag is set, later calls skip the worker and go straight
        // to getBrand.
        if (!this.noticeModel.isGetFollowCircle()) {
            this.executeTask(searchCircleNoticeWorker);
        } else {
            this.getBrand(null);
        }
    }

    private KaKaDroidActivity.AsyncWorker<List<UserNotice>> searchCircleNoticeWorker = new KaKaDroidActivity.AsyncWorker<List<UserNotice>>() {
        @Override
        public List<UserNotice> execute() {
            return null;
        }

        @Override
        public void callback(List<UserNotice> circleNotices)
                throws Exception {
            // The flag is set before getBrand, so a repeat query skips this worker.
            noticeModel.setGetFollowCircle(true);
            getBrand(null);
        }
    };

    /**
     * obtain brand detail from server
     * @param view
     */
    public void getBrand(View view) {
        this.executeTask(searchBrandDetailWorker);
    }

    private KaKaDroidActivity.AsyncWorker<Brand> searchBrandDetailWorker = new KaKaDroidActivity.AsyncWorker<Brand>() {
        @Override
        public void callback(Brand brandInfo) throws Exception {
            // A null result leaves the cached brand on screen; an empty coupon list shows a toast
            // but the brand is still applied.
            if (brandInfo != null) {
                if (brandInfo.getCoupons().size() == 0) {
                    makeToast(getString(R.string.no_brand_coupon_list));
                }

                // In market mode the market type is forced on the new object, so setBrandDetail
                // and the follow toggle use baId and the market notices.
                if (detailType == DETAIL_MARKET) {
                    brandInfo.setBrandType(Brand.BRAND_TYPE_MARKET);
                }

                setBrandDetail(brandInfo);
            }
        }

        @Override
        public Brand execute() throws Exception {
            Brand brand = null;
            // Brands are fetched with the user id, markets with the city id.
            if (detailType == DETAIL_BRAND) {
                brand = brandService.getBrand(brandId, helper.getUserId());
            } else {
                brand = brandService.getMarket(brandId, helper.getCityId());
            }

            return brand;
        }
    };

    private AdapterView.OnItemClickListener onGalleryItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            Intent intent = new Intent(BrandDetailActivity.this,
                    LargeImageViewActivity.class);
            intent.putExtra(LargeImageViewActivity.KEY_IMAGEPOSITION, position);

            // Each image URL gets "_l" inserted before its last dot, e.g. "img/logo.png" becomes
            // "img/logo_l.png". Empty URLs are passed unchanged, so array index i still matches
            // the gallery position sent as KEY_IMAGEPOSITION.
            String[] imagesUrl = new String[images.size()];
            for(int i = 0; i < images.size(); i++) {
                String url = images.get(i).getUrl();
                if (StringUtils.isNotEmpty(url)) {
                    int extStart = url.lastIndexOf(".");
                    url = url.substring(0, extStart) + "_l" + url.substring(extStart);
                }

                imagesUrl[i] = url;
            }
            intent.putExtra(LargeImageViewActivity.KEY_IMAGEURL, imagesUrl);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener onCouponItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            Intent intent = new Intent(BrandDetailActivity.this,
                    CouponDetailActivity.class);

            intent.putExtra(CouponDetailActivity.KEY_ITEMID,
                    coupons.get(position).getId());
            // The tapped coupon is stored in CouponModel as well as passed by id in the intent.
            couponModel.setSelectedCoupon(coupons.get(position));
            startActivity(intent);
        }
    };

    private KaKaDroidActivity.AsyncWorker<User> registerAppWorker = new KaKaDroidActivity.AsyncWorker<User>() {

        public User execute() throws Exception {
            User user = null;
            try {
                // The device key is the md5 of the UUID concatenated with the MAC address; any
                // exception leaves user null.
                String uuid = CouponUtils.getUUID(BrandDetailActivity.this);
                String mac = CouponUtils
                        .getLocalMacAddress(BrandDetailActivity.this);
                String unique = DigitalUtils.md5(uuid + mac);
                user = userService.register(unique, "android");
            } catch (Exception e) {

            }
            return user;
        }

        /**
         * store the registered user and retry the follow toggle
         */
        public void callback(User user) throws Exception {
            // On success the session values are stored in helper and the follow toggle runs again
            // with the current brand and follow button. On failure the app is marked unregistered
            // and cannot_follow is shown.
            if (user != null) {
                helper.setAppRegister(true);
                helper.setUserId(user.getId());
                helper.setAnonymityName(user.getAnonymityName());
                helper.setCouponAccessToken(user.getAccessToken());
                helper.setExpireTime(user.getExpireTime());

                toggleBrandFollowedStatus(brand, follow);
            } else {
                helper.setAppRegister(false);
                makeToast(getString(R.string.cannot_follow));
            }
        }
    };

    /**
     * circle item click
     */
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A tapped circle opens its subbranch list with the circle id, the circle's brand id and
        // its name.
        Intent intent = new Intent(this, SubbranchListActivity.class);
        intent.putExtra(SubbranchListActivity.KEY_CIRCLEID, circles.get(position)
                .getId());
        intent.putExtra(SubbranchListActivity.KEY_BRANDID, circles.get(position)
                .getBrandID());
        intent.putExtra(SubbranchListActivity.KEY_CIRCLENAME, circles.get(position)
                .getName());
        startActivity(intent);
    }

    /**
     * tab changed
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The container holds one tab view at a time; removing first keeps views from stacking,
        // and an unknown id leaves it empty.
        brandLinearLayout.removeAllViews();
        switch (checkedId) {
        case R.id.coupon_radio:
            if (brand.getCoupons().size() == 0) {
                makeToast(getString(R.string.no_brand_coupon_list));
            }
            brandLinearLayout.addView(couponView);
            break;
        case R.id.brand_radio:
            brandLinearLayout.addView(detailView);
            break;
        case R.id.subbranch_radio:
            if (brand.getCircles().size() == 0) {
                makeToast(getString(R.string.no_circle_list));
            }
            brandLinearLayout.addView(circleView);
            break;
        default:
            break;
        }
    }

    /**
     * toggle follow brand status
     * @param brand
     * @param followStatusIndicator
     */
    public void toggleBrandFollowedStatus(Brand brand,
            View followStatusIndicator) {
        // followed is the target state, the inverse of the current one: a brand already followed
        // gives false, meaning unfollow.
        boolean followed = true;
        if (brand.isFollow()) {
            followed = false;
        }

        // When the app is unregistered only registration starts here. The toggle itself happens in
        // registerAppWorker's callback, and only if registration returns a user.
        if (!this.helper.isAppRegister()) {
            registerApp();
        } else {
            try {
                boolean ret = false;

                if (brand.getBrandType() == Brand.BRAND_TYPE_BRAND) {
                    ret = this.brandService.updateBrandToMyNotice(
                            this.helper.getUserId(), brand.getId(), followed);
                } else {
                    ret = this.brandService.updateToMyNotice(
                            this.helper.getUserId(), brand.getBaId(), followed);
                }

                // When ret is false nothing changes locally; the failure toast is chosen by
                // direction.
                if (ret) {
                    brand.setFollow(followed);
                    if (brand.getBrandType() == Brand.BRAND_TYPE_BRAND) {
                        CouponUtils.setNotice(this.noticeModel.getBrandFollowNotice(),
                                brand.getId(), followed);
                    } else {
                        CouponUtils.setNotice(this.noticeModel.getMarketFollowNotice(),
                                brand.getBaId(), followed);
                    }
                    
                    if (followed) {
                        this.makeToast(this.getString(R.string.follow_success));
                    }

                    followStatusIndicator
                            .setBackgroundResource(followed ? R.drawable.followed_button_bg: R.drawable.follow_button_bg);

                    // this.brand may be a server-returned object rather than the model's selected
                    // brand, so both are set. The dataUpdate flag tells other readers of
                    // BrandModel that follow data changed.
                    this.brandModel.getSelectedBrand().setFollow(followed);

                    this.brandModel.setDataUpdate(true);
                } else {
                    if (followed) {
                        this.makeToast(this.getString(R.string.follow_fail));
                    } else {
                        this.makeToast(this.getString(R.string.unfollow_fail));
                    }
                }
            } catch (Exception e) {
                handleUnknownException(e);
                // After an exception only a failed follow gets a toast beyond
                // handleUnknownException; a failed unfollow gets none.
                if (followed) {
                    this.makeToast(this.getString(R.string.follow_fail));
                }
            }
        }
    }

    /**
     * follow button click
     */
    public void onClick(final View view) {
        // cancel brand follow
        if (brand.isFollow()) {
            // alert to ask user check cancel follow brand
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon36)
                    .setMessage(R.string.check_cancel_follow)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Runs only after the user confirms the unfollow; view is the
                                    // follow button that was clicked.
                                    toggleBrandFollowedStatus(brand, view);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel), null).show();
        } else {
            // Following needs no confirmation.
            toggleBrandFollowedStatus(brand, view);
        }
    }

    private void registerApp() {
        this.executeTask(this.registerAppWorker);
    }

    private CircleListAdapter.OnButtonClickListener listener = new CircleListAdapter.OnButtonClickListener() {

        @Override
        public void onButtonClickListener(Circle circle) {
            // The brand counts as followed when at least one circle is followed, e.g. circles [not
            // followed, followed] gives true and no followed circle gives false. The loop stops at
            // the first followed circle.
            boolean followed = false;
            for (int i = 0; i < circles.size(); i++) {
                if (circles.get(i).isFollow()) {
                    followed = true;
                    brand.setFollow(true);
                    brandModel.getSelectedBrand().setFollow(true);
                    follow.setBackgroundResource(R.drawable.followed_button_bg);
                    break;
                }
            }

            if (!followed) {
                brand.setFollow(false);
                brandModel.getSelectedBrand().setFollow(false);
                follow.setBackgroundResource(R.drawable.follow_button_bg);
            } 

            // The notice list gets the derived state, so a later setBrandDetail reads back the
            // same follow status.
            if (brand.getBrandType() == Brand.BRAND_TYPE_BRAND) {
                CouponUtils.setNotice(noticeModel.getBrandFollowNotice(), brand.getId(),
                		followed);
            } else {
                CouponUtils.setNotice(noticeModel.getMarketFollowNotice(), brand.getBaId(),
                        followed);
            }

            brandModel.setDataUpdate(true);
        }
    };

    private static class ImageLoadedCallback extends
            AsyncImageLoader.AsyncImageLoaderCallback {
        private ViewHolder holder;

        public ImageLoadedCallback(ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * The position argument is ignored; a null bitmap leaves the image view as it was.
         */
        public void imageLoaded(int position, Bitmap image) {
            if (image != null) {
                this.holder.imageView.setImageBitmap(image);
            }
        }
    }

    private class ViewHolder {
        private ImageView imageView;
    }

    private View.OnClickListener rightOnClick = new View.OnClickListener() {
        
        public void onClick(View v) {
            Intent it = new Intent(BrandDetailActivity.this, SubbranchListActivity.class);
            // Only the brand id is passed, unlike a circle tap, which also sends the circle id and
            // name.
            it.putExtra(SubbranchListActivity.KEY_BRANDID, brandId);
            startActivity(it);
        }
    };
}
