package libs.nwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import libs.utils.Hwj_AbSharedUtil;
import support.AppTest;
import ydv.ints.Hwb_SplashAct;

public class PicManagerTest extends AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Uploads bytes under key and waits for the answer. */
    private ResponseInfo upload(byte[] bytes, String key) throws Exception {
        // Every upload overwrites the same cache file.
        File file = new File(ctx.getCacheDir(), "up.jpg");
        Files.write(file.toPath(), bytes);
        final ResponseInfo[] info = new ResponseInfo[1];
        Hwj_PicManager.getInstance().uploadImage(file.getAbsolutePath(), key, (k, i, resp) -> info[0] = i);
        waitFor(() -> info[0] != null);
        return info[0];
    }

    @Test
    public void splashStoresTheUploadTokenAndAnUploadIsServedBackAtItsUrl() throws Exception {
        // With the rules already agreed, the splash goes on to fetch the upload token.
        Hwj_AbSharedUtil.putBoolean(ctx, "RuleMark", true);
        Robolectric.buildActivity(Hwb_SplashAct.class).setup();
        waitFor(() -> !Hwj_AbSharedUtil.getString(ctx, "MarkToken").isEmpty());
        // DeadLine is an int in epoch seconds and must lie ahead of now.
        assertTrue(Hwj_AbSharedUtil.getInt(ctx, "DeadLine") > System.currentTimeMillis() / 1000);

        String key = Hwj_PicManager.getInstance().getAvatarKey("2121001");
        byte[] bytes = "avatar bytes".getBytes("UTF-8");
        assertTrue(upload(bytes, key).isOK());
        try (InputStream in = new URL(Hwj_PicManager.getPicUrl(key)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void aCachedTokenIsUsedUntilItsDeadlineAndThenFetchedAgain() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Hwj_AbSharedUtil.putString(ctx, "MarkToken", "stale");
        Hwj_AbSharedUtil.putInt(ctx, "DeadLine", (int) now + 600);
        Hwj_PicManager.getInstance().updateToken(ctx);
        // The deadline is 600 s ahead, so updateToken keeps the cached "stale" token. The server
        // then rejects it as invalid, which shows no new token was fetched.
        assertEquals(ResponseInfo.InvalidToken, upload(new byte[]{1}, "d1/av/cached").statusCode);

        // One second past the deadline, updateToken fetches a new token asynchronously, hence the
        // wait.
        Hwj_AbSharedUtil.putInt(ctx, "DeadLine", (int) now - 1);
        Hwj_PicManager.getInstance().updateToken(ctx);
        waitFor(() -> !Hwj_AbSharedUtil.getString(ctx, "MarkToken").equals("stale"));
        assertTrue(Hwj_AbSharedUtil.getInt(ctx, "DeadLine") > now);
        assertTrue(upload(new byte[]{1}, "d1/av/fresh").isOK());
    }
}
