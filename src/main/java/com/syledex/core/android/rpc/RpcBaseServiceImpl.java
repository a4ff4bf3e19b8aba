/*
 * Base for remote services that fetch JSON, cache GET responses as files, and pass the text to a
 * JsonResponseHandler. sendGetRequest, query and getDetail all go through fetchContent.
 * fetchContent merges the common parameters, chooses cache or network from the ReadCacheStrategy
 * and the online state, and stores fresh downloads under the MD5 of the full request URL inside
 * getCacheDir. POST requests always go to the network and are never cached. Subclasses supply
 * isOnlineMode and, to turn caching on, a cache directory.
 */
package com.syledex.core.android.rpc;

import com.syledex.core.android.lang.DigitalUtils;
import com.syledex.core.android.lang.SystemException;
import com.syledex.core.android.lang.entity.Entity;
import com.syledex.core.android.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

abstract public class RpcBaseServiceImpl<E extends Entity> {
    /**
     * In fetchContent, READ_CACHE_ONLY_OFFLINE downloads whenever online. While offline, every
     * mode except NEVER_READ_CACHE reads only the cache and yields null when no file exists.
     */
    public static enum ReadCacheStrategy {
        READ_CACHE_FIRST,     // read cache first, then read internet if cache is not available (default behavior)
        ALWAYS_READ_CACHE,     // read cache, read internet only if no cache file is available
        READ_CACHE_ONLY_OFFLINE,  // read cache only when working offline
        NEVER_READ_CACHE    // always read from internet, don't read cache even offline
    }

    private String className = getClass().getName();
    /**
     * Holds the file consulted by the last readCache of the current request. Each fetchContent and
     * sendPostRequest resets it to null, so it stays null when no cache lookup happened.
     */
    private File cacheFile;

    private File getCacheFileForUrl(String requestUrl) {
        File cacheDirectory = getCacheDir();
        // A null directory, which is the getCacheDir default, yields no file and turns caching
        // off. Reads return null, staleness is always true and writes are skipped.
        return cacheDirectory == null ? null : new File(cacheDirectory, DigitalUtils.md5(requestUrl));
    }

    // Builds a service URL string with its query parameters, used for logging and as cache file name.
    private String buildUrlWithParams(String url, Map<String, String> params) {
        if (params != null) {
            StringBuffer buffer = new StringBuffer();
            // Pairs follow the map's key iteration order, so the string and the cache file name
            // depend on it. For example, "api/list?x=1" with {page=2} becomes
            // "api/list?x=1&page=2".
            for (String key : params.keySet()) {
                if (buffer.length() > 0) {
                    buffer.append("&");
                }

                buffer.append(key + "=" + params.get(key));
            }

            if (buffer.length() > 0) {
                url = url.contains("?") ? url + "&" : url + "?";
                url += buffer.toString();
            }
        }

        LogUtils.d(className, url);
        return url;
    }

    private String fetchContent(String apiPath, Map<String, String> params, ReadCacheStrategy cacheMode, int cacheExpires) {
        clearCacheFile();

        boolean shouldCache = false;
        InputStream stream = null;

        try {
            // The merged map goes to the network call together with apiPath. url serves only as
            // log text and as the cache key, and it includes the common parameters.
            params = mergeRequestParams(params);
            String url = buildUrlWithParams(apiPath, params);
            LogUtils.d(className, "Request URL: " + url);

            LogUtils.d(className, "Cache mode: " + cacheMode);

            // Always download from internet when NEVER_READ_CACHE mode is on.
            if (cacheMode == ReadCacheStrategy.NEVER_READ_CACHE) {
                // shouldCache stays false here, so this download is never written to the cache.
                stream = remoteServiceCall.get(apiPath, params);
                LogUtils.d(className, "Download from internet.");

            } else {
                if (isOnlineMode()) {
                    if (cacheMode == ReadCacheStrategy.ALWAYS_READ_CACHE) {
                        stream = readCache(url);
                        LogUtils.d(className, "Online mode: read from cache.");

                    } else if (cacheMode == ReadCacheStrategy.READ_CACHE_FIRST) {
                        // A period of 0 always forces a download. Otherwise a missing file, or one
                        // older than cacheExpires minutes, forces one.
                        if (cacheExpires == 0 || isCacheStale(url, cacheExpires)) {
                            stream = null;
                            LogUtils.d(className, "The cache file has been expired over " + cacheExpires + " minutes.");
                        } else {
                            stream = readCache(url);
                            LogUtils.d(className, "The cache file is avaiable.");
                        }
                    }

                    // Also the fallback when ALWAYS_READ_CACHE or READ_CACHE_FIRST opened no
                    // cached stream. Every download in online mode is marked for caching.
                    if (cacheMode == ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE || stream == null) {
                        stream = remoteServiceCall.get(apiPath, params);
                        shouldCache = true;
                        LogUtils.d(className, "Online mode: no cache, download from internet.");
                    }

                } else {
                    stream = readCache(url);
                    LogUtils.d(className, "Offline mode: read from cache.");
                }
            }

            // Null means no cache file was available or the transport returned null. Callers then
            // pass null to parse, which leaves the handler unchanged.
            if (stream == null) {
                return null;
            }

            String feed = convertInputStreamToString(stream);
            LogUtils.d(className, "Loaded JSON: " + feed);

            // Save downloaded content to the cache.
            if (shouldCache && cacheMode != ReadCacheStrategy.NEVER_READ_CACHE) {
                // The file is written only after the whole body is read. A write failure throws
                // SystemException, and the caller then gets no feed.
                cacheResult(url, feed);
            }

            return feed;

        } finally {
            if (stream != null) {
                IOUtils.closeQuietly(stream);
            }
        }
    }

