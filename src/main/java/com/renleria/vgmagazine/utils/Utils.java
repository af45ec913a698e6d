/*
 * Static Android helpers that the rest of the app calls for file paths, toasts, activity launches,
 * dp and px conversion, view measuring, asset reading, regex checks, bitmap sample sizes, image
 * URL building and file copying. The class holds no fields, so its only shared state is outside
 * it: the "KEY_USER_PRODUCT" preference that saveProduct writes and readProduct reads back, and
 * the download-task records that copyFile updates through TasksManager. readProduct undoes
 * saveProduct's steps in reverse order: serialize, Base64-encode, encrypt, store. copyUCGDir walks
 * a directory tree and hands each file to copyFile, which creates the target through newFile and
 * then re-keys the matching download task.
 */
package com.renleria.vgmagazine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.WebviewActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.bean.UserDetailBean;
import com.renleria.vgmagazine.bean.UserDetailBean_V2;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.download.TasksManagerModel;
import com.renleria.vgmagazine.http.API;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * <br> ClassName:   Utils
 * <br> Description: 通用工具类
 * <br>
 * <br>
 */

public class Utils {

    /**
     * 获取pdf目录以及apk目录
     *
     * @param context
     * @return
     */
    public static String getPdfDir(Context context) {
        // Joins the internal files directory and "Shelf" as a plain string, with no trailing
        // slash, and does not create the directory.
        return context.getFilesDir() + "/" + "Shelf";
    }

