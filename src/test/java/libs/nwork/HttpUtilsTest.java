package libs.nwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import libs.entitys.ConstentValue;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.entitys.struct.Hwh_ServerResult;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;
import sers.Hwe_NotiSer;
import support.AppTest;

public class HttpUtilsTest extends AppTest {

    @Test
    public void typedCallbackGetsTheParsedResultOnTheMainLooperAndTheConfigArrivesRaw() throws Exception {
        // Slot 0 holds the result and slot 1 the delivering thread; an array lets the anonymous
        // callback write them.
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
        // The callback must run on the main looper's thread, not on a network thread.
        assertSame(Looper.getMainLooper().getThread(), got[1]);

        // "Action_Config" stores the raw media body that the user model then reads as its cache,
        // its men with their pictures' full URLs.
        Context ctx = RuntimeEnvironment.getApplication();
        Hwe_NotiSer.notiMsg(ctx, "Action_Config");
        waitFor(() -> Hwh_UserModel.getInstance().getCache(ctx) != null);
        String config = Hwj_AbSharedUtil.getString(ctx, "NoticeConfig");
        // The body served at the CacheData picture URL must equal the stored NoticeConfig exactly,
        // so nothing is reformatted before it is stored.
        try (InputStream in = new URL(Hwj_PicManager.getPicUrl(ConstentValue.CacheData)).openStream()) {
            assertEquals(new String(in.readAllBytes(), "UTF-8"), config);
        }
        JSONObject first = new JSONObject(config).getJSONArray("ms").getJSONObject(0);
        Hwg_InfoEntity man = Hwh_UserModel.getInstance().getCache(ctx).getMl().get(0);
        assertEquals(first.getString("name"), man.getName());
        // The config holds only the avatar key; the model stores the full URL that getPicUrl
        // builds from it.
        assertEquals(Hwj_PicManager.getPicUrl(first.getString("avatar")), man.getPortrait());
    }

    @Test
    public void anUnparsableBodyReachesOnFailureInsteadOfOnSuccess() throws Exception {
        final Object[] got = new Object[2];
        // A picture URL, whose body does not parse as a server result.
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
        // Only the failure is awaited; got[0] then shows that onSuccess was not called as well.
        waitFor(() -> got[1] != null);
        assertNull(got[0]);
    }
}
