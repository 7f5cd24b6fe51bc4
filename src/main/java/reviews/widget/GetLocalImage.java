package reviews.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图. The picture ends up as a file under cacheDir/pic, whose path goes to
 * setLocalImgV (with a null bitmap). When the callback is a Fragment the picker is started from it,
 * so the result reaches that fragment's onActivityResult, which must hand it on here.
 */
public class GetLocalImage {

    /**
     * Both codes fit in 16 bits, which a support Fragment's startActivityForResult requires.
     */
    private static final int REQUEST_CAMERA = 0x3101;
    private static final int REQUEST_GALLERY = 0x3102;

    private Activity mActivity;
    private ISetLocalLargeImgView<Bitmap, String> mView;
    /**
     * Set by doTakePhoto and read when the camera result comes back; null until a photo is
     * requested.
     */
    private File mPhotoFile;

    public GetLocalImage(Activity activity, ISetLocalLargeImgView<Bitmap, String> view) {
        mActivity = activity;
        mView = view;
    }

    /**
     * The camera writes through the app's FileProvider ("<package>.fileprovider", cache-path pic/).
     */
    public void doTakePhoto() {
        mPhotoFile = newFile();
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app can write to the FileProvider uri only through these grants.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    public void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY);
    }

    /**
     * Takes any result; only this class's requests that succeeded produce a setLocalImgV call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            // An empty file means the camera wrote nothing even though it reported RESULT_OK.
            if (mPhotoFile != null && mPhotoFile.length() > 0) {
                path = mPhotoFile.getAbsolutePath();
            }
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // Copied so the caller always receives a plain file path, whatever the gallery's uri
            // scheme.
            path = copyToFile(data.getData());
        }
        if (path != null) {
            mView.setLocalImgV(null, path);
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            // Started from the fragment so the result goes to its onActivityResult instead of the
            // activity's.
            if (mView instanceof Fragment) {
                ((Fragment) mView).startActivityForResult(intent, requestCode);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private File newFile() {
        File dir = new File(mActivity.getCacheDir(), "pic");
        // The result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        // The name is the current time in milliseconds.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    /**
     * A file:// uri gives its own path; other uris are copied to a new file. Null when unreadable.
     */
    private String copyToFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newFile();
        try {
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure removes the partly written file, and null tells onActivityResult to skip
            // the callback.
            file.delete();
            return null;
        }
    }
}
