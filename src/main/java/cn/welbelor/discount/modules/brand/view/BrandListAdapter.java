/*
 * Shows brands in a list, one row each, and lets the user follow or unfollow each brand from the
 * row's button. initViewHolder binds the row views and sends every follow button's clicks to this
 * adapter's onClick. onClick finds the row's holder from the button tag, asks for confirmation
 * before an unfollow, and calls toggleBrandFollowedStatus. That method sends the new status to
 * BrandService and, on success, updates the Brand, the user notice cache and the button
 * background. Logos load asynchronously with the cache folder and are stored on the Brand, so
 * rebinding a row reuses them.
 */
package cn.welbelor.discount.modules.brand.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.ExceptionEvent;
import cn.welbelor.discount.R;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.event.CouponEventManager;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.modules.brand.service.BrandService;
import cn.welbelor.discount.modules.brand.service.BrandServiceImpl;
import cn.welbelor.discount.utils.CouponUtils;

import com.syledex.android.widgets.ViewHolderArrayAdpater;
import com.syledex.core.android.log.LogUtils;

import java.io.File;
import java.util.List;

public class BrandListAdapter extends ViewHolderArrayAdpater<BrandListAdapter.BrandViewHolder, Brand> implements View.OnClickListener {
    private static final String TAG = BrandListAdapter.class.getName();
    /** 关注和未关注品牌 */
    public static int BRANDADAPTER_TYPE_BRAND = 1;
    /** 我关注的品牌 */
    public static int BRANDADAPTER_TYPE_FOLLOW = 2;
    
    private onDeleteListener listener;
    
    /** 应用内事件管理器 */
    protected CouponEventManager globalEventManager = CouponEventManager.getInstance();
    /** 品牌业务接口 */
    private BrandService brandService = new BrandServiceImpl();
    /** 应用小助手，辅助类 */
    private CouponApplicationHelper helper = CouponApplicationHelper.getInstance();
    /** 用户新通知缓存器 */
    private UserNoticeModel noticeModel = UserNoticeModel.getInstance();
    
    /** 应用缓存文件夹 */
    private File cacheFolder;
    /** 适配器类型 */
    private int adapterType;
    
    /**
     * With BRANDADAPTER_TYPE_FOLLOW as adapterType, a brand whose follow status is toggled
     * successfully is removed from the list.
     */
    public BrandListAdapter(Context context, int resourceId, List<Brand> items,int adapterType, File cacheFolder) {
        super(context, resourceId, items);
        // Passed to every asynchronous logo load started in fillViewHolder.
        this.cacheFolder = cacheFolder;
        // Compared with BRANDADAPTER_TYPE_FOLLOW after a successful toggle to decide whether the
        // brand leaves the list.
        this.adapterType = adapterType;
    }
    
    public abstract class onDeleteListener{
        public abstract void onDelete(int position);
    }

    /**
     * ViewHolder
     */
    public static class BrandViewHolder extends ViewHolderArrayAdpater.ViewHolder {
        /** 品牌LOGO图片 */
        private ImageView brandImage;
        /** 品牌名 */
        private TextView brandName;
        /** 粉丝数 */
        private TextView fansCount;
        /** 是否已关注 */
        private Button follow;
        /** 品牌 */
        private Brand brand;
    }
    
    @Override
    protected BrandViewHolder initViewHolder(View convertView) {
        BrandViewHolder vh = new BrandViewHolder();
        vh.brandImage = (ImageView) convertView.findViewById(R.id.brand_image);
        vh.brandName = (TextView) convertView.findViewById(R.id.brand_name);
        vh.fansCount = (TextView) convertView.findViewById(R.id.fans_count);
        vh.follow = (Button) convertView.findViewById(R.id.follow_button);
        // The holder is stored in the button's tag so onClick can tell which brand the tapped
        // button belongs to.
        vh.follow.setTag(vh);
        // One listener, this adapter, serves the buttons of all rows.
        vh.follow.setOnClickListener(this);
        
        return vh;
    }
    
