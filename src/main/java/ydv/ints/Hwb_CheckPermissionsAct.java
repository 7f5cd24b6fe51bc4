/*
 * Checks groups of runtime permissions, asks the system for those not yet granted, and turns the
 * answer into a callback for subclasses. needCheck, getAudioPermission and getCameraPermission
 * each filter their own list through findDeniedPermissions and send whatever remains in one
 * request under code 0, so onRequestPermissionsResult cannot tell which group it is answering. A
 * full grant reports status 0 to onPermissionSelect; a partial or empty result shows a settings
 * dialog whose dismissal reports status 1.
 */
package ydv.ints;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

public class Hwb_CheckPermissionsAct extends Hwa_BaseA implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Shared by every request this class sends; results carrying any other code are ignored.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Built on first need and then reused, so later calls only reset the message and show the same
     * dialog again.
     */
    private AlertDialog mPermissionDialog;

    private String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Returns true when a request dialog was launched because at least one permission was missing,
     * and false when none was; note this is the opposite sense of getAudioPermission and
     * getCameraPermission.
     */
    protected boolean needCheck() {
        return checkPermissions(needPermissions);
    }

    private boolean checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
            return true;
        }
        return false;
    }

    /**
     * A permission is kept when it is not granted, or when the system says a rationale should be
     * shown after an earlier denial. The list is always newly built and never null, and it is
     * empty when nothing needs requesting.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * A single denied entry fails the whole set; an empty array, as delivered when the request is
     * interrupted, also fails because of the final length check.
     */
    protected boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {//可能有多个权限
                showMissingPermissionDialog();
            } else {
                onPermissionSelect(0);
            }
        }
    }

    private void showMissingPermissionDialog() {
        if (mPermissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAppSettings();
                }
            });
            builder.setCancelable(false);
            mPermissionDialog = builder.create();
            // Fires after either button closes the dialog, since setCancelable(false) blocks
            // back-press and outside taps, so status 1 is reported even when the user goes on to
            // settings.
            mPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onPermissionSelect(1);
                }
            });
        }
        mPermissionDialog.setMessage(Html.fromHtml("当前功能缺少使用权限。<br>请点击'设置'-'权限'-打开管理所需权限。"));
        mPermissionDialog.show();
    }

    /**
     * Empty hook for subclasses: 0 means every requested permission was granted, 1 means the
     * missing-permission dialog was closed.
     */
    protected void onPermissionSelect(int status) {

    }

    private void startAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + getPackageName()));
        startActivity(i);
    }


    private String[] audioPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Returns true only when storage write and audio recording are both already granted; otherwise
     * it fires the request and returns false, leaving the outcome to onRequestPermissionsResult.
     */
    public boolean getAudioPermission() {
        List<String> needRequestPermissonList = findDeniedPermissions(audioPermissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
            return false;
        } else {
            return true;
        }
    }

    private String[] cameraPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    public boolean getCameraPermission() {
        List<String> needRequestPermissonList = findDeniedPermissions(cameraPermissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
            return false;
        } else {
            return true;
        }
    }
}
