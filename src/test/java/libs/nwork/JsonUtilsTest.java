package libs.nwork;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import libs.entitys.struct.Hwh_ServerResult;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void serverStatusNeedsAnExplicitZeroAndAllThreeUpdateFields() {
        // Code 200 without a status field still gives getStatus false; only an explicit 0 counts.
        Hwh_ServerResult absent = JsonUtils.deserialize("{\"code\":200}", Hwh_ServerResult.class);
        assertTrue(absent.isRequestOk());
        assertFalse(absent.getStatus());
        assertFalse(absent.needUp());

        Hwh_ServerResult up = JsonUtils.deserialize(
                "{\"code\":200,\"status\":0,\"lb\":\"new\",\"pk\":\"p.k\",\"ql\":\"http://x/a.apk\"}",
                Hwh_ServerResult.class);
        assertTrue(up.getStatus());
        assertTrue(up.needUp());
        // An empty pk makes needUp false, even with status 0.
        assertFalse(JsonUtils.deserialize("{\"status\":0,\"lb\":\"new\",\"pk\":\"\",\"ql\":\"u\"}",
                Hwh_ServerResult.class).needUp());
    }
}
