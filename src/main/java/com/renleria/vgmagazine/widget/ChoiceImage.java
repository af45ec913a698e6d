/*
 * Starts the system camera or gallery picker for the given activity and remembers where the camera
 * should save its photo. goCamera creates a timestamped JPEG path under FILE_SAVEPATH, turns it
 * into a Uri, lets every matching camera app write to it, and starts the camera with request code
 * CAMERA. Afterwards getF gives the caller's result handler that file.
 */
package com.renleria.vgmagazine.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;

import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;

import java.io.File;
import java.util.List;

/**操作：选择拍照、本地图片和临时保存
 */
public class ChoiceImage {
    /**
     * Set only by goCamera, so it stays null until then and each call replaces it.
     */
    private  File file ;
    private  Activity activity ;
    /**
     * CAMERA and PICTURE are the request codes the activity's onActivityResult uses to tell the
     * two results apart.
     */
    public final static int CAMERA=1000;
    public final static int PICTURE=2000;

    public  final static int CROP_RESULT= 30000;//返回裁剪结果
    public final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath().trim()
            + "/UCG/Portrait/";


    public  ChoiceImage(Activity activity){
        this.activity =activity ;

    }
    public void goCamera() {
        try {
            Intent intent = new Intent();
            // 指定开启系统相机的Action
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            File saveDir = new File(FILE_SAVEPATH);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // Naming by millisecond time keeps successive captures from overwriting each other.
            file = new File(saveDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            Logs.loge("goCamera", "" + file.getAbsolutePath());
            Uri uri;
            // From Android 7.0, file Uris passed to other apps are rejected, so a FileProvider
            // content Uri under this authority is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android7.0
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, "com.renleria.vgmagazine.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            try {
                //为所有能处理拍照的应用授予写入 Uri 的权限
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                // With no camera app nothing starts, but file is already set.
                if (resInfoList.size()==0){  //处理没有应用跳转
                    Utils.showToast("没有合适的相机应用程序");
                    return;
                }
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(intent, CAMERA);
            }catch (ActivityNotFoundException e) {
                Utils.showToast("没有合适的相机应用程序");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null before any goCamera call.
     */
    public File getF(){
        return file ;
    }

    public void  goGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 打开本地图库
        activity.startActivityForResult(intent, PICTURE);
    }
}
