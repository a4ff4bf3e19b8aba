/*
 * Shows business circles in a list with a follow button on each row and toggles their follow
 * status through BrandService. initViewHolder stores each row's holder in its button tag and makes
 * this adapter the click listener. onClick confirms unfollows before calling
 * toggleBrandFollowedStatus, which on success updates the Circle and the button and then notifies
 * an optional OnButtonClickListener. Unlike the brand list, it makes no registration check and
 * loads no images.
 */
package cn.welbelor.discount.modules.brand.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.ExceptionEvent;
import cn.welbelor.discount.R;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.event.CouponEventManager;
import cn.welbelor.discount.modules.brand.Circle;
import cn.welbelor.discount.modules.brand.service.BrandService;
import cn.welbelor.discount.modules.brand.service.BrandServiceImpl;

import com.syledex.android.widgets.ViewHolderArrayAdpater;

import java.util.List;

public class CircleListAdapter extends ViewHolderArrayAdpater<CircleListAdapter.CircleViewHolder, Circle> implements View.OnClickListener {
    /** 应用内事件管理器 */
    private CouponEventManager globalEventManager = CouponEventManager.getInstance();
    
    /**
     * Optional callback, set through setOnButtonClickListener; while it is null, a successful
     * toggle notifies nobody.
     */
    private OnButtonClickListener buttonListener = null;
    
    /** 品牌业务接口 */
    private BrandService brandService = new BrandServiceImpl();
    /** 应用小助手，辅助类 */
    private CouponApplicationHelper helper = CouponApplicationHelper.getInstance();
    /** 用户新通知缓存器 */
    private UserNoticeModel noticeModel = UserNoticeModel.getInstance();
    
    public CircleListAdapter(Context context, int resource, List<Circle> objects) {
        super(context, resource, objects);
    }
    
    /**
     * ViewHolder
     */
    public static class CircleViewHolder extends ViewHolderArrayAdpater.ViewHolder {
        /** 商区名 */
        private TextView businessArea;
        /** 是否已关注 */
        private Button follow;
        /** 商圈 */
        private Circle circle;
    }
    
    @Override
    protected CircleViewHolder initViewHolder(View convertView) {
        CircleViewHolder vh = new CircleViewHolder();
        vh.businessArea = (TextView) convertView.findViewById(R.id.business_area);
        vh.follow = (Button) convertView.findViewById(R.id.follow_button);
        // The holder goes into the button's tag so onClick can get back the circle of the tapped
        // row.
        vh.follow.setTag(vh);
        vh.follow.setOnClickListener(this);
        
        return vh;
    }
    
    @Override
    protected void fillViewHolder(CircleViewHolder holder, int position) {
        Circle circle = getItem(position);
        // The holder keeps the circle last bound to it; onClick reads it, so a recycled row acts
        // on its current circle.
        holder.circle = circle;
        holder.businessArea.setText(circle.getName());
        
        //设置关注、取关按钮背景
        if (circle.isFollow()) {
            holder.follow.setBackgroundResource(R.drawable.followed_button_bg);
        } else {
            holder.follow.setBackgroundResource(R.drawable.follow_button_bg);
        }
    }
    
    /**
     * 关注或取消关注商圈
     * @param circle 待关注或取消关注的商圈
     * @param followStatusIndicator 关注状态指示器，即关注或取消关注按钮
     */
    public void toggleBrandFollowedStatus(final Circle circle, View followStatusIndicator) {
        // The requested status is the opposite of the current one, and circles are always keyed by
        // getBaId.
        boolean followValue = !circle.isFollow();
        
        try {
            boolean updated = brandService.updateToMyNotice(helper.getUserId(), circle.getBaId(), followValue);
            // The callback runs after the circle's flag has changed and before the toast and
            // button update, so the listener already sees the new isFollow value.
            if (updated) {//如果更新成功
                circle.setFollow(followValue);
                //回调
                if(buttonListener != null)
                	buttonListener.onButtonClickListener(circle);
                
                // Only a follow gets a success toast; an unfollow is shown by the button
                // background alone.
                if (followValue) {
                    Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.follow_success), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                
                followStatusIndicator.setBackgroundResource(followValue ? R.drawable.followed_button_bg
                        : R.drawable.follow_button_bg);
            } else if (followValue) {
                // Only a failed follow is reported; a false result for an unfollow shows nothing.
                Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.follow_fail), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            // An exception from the service is fired as an ExceptionEvent instead of reaching the
            // click handler. The callback is skipped, and only a failed follow shows a toast.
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
        final CircleViewHolder holder = (CircleViewHolder) v.getTag();
        
        // Unfollowing needs confirmation and toggles only on OK, while Cancel does nothing.
        // Following toggles at once.
        if (holder.circle.isFollow()) {
            //提示确认取消关注
            new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon36)
                    .setMessage(R.string.check_cancel_follow)
                    .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped button v is the indicator whose background is switched.
                            toggleBrandFollowedStatus(holder.circle, v);
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.cancel), null)
                    .show();
        } else {
            toggleBrandFollowedStatus(holder.circle, v);
        }
    }
    
    public void setOnButtonClickListener(OnButtonClickListener listener){
    	// Replaces any earlier listener; passing null turns the callback off.
    	buttonListener = listener;
    }
    
    /**
     * A class with a no-op method rather than an interface: callers subclass it and override
     * onButtonClickListener, which receives the circle after a successful toggle.
     */
    public static class OnButtonClickListener{
    	
    	public void onButtonClickListener(Circle circle){}
    	
    }
    
}
