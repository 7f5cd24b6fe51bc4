package libs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import libs.nwork.Hwj_HttpUtils;
import libs.utils.Hwj_AbSharedUtil;
import support.AppTest;

public class UserModelTest extends AppTest {

    @Test
    public void storedSessionNeedsIdTokenAndRcTokenAndFallsBackToTheDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        Hwh_UserModel model = Hwh_UserModel.getInstance();
        assertFalse(model.getLocalUserInfo(ctx));
        assertEquals(0, model.getGender());
        assertEquals(-1, Hwj_AbSharedUtil.getInt(ctx, "Self_RcGender"));
        assertEquals("", model.getUid());

        Hwj_AbSharedUtil.putString(ctx, "Self_UserID", "2121002");
        Hwj_AbSharedUtil.putString(ctx, "Self_Token", "tk");
        assertFalse(model.getLocalUserInfo(ctx));

        Hwj_AbSharedUtil.putString(ctx, "Self_RcToken", "rc");
        Hwj_AbSharedUtil.putInt(ctx, "Self_RcGender", 0);
        assertTrue(model.getLocalUserInfo(ctx));
        assertEquals("2121002", model.getUid());
        assertEquals("50", model.getUserInfo().getPid());
        assertEquals("tk", Hwj_HttpUtils.getmInstance().getToken());
    }
}
