/*
 * Lets the user edit a message, optionally attach the first image of the selected coupon, and post
 * it to Sina through UMSnsService or to QQ through QQSnsHelper; an intent extra picks the target.
 * When the user is not yet authorized, the message and image bytes are stashed in fields and
 * authorization starts. For Sina, the OAuth listener resumes the share with the stashed values.
 * For QQ, a broadcast receiver saves the token, then callbacks fetch the open id, mark the user
 * logged in and fetch the nickname. A successful post sets RESULT_OK.
 */
package cn.welbelor.discount.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;
import cn.welbelor.discount.cache.CouponModel;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.view.CouponImage;

import com.syledex.android.sns.QQSnsHelper;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends CouponActivity {

    /**
     * Intent extra holding SHARETO_SINA or SHARETO_QQ; it is read once in onCreate.
     */
    public static String KEY_SHARETO = "com.syledex.coupon.shareto";

    /**
     * Optional intent extra with the initial message text; a null or empty value leaves the edit
     * box as the layout defines it.
     */
    public static String KEY_SHARE_MESSAGE = "com.syledex.coupon.sharemessage";

    public static int SHARETO_SINA = 0;

    public static int SHARETO_QQ = 1;

    private int shareTo = SHARETO_SINA;

    private EditText edit;

    private CouponModel couponModel;

    private List<CouponImage> couponImages;

    private ImageView shareImage;

    /**
     * True while an image is attached to the post; the close and add buttons toggle it, and it can
     * be true only when hasImage is.
     */
    private boolean hasSharedImage = false;

    private boolean hasImage = false;

    private ImageView closeImage;

    private View sharing;

    /**
     * picture and shareMessage hold a pending post while authorization runs, so the auth callbacks
     * can use it.
     */
    private byte[] picture;

    private String shareMessage;

    private Coupon coupon;

    private CouponApplicationHelper helper;
    
    private QQSnsHelper qqSnsHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();

        // A missing extra means Sina; any value other than SHARETO_SINA is treated as QQ.
        shareTo = getIntent().getIntExtra(KEY_SHARETO, SHARETO_SINA);

        if (shareTo == SHARETO_SINA) {
            setModuleTitle(R.string.share_to_sina);
        }else {
            setModuleTitle(R.string.share_to_qq);
            // qqSnsHelper is created only here, so the QQ paths below rely on shareTo not being
            // SHARETO_SINA.
            qqSnsHelper = new QQSnsHelper(this,getString(R.string.qq_app_id),getString(R.string.qq_callback));
        }

        showTopLeftButton();

        String message = getIntent().getStringExtra(KEY_SHARE_MESSAGE);
        if (StringUtils.isNotEmpty(message)) {
            edit.setText(message);
        }

        // Needs a selected coupon in CouponModel with a non-null image list; the first image is
        // attached by default.
        coupon = couponModel.getSelectedCoupon();
        couponImages = coupon.getCouponImages();

        if (couponImages.size() > 0) {
            CouponImage couponImage = couponImages.get(0);
            Bitmap bitmap = couponImage.getBitmap();
            if (bitmap != null) {
                shareImage.setImageBitmap(bitmap);
            }else {
                // A missing bitmap shows the placeholder, but the image still counts as attached.
                shareImage.setImageResource(R.drawable.browser_image);
            }
            closeImage.setVisibility(View.VISIBLE);
            hasSharedImage = true;
            hasImage = true;
        } else {
            shareImage.setImageResource(R.drawable.browser_image);
            closeImage.setVisibility(View.INVISIBLE);
            hasSharedImage = false;
            hasImage = false;
        }
    }

    private void initComponent() {
        setContentView(R.layout.share_update_layout);
        edit = (EditText) findViewById(R.id.edit);
        shareImage = (ImageView) findViewById(R.id.share_image);
        closeImage = (ImageView) findViewById(R.id.close_image);
        
        sharing = findViewById(R.id.sharing_layout);
        couponModel = CouponModel.getInstance();
        helper = CouponApplicationHelper.getInstance();
    }


    /**
     * Posts synchronously through UMSnsService.update, with the picture when one is given; a
     * UMSNSException is shown as a toast, and the activity then finishes whether or not the post
     * worked.
     */
    private void shareToSina(String message, byte[] pic) {
        if (pic != null) {
            LogUtils.d("Coupon", "have picture");
            try {
                sharing.setVisibility(View.VISIBLE);
                sharedToSina(UMSnsService.update(ShareActivity.this, UMSnsService.SHARE_TO.SINA, message, pic));
            } catch (UMSNSException e) {
                LogUtils.e("Coupon", e.getMessage());
                makeToast(e.getMessage());
                e.printStackTrace();
            }
            sharing.setVisibility(View.GONE);
        }else {
            LogUtils.d("Coupon", "do not have picture");
            // An empty text-only post is skipped and the activity stays open; with a picture, an
            // empty message is still sent.
            if(message.length() == 0) {
                return;
            }

            try {
                sharing.setVisibility(View.VISIBLE);
                sharedToSina(UMSnsService.update(ShareActivity.this, UMSnsService.SHARE_TO.SINA, message));
            } catch (UMSNSException e) {
                LogUtils.e("Coupon", e.getMessage());
                makeToast(e.getMessage());
                e.printStackTrace();
            }
            sharing.setVisibility(View.GONE);
        }
        finish();
    }
    
    /** Acts on the status of a Sina update, with or without a picture. */
    private void sharedToSina(UMSnsService.RETURN_STATUS ret) {
        LogUtils.d("umeng share to sina", "return status = " +ret.toString());
        // Only UPDATED sets RESULT_OK; REPEATED just shows a toast, and other statuses show
        // nothing.
        if (ret == UMSnsService.RETURN_STATUS.UPDATED) {
            makeToast(getString(R.string.share_success));
            setResult(RESULT_OK);
        }else if (ret == UMSnsService.RETURN_STATUS.REPEATED) {
            makeToast(getString(R.string.repeated_share));
        }
    }

    /**
     * Builds the post from the coupon title, a fixed URL resource, and the comment and image URL
     * when they are non-null; QQ receives an image URL rather than bytes, and the result arrives
     * in shareToQQCallback.
     */
    private void shareToQQ(String message,String imageUrl) {
        QQSnsHelper.QQShareParameter parameter = new QQSnsHelper.QQShareParameter();
        parameter.setTitle(coupon.getTitle());
        parameter.setUrl(getString(R.string.share_qq_url));
        if(message != null) {
            parameter.setComment(message);
        }
        
        if(imageUrl != null) {
            parameter.setImages(imageUrl);
        }
        
        parameter.setSource(3);
        parameter.setNswb(1);
        
        qqSnsHelper.shareQQ(helper.getQqToken(), getString(R.string.qq_app_id), helper.getQqOpenId(), parameter, shareToQQCallback);
    }

    /**
     * Any message object that is not a QQSnsError counts as success; both outcomes finish the
     * activity.
     */
    private Handler.Callback shareToQQCallback = new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.obj instanceof QQSnsHelper.QQSnsError){
                QQSnsHelper.QQSnsError error = (QQSnsHelper.QQSnsError)msg.obj;
                makeToast(error.getMessage());
                LogUtils.e("shareToQQCallback", error.getMessage());
                finish();
            }else{
                LogUtils.d("shareToQQCallback", getString(R.string.share_success));
                makeToast(getString(R.string.share_success));
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
    };

    /**
     * Share button handler: reads the current text, converts the first coupon bitmap to bytes only
     * while an image is attached, then either posts at once or starts authorization for the chosen
     * target.
     */
    public void shareWeibo(View view) {
        byte[] imageByteArray = null;
        if (hasSharedImage) {
            LogUtils.d("Coupon", "hasShareImage");
            CouponImage couponImage = couponImages.get(0);
            Bitmap bitmap = couponImage.getBitmap();
            imageByteArray = CouponUtils.getBitmapByteArray(bitmap);
        }

        String message = edit.getText().toString();

        LogUtils.d("Coupon", "share weibo");

        if (shareTo == SHARETO_SINA) {
            //share to sina
            LogUtils.d("Coupon", "share to sina");
            // Not authorized: stash the post and start OAuth; listener.onComplete later calls
            // shareToSina with these values.
            if (!UMSnsService.isAuthorized(ShareActivity.this, UMSnsService.SHARE_TO.SINA)) {
                shareMessage = message;
                picture = imageByteArray;
                UMSnsService.oauthSina(ShareActivity.this, listener);
            } else {
                shareToSina(message, imageByteArray);
            }
        }else{//share to qq
            
            // Not logged in: stash the post and start auth; the result arrives in qqAuthReceiver,
            // and the chain ends with the user marked logged in.
            if(!helper.isQqLogin()){
                shareMessage = message;
                picture = imageByteArray;
                qqSnsHelper.registerBroadcastReceiver(qqAuthReceiver);
                qqSnsHelper.auth();
            }else{
                String fullUrl = null;
                CouponImage couponImage = null;
                
                if(couponImages.size() > 0){
                    couponImage = couponImages.get(0);
                    fullUrl = couponImage.getUrl();
                }
                // The URL is passed only while an image is attached, even when the coupon has one.
                shareToQQ(message, (!hasSharedImage ? null : fullUrl));
            }
        }
    }

    /**
     * Reattaches the first coupon image after closeShareImage; does nothing when an image is
     * already attached or the coupon has none.
     */
    public void addShareImage(View view) {
        if (!hasSharedImage && hasImage) {
            CouponImage couponImage = couponImages.get(0);
            Bitmap bitmap = couponImage.getBitmap();
            if(bitmap != null) {
                shareImage.setImageBitmap(bitmap);
            }else{
                shareImage.setImageResource(R.drawable.browser_image);
            } 
            closeImage.setVisibility(View.VISIBLE);
            hasSharedImage = true;
        }
    }

    /**
     * Detaches the image, so shareWeibo sends text only until addShareImage is called.
     */
    public void closeShareImage(View view) {
        shareImage.setImageResource(R.drawable.browser_image);
        closeImage.setVisibility(View.INVISIBLE);
        hasSharedImage = false;
    }

    /**
     * Last step of the QQ login chain: stores the nickname or shows the error as a toast; other
     * message objects are ignored.
     */
    private Handler.Callback getQQNickNameCallback = new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.obj instanceof QQSnsHelper.QQSnsError){
                QQSnsHelper.QQSnsError error = (QQSnsHelper.QQSnsError)msg.obj;
                makeToast(error.getMessage());
            }else if(msg.obj instanceof UserInfo){
                UserInfo userInfo = (UserInfo)msg.obj;
                helper.setQqNickName(userInfo.getNickName());
            }
            
            return true;
        }
    };
    
    private Handler.Callback getQQOpenIdCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            
            // The auth receiver is unregistered before the result is checked, so it handles this
            // one authorization; a later login in shareWeibo registers it again.
            unregisterReceiver(qqAuthReceiver);
            
            if(msg.obj instanceof QQSnsHelper.QQSnsError){
                QQSnsHelper.QQSnsError error = (QQSnsHelper.QQSnsError)msg.obj;
                makeToast(error.getMessage());
            }else if(msg.obj instanceof OpenId){
                OpenId openId = (OpenId)msg.obj;
                // save open id
                helper.setQqOpenId(openId.getOpenId());
                // login success
                helper.setQqLogin(true);
                // get qq nick name
                qqSnsHelper.getQQNickName(helper.getQqToken(), openId.getOpenId(), getQQNickNameCallback);
            }
            return true;
        }
    };
    
    /**
     * Handles the auth result broadcast: an empty access token is ignored; otherwise the token and
     * expiry are saved and the open id is requested, continuing in getQQOpenIdCallback.
     */
    private BroadcastReceiver qqAuthReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            Bundle extras = intent.getExtras();
            String accessToken = extras.getString("access_token");
            String expiresIn = extras.getString("expires_in");

            // expires_in must then hold a decimal integer, since Integer.valueOf parses it.
            if (!StringUtils.isEmpty(accessToken)) {
                // save access token
                helper.setQqToken(accessToken);
                // save expires in
                helper.setQQExpiresIn(Integer.valueOf(expiresIn));
                
                qqSnsHelper.getOpenId(accessToken, getQQOpenIdCallback);
            }
        }
    };

    /**
     * onError does nothing, so a failed Sina authorization leaves the activity open with the
     * pending post unsent.
     */
    private UMSnsService.OauthCallbackListener listener = new UMSnsService.OauthCallbackListener() {

        @Override
        public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
        }

        @Override
        public void onComplete(Bundle value, UMSnsService.SHARE_TO platform) {
            JSONObject token = UMSnsService.getAccessToken(ShareActivity.this, UMSnsService.SHARE_TO.SINA);
            try {
                // The token is saved only when the key entry exists and is non-empty; either way,
                // the stashed post is then sent.
                if (token.has("key")) {
                    if(StringUtils.isNotEmpty(token.getString("key"))){
                        helper.setSinaToken(token.getString("key"));
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            shareToSina(shareMessage, picture);
        }
    };
}