    @Override
    protected void fillViewHolder(BrandViewHolder holder, int position) {
        Brand brand = getItem(position);
        String brandName = brand.getName();
        // Names longer than 14 characters are cut to their first 14 plus "...", so a 20-character
        // name shows as 17 characters, while a name of exactly 14 is kept whole.
        if (brandName.length() > 14) {
            brandName = brandName.substring(0, 14) + "...";
        }
        
        holder.brandName.setText(brandName);
        holder.fansCount.setText(String.valueOf(brand.getFansCount()));
        //设置关注、取关按钮背景
        if (brand.isFollow()) {
            holder.follow.setBackgroundResource(R.drawable.followed_button_bg);
        } else {
            holder.follow.setBackgroundResource(R.drawable.follow_button_bg);
        }
        // The holder keeps the brand last bound to it, which onClick reads, so a recycled row
        // points to its new brand after each fill.
        holder.brand = brand;

        Bitmap bitmap = brand.getBitmap();
        // Without a stored bitmap a placeholder is shown first: the loading icon for
        // BRAND_TYPE_BRAND and the market icon for any other type.
        if (bitmap == null) {
            if (brand.getBrandType() == Brand.BRAND_TYPE_BRAND) {
                holder.brandImage.setImageResource(R.drawable.ic_loading);
            } else {
                holder.brandImage.setImageResource(R.drawable.ic_market);
            }
            
            String imgUrl = brand.getLogoSmallImg();
            // A null logo URL leaves the placeholder in place, and no load is started.
            if (imgUrl != null) {
                positionSafedAsyncLoadImage(imgUrl, holder, cacheFolder);
            }
        } else {
            holder.brandImage.setImageBitmap(brand.getBitmap());
        }
    }
    
    @Override
    protected void positionSafedImageLoaded(BrandViewHolder holder, Bitmap bm) {
        // The bitmap is also stored on the item at the holder's position, so the next fill of that
        // position shows it directly instead of loading it again.
        holder.brandImage.setImageBitmap(bm);
        // An exception while looking up or updating the item is only logged, and the image already
        // set stays shown.
        try {
            getItem(holder.getPosition()).setBitmap(bm);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }
    
    /**
     * 关注或取消关注品牌
     * @param brand 待关注或取消关注的品牌描述
     * @param followStatusIndicator 关注状态指示器，即关注或取消关注按钮
     */
    public void toggleBrandFollowedStatus(final Brand brand, View followStatusIndicator) {
        // The requested status is always the opposite of the current one.
        boolean followValue = !brand.isFollow();
        // When isAppRegister is false the user gets a centred notice, and nothing is sent to the
        // service.
        if (!helper.isAppRegister()) {
            Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.cannot_follow), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            
            return;
        }
        
        try {
            boolean updated;
            // Brands of type BRAND_TYPE_BRAND are keyed by getId and any other type by getBaId.
            // The same choice decides which notice set is updated below.
            if(brand.getBrandType() == Brand.BRAND_TYPE_BRAND){
                updated = brandService.updateBrandToMyNotice(helper.getUserId(), brand.getId(), followValue);
            }else{
                updated = brandService.updateToMyNotice(helper.getUserId(), brand.getBaId(), followValue);
            }
            if (updated) {//如果更新成功
                // The Brand and its notice entry change only after the service reports success, so
                // a false result leaves the row as it was.
                brand.setFollow(followValue);
                
                if(brand.getBrandType() == Brand.BRAND_TYPE_BRAND){
                    CouponUtils.setNotice(noticeModel.getBrandFollowNotice(), brand.getId(), followValue);
                }else{
                    CouponUtils.setNotice(noticeModel.getMarketFollowNotice(), brand.getBaId(), followValue);
                }
                
                // Only a follow gets a success toast; an unfollow is shown only by the button
                // background changing.
                if (followValue) {
                    Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.follow_success), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                
                followStatusIndicator.setBackgroundResource(followValue ? R.drawable.followed_button_bg
                        : R.drawable.follow_button_bg);
                
                // 在我的品牌页面 取消关注从列表中取消该品牌并刷新
                if(adapterType == BRANDADAPTER_TYPE_FOLLOW){
                	// In follow-list mode any successful toggle, follow or unfollow, removes the
                	// brand from the adapter's items.
                	this.remove(brand);
                }
                
            } else if (followValue) {
                // Only a failed follow is reported; a false result for an unfollow shows nothing.
                Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.follow_fail), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            // An exception from the service is fired as an ExceptionEvent instead of reaching the
            // click handler. As with a false result, only a failed follow shows a toast.
            globalEventManager.fire(new ExceptionEvent(e));
            if (followValue) {
                Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.follow_fail), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final BrandViewHolder holder = (BrandViewHolder) v.getTag();
        
        // Unfollowing needs confirmation and toggles only on OK, while Cancel does nothing.
        // Following toggles at once.
        if (holder.brand.isFollow()) {
            //提示确认取消关注
            new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon36)
                    .setMessage(R.string.check_cancel_follow)
                    .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped button v is the indicator whose background is switched.
                            toggleBrandFollowedStatus(holder.brand, v);
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.cancel), null)
                    .show();
        } else {
            toggleBrandFollowedStatus(holder.brand, v);
        }
    }
    
}
