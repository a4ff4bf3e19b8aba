/*
 * Checks the RPC layer: how the coupon response handler reads status, exception codes, recordset
 * and paging; how GET responses are cached, reused, refetched and read offline; and how a refused
 * connection reaches the user as a toast. Each test starts the stub API server and turns online
 * mode on, because the cache test later switches it off. The cache directory is shared through the
 * application helper, so file counts are exact.
 */
package cn.welbelor.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.util.Map;

import apistub.ApiServer;
import cn.welbelor.discount.modules.coupon.service.CouponResponseHandler;
import cn.welbelor.discount.modules.coupon.service.CouponService;
import cn.welbelor.discount.modules.coupon.service.CouponServiceImpl;
import cn.welbelor.discount.modules.welcome.view.RecommendBrandListActivity;

import com.syledex.core.android.lang.ApplicationHelper;
import com.syledex.core.android.lang.SystemException;
import com.syledex.core.android.rpc.DefaultRemoteServiceCall;
import com.syledex.core.android.rpc.RpcException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class RpcTest {

    private final CouponApplicationHelper helper = CouponApplicationHelper.getInstance();

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Online mode must be on so queries go to the stub instead of only reading the cache.
        helper.setOnlineMode(true);
    }

    // CouponBaseJsonResponseHandler: failure codes, success-status codes, unknown codes thrown, recordset with paging, recordset false.
    @Test
    public void responseHandling() {
        CouponResponseHandler handler = new CouponResponseHandler();
        handler.parse("{\"status\":500,\"exception\":\"discount_is_collect\"}");
        // Some exception codes count as success even with status 500, and some mark a status 200
        // as a failure.
        assertTrue(handler.isSuccess());
        handler.parse("{\"status\":200,\"exception\":\"nodata_exception\"}");
        assertFalse(handler.isSuccess());
        // An exception code the handler does not know is thrown as RpcException carrying the code
        // as its message.
        assertEquals("gone", assertThrows(RpcException.class, () -> handler.parse("{\"status\":500,\"exception\":\"gone\"}")).getMessage());
        handler.parse("{\"status\":200,\"recordset\":[{\"id\":7,\"title\":\"t\"}],\"paging\":{\"page\":\"2\",\"pages\":3}}");
        assertEquals("t", handler.getParsedItems().get(0).getTitle());
        // The page arrives as the string "2" here and as the number 2 below; both parse to
        // currentPage 2, and a null records field is accepted.
        assertEquals(2, (int) ReflectionHelpers.getField(handler.getPaging(), "currentPage"));
        handler.parse("{\"status\":200,\"recordset\":[{\"id\":7}],\"paging\":{\"page\":2,\"records\":null}}");
        assertEquals(2, (int) ReflectionHelpers.getField(handler.getPaging(), "currentPage"));
        CouponResponseHandler none = new CouponResponseHandler();
        // A recordset of false is still a success but leaves both items and paging null, even
        // though paging was sent.
        none.parse("{\"status\":200,\"recordset\":false,\"paging\":{\"page\":1}}");
        assertTrue(none.isSuccess());
        assertNull(none.getParsedItems());
        assertNull(none.getPaging());
    }

    // RpcBaseServiceImpl cache: a GET is cached under an md5 name, read while fresh, refetched when stale, read offline; a POST is not cached.
    @Test
    public void cache() {
        CouponService coupons = new CouponServiceImpl();
        assertEquals(88, coupons.query(1, CouponService.ORDER_BY_RATE, 1, 0).get(0).getRate());
        File[] cached = helper.getCacheDir().listFiles();
        assertEquals(1, cached.length);
        // A GET is stored as one file whose name is a 32-character lowercase hex md5.
        assertTrue(cached[0].getName().matches("[0-9a-f]{32}"));
        assertTrue(coupons.praiseCoupon(306));
        // The praise call adds no cache file.
        assertEquals(1, helper.getCacheDir().list().length);
        // While the file is fresh, the same query is answered from it.
        assertEquals(88, coupons.query(1, CouponService.ORDER_BY_RATE, 1, 0).get(0).getRate());
        // Aging the file two hours makes it stale, so the next query goes to the server and gets
        // 89.
        cached[0].setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
        assertEquals(89, coupons.query(1, CouponService.ORDER_BY_RATE, 1, 0).get(0).getRate());
        CouponServiceImpl broken = new CouponServiceImpl();
        broken.setRemoteServiceCall(new DefaultRemoteServiceCall() {
            @Override
            public InputStream get(String url, Map<String, String> params) {
                // An unconnected PipedInputStream fails on read, so parsing fails and nothing is
                // written to the cache.
                return new PipedInputStream();
            }
        });
        assertThrows(SystemException.class, () -> broken.query(2, CouponService.ORDER_BY_RATE, 1, 0));
        assertEquals(1, helper.getCacheDir().list().length);
        server.stop();
        helper.setOnlineMode(false);
        // With the server stopped and online mode off, the stale cached file is still returned.
        assertEquals(89, coupons.query(1, CouponService.ORDER_BY_RATE, 1, 0).get(0).getRate());
        ApplicationHelper base = new ApplicationHelper();
        base.setApplication(AppHost.app());
        // A plain ApplicationHelper bound to the same app clears the same cache directory.
        base.clearCache();
        assertEquals(0, helper.getCacheDir().list().length);
    }

    // Transport: a refused connection reaches KaKaDroidActivity.handleException as ConnectException, which shows the network tip.
    @Test
    public void refusedConnection() throws Exception {
        server.stop();
        AppHost.install();
        AppHost.start(new Intent(AppHost.app(), RecommendBrandListActivity.class));
        // The refused connection must end in the toast text taken from the app's connect_exception
        // string.
        assertEquals(AppHost.app().getString(R.string.connect_exception), ShadowToast.getTextOfLatestToast());
    }
}
