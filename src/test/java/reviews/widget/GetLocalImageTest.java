package reviews.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jiangteng.fjtljy.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import acts.Hwb_SetAct;
import frags.home.Hwe_PhotoFrag;
import libs.nwork.Hwj_PicManager;
import support.AppTest;

public class GetLocalImageTest extends AppTest {

    @Test
    public void aGalleryPictureIsCopiedShownInTheTappedSlotAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front, so the gallery can be opened without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stores the upload token that the final upload needs.
        Hwj_PicManager.getInstance().updateToken(app); // as the splash does
        Hwb_SetAct host = Robolectric.buildActivity(Hwb_SetAct.class).setup().get();
        Hwe_PhotoFrag photo = new Hwe_PhotoFrag();
        photo.show(host.getSupportFragmentManager(), android.R.id.content, "photo");
        shadowOf(Looper.getMainLooper()).idle();

        ImageView slot = photo.getView().findViewById(R.id.iv_photo_1);
        slot.performClick();
        // btn_2 is the gallery choice of the popup; it must start ACTION_PICK.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
        Intent pick = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        byte[] png = Files.readAllBytes(Paths.get("stubs/server/media/ph_sea.png"));
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The picked URI serves the PNG's bytes, so the copy can be compared with them byte for
        // byte.
        shadowOf(host.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Exactly one file must land in cache/pic, identical to the source.
        File[] copied = new File(app.getCacheDir(), "pic").listFiles();
        assertEquals(1, copied.length);
        assertArrayEquals(png, Files.readAllBytes(copied[0].toPath()));
        // The preview shows the copy, and its upload is answered OK.
        waitFor(() -> slot.getDrawable() instanceof GlideBitmapDrawable && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