    public static String getApkDir(Context context) {
        // Points at the app-specific Downloads folder on external storage, which is a different
        // place from the internal Shelf path above.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * toast
     *
     * @param msg
     */
    public static void showToast(String msg) {
        // Uses the application instance rather than a caller context, so a caller needs no
        // Activity, but it must still run on a thread with a Looper, as any Toast must.
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void start_Activity(Context context, Class<?> cls) {
        // Passing null makes the three-argument overload skip putExtras, so the Intent carries no
        // extras.
        start_Activity(context, cls, null);
    }

    public static void start_Activity(Context context, Class<?> cls, Bundle bundle) {
        // The Intent takes its component package from the application context, while startActivity
        // runs on the caller's context.
        Intent intent = new Intent(BaseApplication.getInstance(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 判空
     *
     * @return 若任一为空则返回true，反之false
     */
    public static boolean isBothEmpty(String name, String pwd) {
        // Returns true when either argument is null or has length zero. A string of spaces counts
        // as non-empty, so (" ", "x") returns false.
        return name == null || "".equals(name) || name.length() <= 0
                || pwd == null || "".equals(pwd) || pwd.length() <= 0;
    }

    /**
     * dip为单位，即dip
     *
     * @param dimension
     * @return int
     */
    public static int dipToPx(int dimension) {
        // applyDimension multiplies by the display density and the cast truncates. At density
        // 2.75, 10 dp gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dimension, BaseApplication.getInstance().getResources()
                        .getDisplayMetrics());
    }


    /**
     * 根据手机的分辨率dp转px(像素)
     */
    public static int dip2px(float dpValue) {
        float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel. At density
        // 2.75, 10 dp gives 27.5 + 0.5 and returns 28, one more than dipToPx gives for the same
        // input.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率px(像素)转dp
     *
     * @return
     */
    public static int px2dip(float pxValue) {

        final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Same rounding in the other direction. At density 2.75, 28 px gives 10.18 + 0.5 and
        // returns 10.
        return (int) (pxValue / scale + 0.5f);
    }

    // 获取View的Measure的高度
    public static int getViewMeasuredHeight(View view) {
        // The measure pass must run first, because getMeasuredHeight only returns the size stored
        // by the most recent measure call.
        calcViewMeasure(view);
        return view.getMeasuredHeight();
    }

    // 获取View的Measure的宽度
    public static int getViewMeasuredWidth(View view) {
        calcViewMeasure(view);
        return view.getMeasuredWidth();
    }

    /**
     * 计算View的Measure宽度和高度
     *
     * @param view
     */
    public static void calcViewMeasure(View view) {
        // An UNSPECIFIED width lets the view take as much width as it asks for.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A MeasureSpec packs the mode into its top two bits, so shifting right by two keeps this
        // huge AT_MOST bound inside the bits left for the size. The height then becomes whatever
        // the content needs.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        view.measure(width, expandSpec);
    }

    /**
     * 从assets 文件夹中获取文件并读取数据
     *
     * @param fileName
     * @param context
     * @return json
     * @throws Exception
     */
    public static String getFromAssets(String fileName, Context context) throws Exception {
        // Lines are concatenated with no separator, so line breaks are dropped: an asset holding
        // "a" and "b" on two lines returns "ab". Open and read errors propagate to the caller.
        String result = "";
        InputStreamReader inputStreamReader = new InputStreamReader(
                context.getResources().getAssets().open(fileName));
        BufferedReader bufReader = new BufferedReader(inputStreamReader);
        String line = "";
        while ((line = bufReader.readLine()) != null)
            result += line;
        bufReader.close();
        return result;
    }

    /**
     * @param assets
     * @param mContext
     * @return
     */
    public static String getFromAssetsjs(String assets, Context mContext) {
        InputStream is = null;
        try {
            is = mContext.getResources().getAssets().open(assets);
            // Copies the whole asset in 1 KB chunks. toString decodes the bytes with the platform
            // default charset, an IOException returns null, and the finally block closes the
            // stream on both paths.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); // 用于保存最后结果的输出流
            int c;
            while ((c = is.read(buffer)) > 0) { // 循环读取输入流，并将读取的内容存入缓存
                outputStream.write(buffer, 0, c); // 将缓存的内容写入输出流，参数说明：缓存，偏移量，读取的字节数（此处为c）
            }

            return outputStream.toString(); // 返回的JSON字符串
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 定位文件
     *
     * @param destPath 需要定位的路径
     * @return
     */
    public static boolean IsDownload(String destPath) {
        // Returns false only when storage is mounted and the file is missing. If storage is not
        // mounted, it returns true even for a path that does not exist.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && !new File(destPath).exists()
                ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取手机屏幕宽度 context为上下文环境
     *
     * @return int
     */
    public static int getWidth(Context context) {
        // Reads the width in pixels from the application's resource display metrics, so it follows
        // the current orientation. The height is not part of the result.
        DisplayMetrics dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width;
    }

    /*
    * 判断当前网络类型 是否 为 WIFI
    * */
    public static boolean isWifi(Context mContext) {

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks every network, not only the default one, and never breaks early. It returns true
        // if any Wi-Fi network is connected, whatever the order of the list.
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        boolean isWifi = false;
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifi = true;
                }
            }
        }
        return isWifi;
    }


    /**
     * 从zip文件获取数据
     *
     * @param zipBuff
     * @return
     */
    public static byte[] unZip(byte[] zipBuff) {
        // Each entry's bytes replace fileBuff, so for a multi-entry archive only the last entry's
        // content is returned. The result is null for an empty archive or for an error before the
        // first entry finishes. If a later entry fails, the last complete entry is kept.
        byte[] fileBuff = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(zipBuff);
            ZipInputStream zipInputStream = new ZipInputStream(bais);
            while (zipInputStream.getNextEntry() != null) {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while (true) {
                    int count = zipInputStream.read(buffer, 0, buffer.length);
                    if (count == -1)
                        break;
                    bos.write(buffer, 0, count);
                }
                fileBuff = bos.toByteArray();
                bos.flush();
                bos.close();
            }
            zipInputStream.close();
            bais.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return fileBuff;
    }

    /**
     * 功能描述：判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证邮政编码
     *
     * @param zipcode
     * @return
     */
    public static boolean isZipCode(String zipcode) {
        // Exactly six digits with a non-zero first digit: "100000" matches, while "012345" and
        // "10000" do not.
        String ZipCode = "^[1-9][0-9]{5}$";
        Pattern patternZipCode = Pattern.compile(ZipCode);
        Matcher matcherZipCode = patternZipCode.matcher(zipcode);
        boolean result = matcherZipCode.matches();
        return result;
    }

    /**
     * 验证电子邮箱
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        String Email = "\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern patternEmail = Pattern.compile(Email);
        Matcher matcherEmail = patternEmail.matcher(email);
        boolean result = matcherEmail.matches();
        return result;
    }

    /**
     * 验证纯数字
     *
     * @param content
     * @return
     */
    public static boolean isPureNumber(String content) {
        // The * quantifier also accepts the empty string, so "" returns true. Only ASCII 0–9
        // count.
        String number = "^[0-9]*$";
        Pattern patternNumber = Pattern.compile(number);
        Matcher matcherNumber = patternNumber.matcher(content);
        boolean result = matcherNumber.matches();
        return result;
    }

    /**
     * 字符可由字母|汉字|数字|下划线|组成，注：下划线不能在最前面和最后面
     *
     * @param name
     * @return
     */
    public static boolean isText(String name) {
        // The first lookahead rejects a leading underscore and the second rejects a trailing one,
        // while the class allows letters, digits, underscore and the CJK ideograph range. "a_b"
        // passes, "_ab" and "ab_" fail, and "" fails because of the +.
        String textRegex = "(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$";
        Pattern patternText = Pattern.compile(textRegex);
        Matcher matcherText = patternText.matcher(name);
        boolean result = matcherText.matches();

        return result;
    }

    /**
     * 标签验证（汉字、英文、数字l 下划线或横线）
     *
     * @param TagAndAlias
     * @return
     */
    public static boolean isValidTagAndAlias(String TagAndAlias) {
        // With {0,} the empty string is valid. The hyphen sits last in the class, so it is a
        // literal character, not a range.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(TagAndAlias);
        return m.matches();
    }

    /**
     * @param options        Bitmap的属性
     * @param minSideLength  最小边长,-1表示不限制
     * @param maxNumOfPixels 最大像素数量,-1表示不限制
     * @return
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Rounds the raw ratio up to a power of two when it is at most 8, and up to a multiple of
        // 8 above that. So 3 becomes 4, 9 becomes 16 and 17 becomes 24.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int sampleSize;
        if (initialSize <= 8) {
            sampleSize = 1;
            while (sampleSize < initialSize)
                sampleSize <<= 1;
        } else {
            sampleSize = (initialSize + 7) / 8 * 8;
        }
        return sampleSize;
    }

    /**
     * Gives a raw shrink ratio from the bounds in options.outWidth and outHeight, so the options
     * must hold a bounds-only decode before this runs. A value of -1 turns off a limit.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int initialSize;
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            // 根据像素数量来获取初步的压缩比例
            initialSize = (int) Math.ceil(Math.sqrt((width * height) / maxNumOfPixels));
        }
        //由最小边长来获取进一步的压缩比例
        int roundedSize;
        if (minSideLength == -1) {
            roundedSize = 128;
        } else {
            // The smaller of the two per-side ratios is used. 4000×3000 with minSideLength 500
            // gives min(8, 6) = 6.
            double minSide = Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
            roundedSize = (int) minSide;
        }
        // The larger need wins. A pixel limit alone returns initialSize, since roundedSize is 128.
        // A side limit alone returns roundedSize, for example 6, which computeSampleSize turns
        // into 8. With no limits the result is 1. If the image is smaller than minSideLength, the
        // floor gives 0, which is below initialSize, so initialSize is returned.
        if (roundedSize < initialSize) {
            return initialSize;
        } else {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            }
            return minSideLength == -1 ? initialSize : roundedSize;
        }
    }

    public static void start(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public static void start(Context context, Class<?> clazz, String key, int val) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(key, val);
        context.startActivity(intent);
    }

    /**
     * Pairs key[i] with val[i] by index, so val must have at least as many items as key, or
     * indexing throws ArrayIndexOutOfBoundsException. Only String and Integer values are stored,
     * and any other type is skipped.
     */
    public static void start(Context context, Class<?> clazz, String[] key, Object... val) {
        Intent intent = new Intent(context, clazz);
        for (int i = 0; i < key.length; i++) {
            String k = key[i];
            Object v = val[i];
            if (v instanceof String) {
                intent.putExtra(k, v.toString());
            } else if (v instanceof Integer) {
                // Parsing the Integer's text back gives the same int, so the extra is stored as an
                // int.
                intent.putExtra(k, Integer.parseInt(v.toString()));
            }
        }
        context.startActivity(intent);
    }

    /**
     * Use this overload for Serializable payloads. The receiver must read the extra back as
     * Serializable under the same key.
     */
    public static void start(Context context, Class<?> clazz, String key, Serializable val) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(key, val);
        context.startActivity(intent);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Activity cxt) {
        // Reads the metrics of the Activity window's default display, a different source from
        // getWidth's resource metrics. The two values can differ.
        DisplayMetrics metric = new DisplayMetrics();
        cxt.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Activity cxt) {
        DisplayMetrics metric = new DisplayMetrics();
        cxt.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    /**
     * Only a value with exactly three comma-separated parts is rewritten, as API.PIC_URL plus the
     * third part, so "a,b,c" gives PIC_URL + "c". Because split drops trailing empty parts, "a,b,"
     * has only two parts and is returned unchanged, and so is null.
     */
    public static String getImgUrl(String imgurl) {
        if (imgurl != null) {
            String[] split = imgurl.split(",");
            if (split.length == 3) {
                String url = split[2];
                return API.PIC_URL + url;
            } else {
                return imgurl;
            }
        }
        return imgurl;
    }
    public static String getAvatarUrl(String avatar) {
        // Keeps the first comma part. The length check matters because "," splits into zero parts,
        // and then the input stays as it is.
        String[] split = avatar.split(",");
        if (split.length>0){
            avatar=split[0];
        }
        // The prefix test ignores case and also covers https, so absolute URLs pass through.
        // Anything else is treated as relative and gets API.PIC_URL in front, so "x.jpg,y" gives
        // PIC_URL + "x.jpg".
        if(avatar.toLowerCase().startsWith("http")){
            return avatar;
        }
        return API.PIC_URL+avatar;
    }

    public static String replaceBR(String replaceStr) {
        // The loop runs while a literal "<br>" remains, but each pass replaces the first tag that
        // starts with "<br", such as "<br/>", from "<br" up to its closing ">", with a newline.
        while (replaceStr.contains("<br>")) {
            int start = replaceStr.indexOf("<br");
            int end = replaceStr.indexOf(">");
            boolean isFalse = true;
            // Moves end forward to the first ">" after start. For "x>y<br>z", end starts at 1,
            // jumps to 6 and gives "x>y\nz". A remaining "<br>" always has a ">" after the first
            // "<br", so this loop ends.
            while (isFalse) {
                if (end > start) {
                    isFalse = false;
                } else {
                    end = end + 1;
                    end = replaceStr.indexOf(">", end);
                }
            }
            String before = replaceStr.substring(0, start);
            String after = replaceStr.substring(end + 1, replaceStr.length());
            replaceStr = new StringBuffer().append(before).append("\n").append(after).toString();

        }
        return replaceStr;

    }

    public static String toTen(String s) {
        // The length is checked after trimming, but the untrimmed string gets the "0", so "5"
        // becomes "05" and " 5" becomes "0 5".
        if (s.trim().length()==1){
            return "0"+s;
        }
        return s;
    }

    public static String getSeasonTwo(String s) {
        String season[]={"04","07","10","01"};
        // Maps "1"–"4" to the four month strings in order, so "2" gives "07". Any other number
        // throws ArrayIndexOutOfBoundsException, and text that is not a number throws
        // NumberFormatException.
        return season[Integer.parseInt(s)-1];
    }

    public static String getSeason(String s) {
        String season[]={"春季","夏季","秋季","冬季"};
        // Same indexing: "1" gives the first season name and "4" the last, with the same
        // exceptions outside that range.
        return season[Integer.parseInt(s)-1];
    }

    /**
     * 清除缓存(递归删除修改时间早于指定时间的缓存文件)
     *
     * @param dir
     * @param numDays
     * @return
     */
    public static int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                // Subdirectories are cleared first, so a directory that is now empty can be
                // deleted in the same pass. Directories deleted this way also count. The top-level
                // dir itself is never deleted. A null listFiles result throws inside the try, is
                // caught, and the count so far is returned.
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // numDays is compared directly with lastModified(), so the caller must pass a
                    // cutoff as epoch milliseconds. Anything modified before that instant is
                    // deleted.
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 发送登录广播
     */
    public static void sendBoradcastLogin(Context mActivity) {
        Intent actionIntent = new Intent();
        // An implicit broadcast with no package set, so any receiver registered for "ACTION_LOGIN"
        // gets it.
        actionIntent.setAction("ACTION_LOGIN");
        mActivity.sendBroadcast(actionIntent);
    }


    public static UserDetailBean_V2 readProduct() {
        // Returns null when nothing has been stored yet, that is, when the preference is empty.
        String s = BaseApplication.get("KEY_USER_PRODUCT", "");
        if (StringUtils.isEmpty(s)) {
            return null;
        }

        // Undoes saveProduct in reverse: decrypt, then Base64-decode, then Java-deserialize.
        // Changing either method's steps breaks values already stored.
        s=AESOperator.getInstance().decrypt(s);
        byte[] data = Base64.decodeBase64(s.getBytes());
        UserDetailBean_V2 userDetail = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        try {
            ois = new ObjectInputStream(stream);
            try {

                Object object = ois.readObject();
                // A stored object of the older UserDetailBean type is wrapped into
                // UserDetailBean_V2 with three false flags, so old saved data still loads as V2.
                if (!(object instanceof UserDetailBean_V2)){
                    Logs.loge("readObject","UserDetailBean");
                    userDetail = new UserDetailBean_V2((UserDetailBean) object, false, false, false);
                }else {
                    Logs.loge("readObject","UserDetailBean_V2");
                    userDetail = (UserDetailBean_V2) object;

                }


            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Stays null if deserialization throws, so callers must handle null on both the empty and
        // the error path.
        return userDetail;
    }

    public static void saveProduct(UserDetailBean_V2 o) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            // Order matters: the serialized bytes are Base64-encoded into text before encryption,
            // and readProduct decrypts first to get that text back. The object graph must be
            // Serializable, or writeObject throws and nothing is stored.
            oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
            productBase64 = AESOperator.getInstance().encrypt(productBase64);
            BaseApplication.set("KEY_USER_PRODUCT", productBase64);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("ok", "存储成功");
    }

    /**
     * 判断是否安装了指定包名的应用
     *
     * @param packageName 包名
     * @return true：已安装/false：未安装
     */
    public static boolean checkPackage(String packageName, Context mActivity) {
        ApplicationInfo applicationInfo;
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package that was removed but kept its data,
            // so that case returns true. An empty or null name returns false without asking the
            // system.
            applicationInfo = mActivity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        if (applicationInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void showWebviewActivity(Activity mActivity, String web_url, String title) {
        // The host test uses contains(), so either domain anywhere in the URL, even in a query
        // string, together with the installed app, sends the link to that app's browser activity
        // with FLAG_ACTIVITY_NEW_TASK. Otherwise the in-app WebviewActivity is used.
        if ((web_url.contains("taobao.com") || web_url.contains("tmall.com")) && Utils.checkPackage("com.taobao.taobao", mActivity)) {
            Logs.loge("showWebviewActivity", "jumpToTaobao checkPackage url=" + web_url);
            Intent taobaoIntent = new Intent();
            taobaoIntent.setAction(Intent.ACTION_VIEW);
            taobaoIntent.setData(Uri.parse(web_url.toString()));
            taobaoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taobaoIntent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
            mActivity.startActivity(taobaoIntent);
        } else {
            Logs.loge("showWebviewActivity", "url=" + web_url);
            Intent intent = new Intent(mActivity, WebviewActivity.class);
            intent.putExtra(WebviewActivity.BUNDLE_WEB_URL, web_url);
            // The title extra is only added when non-empty, so WebviewActivity must handle the
            // case where it is missing.
            if (!TextUtils.isEmpty(title))
                intent.putExtra(WebviewActivity.BUNDLE_WEB_TITLE, title);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 判断是否为json字符串,既无法解析为对象也无法解析为数组时返回false
     *
     * @param jsonInString
     * @return
     */
    public static boolean isJSONValid(String jsonInString ) {
        try {
            // Tries an object first, then an array, and returns true if either parses. "[1,2]"
            // fails the object parse but passes the array parse.
            JSONObject.parseObject(jsonInString);
        } catch (Exception ex) {
            try {
                JSONObject.parseArray(jsonInString);
            } catch (Exception ex2) {
            return false;
            }
        }
        return true;
    }

    /**
     * 返回图片配置
     * @param mContext
     * @return
     */
    public static PictureParameterStyle getPictureStyle(Context mContext) {

        // 动态自定义相册主题
        PictureParameterStyle mPictureParameterStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        // 是否开启右下角已完成(0/9)风格
        mPictureParameterStyle.isOpenCompletedNumStyle = true;
        // 是否开启类似QQ相册带数字选择风格
        mPictureParameterStyle.isOpenCheckNumStyle = false;
        // 相册状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(mContext, R.color.orange);
        // 相册列表标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(mContext, R.color.orange);
        // 相册列表标题栏右侧上拉箭头
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_arrow_up;
        // 相册列表标题栏右侧下拉箭头
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_arrow_down;
        // 相册文件夹列表选中圆点
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.image_picker_dot_orange_oval;
        // 相册返回箭头
        mPictureParameterStyle.pictureLeftBackIcon = R.drawable.title_back_selector;
        // 标题栏字体颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(mContext, R.color.white);
        // 相册右侧按钮字体默认颜色
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(mContext, R.color.white);
        // 相册底部背景色
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(mContext, R.color.white);
        // 已选数量圆点背景样式
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.image_picker_dot_num_oval;
        // 相册列表底部预览字体色值
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(mContext, R.color.orange);
        // 相册列表底部不可预览字体色值
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(mContext, R.color.orange_disable);
        // 相册列表已完成色值（已选择图片数量大于0）
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(mContext, R.color.orange);
        // 相册列表未完成色值（已选择图片数量等于0）
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(mContext, R.color.tv_grey);
        // 预览界面底部背景色
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(mContext, R.color.white);
        // 外部预览界面删除按钮样式
        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
        // 外部预览界面是否显示删除按钮
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;
        // Returns a new instance each call, with colors resolved against mContext at call time.
        return mPictureParameterStyle;
    }

    public static PictureCropParameterStyle getCropPictureStyle(Context mContext){
        // Passes three orange colors, one white color and false to the style constructor, in the
        // constructor's positional order.
        PictureCropParameterStyle mCropParameterStyle = new PictureCropParameterStyle(
                ContextCompat.getColor(mContext, R.color.orange),
                ContextCompat.getColor(mContext, R.color.orange),
                ContextCompat.getColor(mContext, R.color.orange),
                ContextCompat.getColor(mContext, R.color.white),
                false);
        return mCropParameterStyle;
    }

    /**
     * 创建新文件,若文件存在则返回null.若新文件所在文件夹不存在则自动创建
     *
     * @param newDirPath  必填参数
     * @param newFileName 必填参数
     * @return
     */
    public static File newFile(String newDirPath, String newFileName) {
        Logs.loge("newFile","newDirPath="+newDirPath+" fileName="+newFileName);
        // Returns null for a null or empty directory or file name, for a file that already exists,
        // and on any exception.
        if (newDirPath == null || newDirPath.length() == 0 || newFileName == null
                || newFileName.length() == 0) {
            return null;
        }
        try {
            File dirFile = new File(newDirPath);
            if (!dirFile.exists()) {
                // The mkdirs result is not checked. If it fails, createNewFile throws and the
                // catch returns null.
                dirFile.mkdirs();
            }
            StringBuilder sbFile=new StringBuilder(newDirPath);
            // Adds a separator only when one is missing, so ("/a/b", "c.pdf") and ("/a/b/",
            // "c.pdf") both give "/a/b/c.pdf".
            if (!newDirPath.endsWith("/")){
                sbFile.append("/");
            }
            sbFile.append(newFileName);
            File newFile = new File(sbFile.toString());
            Logs.loge("newFile","newFile.exists()="+newFile.exists()+" sbFile="+sbFile);
            if (!newFile.exists()) {
                newFile.createNewFile();
            } else {
                // Returning null for an existing file is how copyFile knows to skip copying over
                // an existing target.
                newFile = null;
            }
            return newFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 复制文件
     *
     * @param oldFilePath    必填参数
     * @param newFileDirPath 必填参数
     */
    public static void copyFile(String oldFilePath, String newFileDirPath,int level) {
        Logs.loge("copyFile","oldFilePath="+oldFilePath+" newFileDirPath="+newFileDirPath);
        // level is the directory depth passed from copyUCGDir. It only changes how the
        // download-task lookup path is built after the copy.
        if (oldFilePath == null || oldFilePath.length() == 0) {
            return;
        }
        int byteread = 0;
        File oldFile = null;
        File newFile = null;
        try {
            oldFile = new File(oldFilePath);
            if (oldFile.exists()) {
                // The copy keeps the source file's name inside newFileDirPath.
                newFile = newFile(newFileDirPath, oldFile.getName());
                if (newFile != null) {//新文件不存在,则进行文件的复制
                    InputStream inStream = new FileInputStream(oldFile);
                    FileOutputStream fs = new FileOutputStream(newFile);
                    byte[] buffer = new byte[4096];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    fs.flush();
                    inStream.close();
                    fs.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The task record is updated only after a fresh, non-empty copy of the same length as
            // the source. A skipped copy, where newFile is null, or a partial copy leaves the
            // records as they were.
            if (oldFile != null && oldFile.exists() && oldFile.length() > 0 && newFile != null
                    && newFile.exists() && newFile.length() > 0 && oldFile.length() == newFile.length()) {//文件已下载完成
                try {
                    if (oldFilePath.endsWith(".temp")) {
                        // Strips a ".temp" suffix so the lookup uses the path the download task
                        // was registered under, for example "/s/a.pdf.temp" becomes "/s/a.pdf".
                        oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf(".temp"));
                        Logs.loge("copyFile", "new oldFilePath==" + oldFilePath);
                    }
                    //如果是多级目录层级,则修改oldFile
                    if (level>1){
                       // At depth above 1 the lookup path is rebuilt from oldFile's parent and
                       // name, joined with "//", and replaces the value set above.
                       oldFilePath=oldFile.getParent()+"//"+oldFile.getName();
                        Logs.loge("copyFile", "new oldFilePath==" + oldFilePath +" level="+level);
                    }

                    List<TasksManagerModel> list = TasksManager.getImpl().getTaskByPath(oldFilePath);
                    Logs.loge("copyFile", "list=" + (list != null ? list.size() : "-1"));
                    if (list != null && list.size() > 0) {
                        String newFilePath="";
                        if (newFile.getName().endsWith(".temp")) {
                            newFilePath = newFile.getAbsolutePath().substring(0, newFile.getAbsolutePath().lastIndexOf(".temp"));
                            Logs.loge("copyFile", "newFilePath=" + newFilePath);
                        } else {
                            newFilePath = newFile.getAbsolutePath();
                            Logs.loge("copyFile", "newFilePath=" + newFilePath);
                        }
                        // Both ids come from the first matching task's URL combined with a path.
                        // Because the id depends on the path, the copied file gets a new id. The
                        // new id, new path and old-path id are passed to
                        // TasksManager.updateTaskById.
                        int taskId = FileDownloadUtils.generateId(list.get(0).getUrl(), newFilePath);
                        int pathAsIdTaskId = FileDownloadUtils.generateId(list.get(0).getUrl(), oldFilePath);
                        TasksManager.getImpl().updateTaskById(taskId, newFilePath, pathAsIdTaskId);
                    }
                } catch (Exception e) {
                    // 更新下载记录失败时忽略
                }
            }
        }
    }

    /**
     * copy 带有数据库下载记录的目录
     *
     * @param dirPath
     * @param newDirPath
     */
    public static void copyUCGDir(String dirPath, String newDirPath,int level) {
        Logs.loge("copyUCGDir","dirPath="+dirPath+" newDirPath="+newDirPath);
        if (dirPath == null || dirPath.length() == 0 || newDirPath == null
                || newDirPath.length() == 0) {
            return;
        }
        try {
            File oldDirFile = new File(dirPath);
            // A missing or non-directory path gives a null listFiles, which the next check skips.
            if (oldDirFile.exists() || oldDirFile.isDirectory()) {
                File[] files = oldDirFile.listFiles();
                if (files != null && files.length != 0) {
                    // The target directory is created only when the source has entries, so empty
                    // source directories are not recreated.
                    new File(newDirPath).mkdirs();
                    for (File f : files) {
                        if (f.isDirectory()) {
                            // Subdirectories recurse with level + 1, while files are copied at the
                            // current level. For copyUCGDir("/s", "/d", 1), the file "/s/x/y.pdf"
                            // ends up at "/d/x" with level 2.
                            copyUCGDir(f.getPath(), newDirPath + "/" + f.getName(),level+1);
                        } else {
                            copyFile(f.getPath(), newDirPath,level);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