    // Overrides this method to add some more general request parameters.
    protected Map<String, String> prepareRequestParam() {
        return null;
    }

    // Merges the general parameters from prepareRequestParam() into the given request parameters.
    private Map<String, String> mergeRequestParams(Map<String, String> moreParams) {
        // Common values overwrite same-named keys, and putAll changes the caller's map in place.
        // If the caller's map is null, the prepared map is used directly.
        Map<String, String> preparedParams = prepareRequestParam();

        if (preparedParams != null) {
            if (moreParams == null) {
                moreParams = preparedParams;
            } else {
                moreParams.putAll(preparedParams);
            }
        }

        return moreParams;
    }

    // Resets the cache file opened by the last request.
    private void clearCacheFile() {
        cacheFile = null;
    }

    private boolean isCacheStale(String url, int cachePeriodMin) {
        File cacheFile = getCacheFileForUrl(url);
        // A missing directory or missing file counts as stale, so READ_CACHE_FIRST downloads.
        boolean cacheExpires = cacheFile == null || !cacheFile.exists();

        if (!cacheExpires) {
            cacheExpires = isCacheFileExpired(cacheFile, cachePeriodMin);
        }

        return cacheExpires;
    }

    protected void cacheResult(String url, String value) {
        FileOutputStream fout = null;

        try {
            File cacheFile = getCacheFileForUrl(url);

            if (cacheFile != null) {
                // Overwrites the earlier cache for this URL, and the new modification time
                // restarts the expiry period.
                fout = new FileOutputStream(cacheFile);
                IOUtils.write(value, fout);

                LogUtils.d(className, "Save cache file: " + cacheFile.getName());
            }

        } catch (Exception e) {
            throw new SystemException(e);

        } finally {
            if (fout != null) {
                IOUtils.closeQuietly(fout);

            }
        }
    }

    /**
     * Read errors are rethrown as SystemException. Bytes are decoded with the platform default
     * charset.
     */
    protected String convertInputStreamToString(InputStream stream) {
        String feed = null;

        try {
            feed = IOUtils.toString(stream);

        } catch (Exception e) {
            throw new SystemException(e);
        }

        return feed;
    }

    protected InputStream convertStringToInputString(String value) {
        InputStream stream = null;

        try {
            stream = IOUtils.toInputStream(value);

        } catch (Exception e) {
        }

        return stream;
    }

