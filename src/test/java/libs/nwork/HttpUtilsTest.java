package libs.nwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import libs.entitys.struct.Hwh_ServerResult;
import libs.model.Hwh_UserModel;
import sers.Hwe_NotiSer;
import support.AppTest;

public class HttpUtilsTest extends AppTest {

    @Test
    public void typedCallbackGetsTheParsedResultOnTheMainLooperAndTheConfigArrivesRaw() throws Exception {
        final Object[] got = new Object[2];
        Hwj_HttpUtils.get(RequestConfig.Url_Server + "test", new Hwj_ResultCallback<Hwh_ServerResult>() {
            @Override
            public void onSuccess(Hwh_ServerResult response) {
                got[0] = response;
                got[1] = Thread.currentThread();
            }
        });
        waitFor(() -> got[0] != null);
        assertTrue(((Hwh_ServerResult) got[0]).isRequestOk());
        assertTrue(((Hwh_ServerResult) got[0]).getStatus());
        assertSame(Looper.getMainLooper().getThread(), got[1]);

        // "Action_Config" stores the raw media body that the user model then reads as its cache.
        Context ctx = RuntimeEnvironment.getApplication();
        Hwe_NotiSer.notiMsg(ctx, "Action_Config");
        waitFor(() -> Hwh_UserModel.getInstance().getCache(ctx) != null);
        assertEquals("书恒", Hwh_UserModel.getInstance().getCache(ctx).getMl().get(5).getName());
    }

    @Test
    public void anUnparsableBodyReachesOnFailureInsteadOfOnSuccess() throws Exception {
        final Object[] got = new Object[2];
        Hwj_HttpUtils.get(Hwj_PicManager.getPicUrl("p63016293s"), new Hwj_ResultCallback<Hwh_ServerResult>() {
            @Override
            public void onSuccess(Hwh_ServerResult response) {
                got[0] = response;
            }

            @Override
            public void onFailure(Exception e) {
                got[1] = e;
            }
        });
        waitFor(() -> got[1] != null);
        assertNull(got[0]);
    }
}
