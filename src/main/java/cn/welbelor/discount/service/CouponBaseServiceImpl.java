/*
 * Base for the app's RPC services. Every request and cache-delete override adds the shared
 * constant parameters (platform, app version, access token) to the caller's map, then delegates to
 * RpcBaseServiceImpl. The constructor fills those constants and installs CouponRemoteServiceCall
 * for remote calls. Online mode and the cache directory come from the application helper. A cache
 * file counts as expired once its age in seconds exceeds the period from getCachePeriodInMinutes.
 */
package cn.welbelor.discount.service;

import cn.welbelor.discount.Constants;
import cn.welbelor.discount.CouponApplicationHelper;

import com.syledex.core.android.lang.entity.Entity;
import com.syledex.core.android.rpc.EntityJsonResponseHandler;
import com.syledex.core.android.rpc.JsonResponseHandler;
import com.syledex.core.android.rpc.RpcBaseServiceImpl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponBaseServiceImpl<P extends Entity> extends RpcBaseServiceImpl<P> {
	
	/**
	 * Static, so it is shared by every instance; each constructor overwrites the version and
	 * token, so all services send the values set by the most recently constructed one.
	 */
	private static Map<String, String> constParam = new HashMap<String, String>();
	
    protected CouponApplicationHelper helper = CouponApplicationHelper.getInstance();

    @Override
    protected int getCachePeriodInMinutes() {
        // CACHE_PERIODMINUTE_NORMAL is 1800. isCacheFileExpired compares this against elapsed
        // seconds, so 1800 means 30 minutes.
        return Constants.CACHE_PERIODMINUTE_NORMAL;
    }
    
    @Override
    protected boolean isCacheFileExpired(File cacheFile, int cachePeriodInMinutes) {
		// File.lastModified is 0 for a missing file, so the difference is huge and the file counts
		// as expired.
		long cacheDiff = System.currentTimeMillis() - cacheFile.lastModified();
		// Example with period 1800: a file written 1000 s ago gives 1000 > 1800, false, so it is
		// still used; at 1801 s it is expired.
		return (cacheDiff / 1000) > cachePeriodInMinutes;    	
    }

    public CouponBaseServiceImpl() {
    	constParam.put("platform", "android");
    	constParam.put("v", helper.getAppVersion());
    	constParam.put("at", helper.getCouponAccessToken());
    	// Any setConnectionTimeout call on this remote call uses 30 seconds, whatever its
    	// argument.
    	setRemoteServiceCall(new CouponRemoteServiceCall());
    }
    
    @Override
    protected List<P> query(String url, Map<String, String> param, EntityJsonResponseHandler<P> responsehandler) {
    	// A null map is replaced by a new one; otherwise the caller's own map is changed in place,
    	// and putAll overwrites any caller key named platform, v or at. Every override below opens
    	// with these same steps.
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.query(url, param, responsehandler);
    }
    
    @Override
    protected List<P> query(String url, Map<String, String> param, EntityJsonResponseHandler<P> responsehandler, int minute){
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.query(url, param, responsehandler, minute);
    }
    
    @Override
    protected List<P> query(String url, Map<String, String> param, EntityJsonResponseHandler<P> responsehandler, ReadCacheStrategy cache, int minute) {
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.query(url, param, responsehandler, cache, minute);
    }
    
    @Override
    protected P getDetail(String url, Map<String, String> param, EntityJsonResponseHandler<P> responsehandler) {
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.getDetail(url, param, responsehandler);
    }

    @Override
    protected P getDetail(String url, Map<String, String> param, EntityJsonResponseHandler<P> responsehandler, int minute) {
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.getDetail(url, param, responsehandler, minute);
    }
    
    @Override
    protected boolean sendGetRequest(String url, Map<String, String> param, JsonResponseHandler responsehandler){
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.sendGetRequest(url, param, responsehandler);
    }
    
    @Override
    protected boolean sendPostRequest(String url, Map<String, String> param, JsonResponseHandler responsehandler) {
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.sendPostRequest(url, param, responsehandler);
    }

    @Override
    protected P getDetailWithoutCache(String url, Map<String, String> param, EntityJsonResponseHandler<P> responsehandler) {
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
    	return super.getDetailWithoutCache(url, param, responsehandler);
    }
    
    @Override
    protected List<P> queryWithoutCache(String url, Map<String, String> param, EntityJsonResponseHandler<P> responsehandler) {
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
        return super.queryWithoutCache(url, param, responsehandler);
    }

    @Override
    protected void deleteCacheByRequestUrl(String url, Map<String, String> param) {
    	// Adds the same constants the request methods add, so the delete receives the same
    	// parameter set that a cached request was made with.
    	param = param==null ? new HashMap<String, String>() : param;
    	param.putAll(constParam);
        super.deleteCacheByRequestUrl(url, param);
    }

    @Override
    protected boolean isOnlineMode() {
        return helper.isOnlineMode();
    }

    @Override
    protected File getCacheDir() {
        return helper.getCacheDir();
    }
}