    protected void deleteCache(File cacheFile) {
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    // Deletes the cache of a request URL without parameters.
    protected void deleteCacheByRequestUrl(String requestUrl) {
        deleteCacheByRequestUrl(requestUrl, null);
    }

    // Method to delete a specified cache.
    protected void deleteCacheByRequestUrl(String requestUrl, Map<String, String> params) {
        // params must equal the merged set the request used, because prepareRequestParam values
        // are not added here. Otherwise the MD5 names a different file.
        String url = buildUrlWithParams(requestUrl, params);
        File cacheFile = getCacheFileForUrl(url);
        deleteCache(cacheFile);
    }

    abstract protected boolean isOnlineMode();

    // Performs the actual remote requests.
    private RemoteServiceCall remoteServiceCall = new DefaultRemoteServiceCall();

    protected boolean sendPostRequest(String apiPath, Map<String, String> params, JsonResponseHandler responseHandler) {
        InputStream stream = null;
        clearCacheFile();

        try {
            LogUtils.d(className, apiPath);
            params = mergeRequestParams(params);

            if (params != null) {
                LogUtils.d(className, params.toString());
            }

            // Unlike GET requests, no cache is read or written here, and a null stream is an error
            // rather than an empty result.
            stream = remoteServiceCall.post(apiPath, params);

            if (stream == null) {
                throw new SystemException("Remote server doesn't send response properly. Response is null.");
            }

            String feed = convertInputStreamToString(stream);
            LogUtils.d(className, feed);

            responseHandler.parse(feed);
            return responseHandler.isSuccess();

        } finally {
            if (stream != null) {
                IOUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * Send a request through GET method.
     *
     * @param apiPath         service URL.
     * @param params          request parameters.
     * @param responseHandler JSON feed response parser.
     * @return If success, would return true. Otherwise, false.
     */
    protected boolean sendGetRequest(String apiPath, Map<String, String> params, JsonResponseHandler responseHandler) {
        // A fresh cached body can answer instead of the network, and success then comes from the
        // cached status node.
        String feed = fetchContent(apiPath, params, ReadCacheStrategy.READ_CACHE_FIRST, getCachePeriodInMinutes());

        responseHandler.parse(feed);
        return responseHandler.isSuccess();
    }

    // Default cache period in minutes.
    protected int getCachePeriodInMinutes() {
        return 30;
    }

    protected List<E> query(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler) {
        return query(apiPath, params, responseHandler, ReadCacheStrategy.READ_CACHE_FIRST, getCachePeriodInMinutes());
    }

    protected List<E> query(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler, int cachePeriodMin) {
        return query(apiPath, params, responseHandler, ReadCacheStrategy.READ_CACHE_FIRST, cachePeriodMin);
    }

    protected List<E> query(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler, ReadCacheStrategy cacheMode, int cachePeriodMin) {
        String feed = fetchContent(apiPath, params, cacheMode, cachePeriodMin);

        responseHandler.parse(feed);
        // If the feed was null, parse did nothing, so these items are whatever the handler already
        // held.
        return responseHandler.getParsedItems();
    }

    protected List<E> queryWithoutCache(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler) {
        return query(apiPath, params, responseHandler, ReadCacheStrategy.NEVER_READ_CACHE, 0);
    }

    protected E getDetail(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler) {
        return getDetail(apiPath, params, responseHandler, ReadCacheStrategy.READ_CACHE_FIRST, getCachePeriodInMinutes());
    }

    protected E getDetail(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler, int cachePeriodMin) {
        return getDetail(apiPath, params, responseHandler, ReadCacheStrategy.READ_CACHE_FIRST, cachePeriodMin);
    }

    protected E getDetailWithoutCache(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler) {
        return getDetail(apiPath, params, responseHandler, ReadCacheStrategy.NEVER_READ_CACHE, 0);
    }

    protected E getDetail(String apiPath, Map<String, String> params, EntityJsonResponseHandler<E> responseHandler, ReadCacheStrategy cacheMode, int cachePeriodMin) {
        String feed = fetchContent(apiPath, params, cacheMode, cachePeriodMin);

        responseHandler.parse(feed);
        return responseHandler.getCurrentItem();
    }

    protected InputStream readCache(String url) {
        try {
            File cacheFile = getCacheFileForUrl(url);
            // Recorded even when the file does not exist, so getCacheFile can name a path that is
            // absent.
            this.cacheFile = cacheFile;

            return cacheFile != null && cacheFile.exists() ? new FileInputStream(cacheFile) : null;

        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    protected File getCacheDir() {
        return null;
    }

    // Tells whether the cache file is older than the given number of minutes.
    protected boolean isCacheFileExpired(File cacheFile, int minutes) {
        long currentTimeInMillis = System.currentTimeMillis();
        long fileTimestampInMillis = cacheFile.lastModified();

        // Integer division truncates. With minutes = 30, a file 30 min 59 s old gives 30 and is
        // still fresh, while one 31 minutes old is stale. A missing file reports lastModified 0,
        // which makes the elapsed time huge and the file expired.
        long elapsedTimeInSeconds = (currentTimeInMillis - fileTimestampInMillis) / 1000;
        long elapsedTimeInMinutes = elapsedTimeInSeconds / 60;

        if (elapsedTimeInMinutes > minutes) {
            return true;
        }

        return false;
    }

    /**
     * Meaningful only right after a request on the same instance, because each fetch or POST
     * resets it.
     */
    protected File getCacheFile() {
        return cacheFile;
    }

    public void setRemoteServiceCall(RemoteServiceCall remoteServiceCall) {
        this.remoteServiceCall = remoteServiceCall;
    }
}
