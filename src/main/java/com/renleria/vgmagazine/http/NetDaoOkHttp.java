/*
 * Sends form POST requests through one shared OkHttp client and reports each result asynchronously
 * to an Android Handler as a Message. getData and postAvatarData take the query string out of a
 * URL, sort its parameters by key, append an MD5 "sign" entry, AES-encrypt the whole string and
 * send it as a single "vgtime" field; postAvatarData also attaches a file. post adds device fields
 * and an optional access token, signs the sorted map with AES, and calls refreshToken on response
 * code 10001; refreshToken stores new tokens and re-runs post. post_V3 signs a "key==value&&"
 * string with chained digests. Callbacks send the caller's what on success and 0 on most failures.
 */
package com.renleria.vgmagazine.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.RefreshTokenBean;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.AndroidUtil;
import com.renleria.vgmagazine.utils.Encrypt;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.MD5Util;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Has only static members, so it holds no per-instance state; all four request methods enqueue on
 * the single client below and share its timeouts and retry setting.
 */
public class NetDaoOkHttp {
    /**
     * Connect, write and read each time out after 20 seconds. retryOnConnectionFailure lets OkHttp
     * retry some connection failures itself before onFailure is reached.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).build();

    /**
     * path is a full URL with its query string. Only the part before '?' is requested; the
     * parameters travel encrypted in the body. The method returns at once, and the result reaches
     * handler later from OkHttp's callback thread.
     */
    public static void getData(String path, final Handler handler, final int what) {
        Logs.logw("Url", path);
        String url = path;

        //获取用户传递的参数
        String value = "";// 拼接后的字符串
        String valPath = "";
        String paramsStr = "";
        // Keys are ordered by String.compareTo, which is case-sensitive (uppercase sorts before
        // lowercase). This order fixes the string that is signed, so the server must sort the same
        // way.
        Map<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String paramKey1, String paramKey2) {
                return paramKey1.compareTo(paramKey2);
            }
        });
        // A '?' that is the last character counts as no query. For "h/a?" the whole "h/a?" is used
        // as the URL. For "h/a?b=1&c=2", valPath is "h/a" and paramsStr is "b=1&c=2".
        if (url.contains("?") && url.indexOf("?") != (url.length() - 1)) {
            valPath = url.substring(0, url.indexOf("?"));

            paramsStr = url.substring(url.indexOf("?") + 1);
        } else {
            valPath = url;
        }
        try {
            // An empty paramsStr splits into one empty item that has no '=', so the map stays
            // empty. Items without '=' are dropped. Only the first '=' splits, so "a=b=c" gives
            // key "a" and value "b=c". Values are not URL-decoded.
            String[] val2split = paramsStr.split("&");
            String[] keyParams = null;
            for (int i = 0; i < val2split.length; i++) {
                String paramsItemStr = val2split[i];
                keyParams = new String[2];
                if (paramsItemStr.contains("=")) {
                    // "key=" keeps the key with an empty value rather than dropping it.
                    if (paramsItemStr.indexOf("=") == (paramsItemStr.length() - 1)) {
                        keyParams[0] = paramsItemStr.substring(0, paramsItemStr.indexOf("="));
                        keyParams[1] = "";
                    } else {
                        keyParams[0] = paramsItemStr.substring(0, paramsItemStr.indexOf("="));
                        // Values for these keys are AES-encrypted one by one before signing, so
                        // the signed string holds their ciphertext. All other values go in as
                        // plain text.
                        if (keyParams[0].equals("userId") || keyParams[0].equals("pass")
                                || keyParams[0].equals("plainPassword") || keyParams[0].equals("confirmPass")
                                || keyParams[0].equals("newPass")
                                || keyParams[0].equals("oldPass")) {//注册、修改密码、修改手机时的密码加密，一般情况不加密
                            keyParams[1] = AESOperator.getInstance().encrypt(
                                    paramsItemStr.substring(paramsItemStr.indexOf("=") + 1, paramsItemStr.length()));
                        } else {
                            keyParams[1] = paramsItemStr.substring(paramsItemStr.indexOf("=") + 1, paramsItemStr.length());
                        }
                    }

                    // If a key repeats in the query, the last occurrence replaces earlier ones.
                    paramsMap.put(keyParams[0], keyParams[1]);
                }
            }
            Set<String> paramsKey = paramsMap.keySet();
            StringBuffer sb = new StringBuffer();
            int count = 0;
            // Joins entries in key order as "k=v" separated by '&'. count tracks the position so
            // the last entry gets no trailing '&'. For {b=2, a=1} the result is "a=1&b=2".
            for (String key : paramsKey) {
                if (count == paramsKey.size() - 1) {
                    sb.append(key + "=" + paramsMap.get(key));
                } else {
                    sb.append(key + "=" + paramsMap.get(key) + "&");
                }
                count++;
            }
            Logs.loge("NetDaoOkHttp", "排序后的sb：" + sb.toString() + " length=" + sb.length());
            Logs.loge("NetDaoOkHttp", "加密后的sb：" + MD5Util.encryptMd5(sb.toString()));
            // The MD5 is taken before the sign is appended, so it covers only the joined
            // parameters. "a=1&b=2" becomes "a=1&b=2&sign=" plus MD5("a=1&b=2"). With no
            // parameters the string is just the sign entry, without a leading '&'.
            if (sb.length() == 0) {
                sb.append("sign=" + MD5Util.encryptMd5(sb.toString()));
            } else {
                sb.append("&sign=" + MD5Util.encryptMd5(sb.toString()));
            }
            Logs.loge("NetDaoOkHttp", "一层加密后的sb：" + sb.toString());
            // The entire string, sign included, is AES-encrypted as one unit. The server has to
            // decrypt it before it can check the sign.
            value = AESOperator.getInstance().encrypt(sb.toString());
            Logs.loge("NetDaoOkHttp", "排序后的value:" + value);

            Logs.loge("NetDaoOkHttp", "Url:" + valPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FormBody URL-encodes the encrypted text, so characters such as '+' or '=' in it arrive
        // intact.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("vgtime", value);

		/*add(key,value)add(key,value)add(key,value)add(String key,
		String value)为你要传递的参数，切记参数不能为null，否则会出现异常，value是字符串类型*/

        RequestBody body = builder.build();
        //post请求
        Request request = new Request.Builder()
                .url(valPath)
                .post(body)
                .build();
        //开启异步请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            //此方法是在子线程中进行的回调，要进行ui操作，要在主线程中进行
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure whose message is exactly "Canceled" (OkHttp's text for a cancelled
                // call) sends nothing, so a cancelled request stays silent. Any other failure
                // sends what=0 with no obj.
                if (e.getMessage() == null || !e.getMessage().equals("Canceled")) {
                    Message message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }

            //此方法是在子线程中进行的回调，要进行ui操作，要在主线程中进行
            @Override
            public void onResponse(Call call, Response response) {
                // No HTTP status is checked: any response whose body reads as text goes to the
                // caller's what. If reading the body throws, what=0 is sent with obj left null.
                Message message = Message.obtain();
                try {
                    message.obj = response.body().string();
                    message.what = what;
                    handler.sendMessage(message);
                } catch (Exception e1) {
                    message.what = 0;
                    handler.sendMessage(message);
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Every uploaded file is labelled with this type, whatever its actual format.
     */
    private static final String IMG_TYPE = "image/png";

    /**
     * Builds the "vgtime" value exactly as getData does, then sends it in a multipart form next to
     * the file. Results reach handler in the same way as in getData.
     */
    public static void postAvatarData(String path, File file, Handler handler, final int what) {
        Logs.logw("Url", path);
        String url = path;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        //获取用户传递的参数
        String value = "";// 拼接后的字符串
        String valPath = "";
        String paramsStr = "";
        Map<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String paramKey1, String paramKey2) {
                return paramKey1.compareTo(paramKey2);
            }
        });
        if (url.contains("?") && url.indexOf("?") != (url.length() - 1)) {
            valPath = url.substring(0, url.indexOf("?"));

            paramsStr = url.substring(url.indexOf("?") + 1);
        } else {
            valPath = url;
        }
        try {
            String[] val2split = paramsStr.split("&");
            String[] keyParams = null;
            for (int i = 0; i < val2split.length; i++) {
                String paramsItemStr = val2split[i];
                keyParams = new String[2];
                if (paramsItemStr.contains("=")) {
                    if (paramsItemStr.indexOf("=") == (paramsItemStr.length() - 1)) {
                        keyParams[0] = paramsItemStr.substring(0, paramsItemStr.indexOf("="));
                        keyParams[1] = "";
                    } else {
                        keyParams[0] = paramsItemStr.substring(0, paramsItemStr.indexOf("="));
                        if (keyParams[0].equals("userId") || keyParams[0].equals("pass")
                                || keyParams[0].equals("plainPassword") || keyParams[0].equals("confirmPass")
                                || keyParams[0].equals("newPass")
                                || keyParams[0].equals("oldPass")) {//注册、修改密码、修改手机时的密码加密，一般情况不加密
                            keyParams[1] = AESOperator.getInstance().encrypt(
                                    paramsItemStr.substring(paramsItemStr.indexOf("=") + 1, paramsItemStr.length()));
                        } else {
                            keyParams[1] = paramsItemStr.substring(paramsItemStr.indexOf("=") + 1, paramsItemStr.length());
                        }
                    }

                    paramsMap.put(keyParams[0], keyParams[1]);
                }
            }
            Set<String> paramsKey = paramsMap.keySet();
            StringBuffer sb = new StringBuffer();
            int count = 0;
            for (String key : paramsKey) {
                if (count == paramsKey.size() - 1) {
                    sb.append(key + "=" + paramsMap.get(key));
                } else {
                    sb.append(key + "=" + paramsMap.get(key) + "&");
                }
                count++;
            }

            // Same sign rule as getData: MD5 of the joined parameters, with no '&' when there are
            // none.
            if (sb.length() == 0) {
                sb.append("sign=" + MD5Util.encryptMd5(sb.toString()));
            } else {
                sb.append("&sign=" + MD5Util.encryptMd5(sb.toString()));
            }
            value = AESOperator.getInstance().encrypt(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting value here means a failure part-way through sends an empty "vgtime" field,
            // never a partial one.
            value = "";
        }
        // OkHttp reads the file while it writes the request on its own thread, so the file must
        // still exist after this method returns.
        RequestBody imgBody = RequestBody.create(MediaType.parse(IMG_TYPE), file);
        // The file part comes first under the field name "pic", with the file's own name as its
        // filename. The encrypted parameters follow as "vgtime".
        builder.addFormDataPart("pic", file.getName(), imgBody);
        builder.addFormDataPart("vgtime", value);
		/*add(key,value)add(key,value)add(key,value)add(String key,
		String value)为你要传递的参数，切记参数不能为null，否则会出现异常，value是字符串类型*/
        //post请求
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder()
                .url(valPath)
                .post(multipartBody)
                .build();
        //开启异步请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // As in getData, a cancelled call produces no message.
                if (e.getMessage() == null || !e.getMessage().equals("Canceled")) {
                    Message message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }

            //此方法是在子线程中进行的回调，要进行ui操作，要在主线程中进行
            @Override
            public void onResponse(Call call, Response response) {
                Message message = Message.obtain();
                try {
                    // new String(bytes) decodes with the platform default charset, while getData's
                    // string() uses the charset from the response headers.
                    message.obj = new String(response.body().bytes());
                    message.what = what;
                    handler.sendMessage(message);
                } catch (Exception e1) {
                    message.what = 0;
                    handler.sendMessage(message);
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * post请求：参数签名加密后发送，响应可选解密后回调
     *
     * @param path
     * @param paramsMap
     * @param handler
     * @param what
     * @param needToken
     * @param isEncryptResp
     */
    public static void post(final String path, final Map<String, String> paramsMap, final Handler handler, final int what, final boolean needToken, final boolean isEncryptResp) {
        // Adds fields to the caller's paramsMap in place. Retries and the refresh path pass the
        // same map back in, so later calls overwrite these keys rather than duplicating them.
        Logs.loge("post", "Url=" + path);
        // The access token is stored AES-encrypted and decrypted here for each request. With
        // needToken false, or no stored token, no "token" field is added.
        if (needToken && !StringUtils.isEmpty(BaseApplication.get("KEY_ACCESS", ""))) {
            paramsMap.put("token", AESOperator.getInstance().decrypt(BaseApplication.get("KEY_ACCESS", "")));
        }
        paramsMap.put("__device_id", TDevice.getIMEI());
        paramsMap.put("__device_type", AndroidUtil.getMobileType());
        paramsMap.put("__network", TDevice.getNetState());
        paramsMap.put("__os_version", String.valueOf(AndroidUtil.getAndroidSDKVersion()));
        paramsMap.put("__platform", "Android");
        paramsMap.put("__version", TDevice.getVersionName());

        // Copies into a key-sorted map so the signing input and the form field order follow key
        // order.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String paramKey1, String paramKey2) {
                return paramKey1.compareTo(paramKey2);
            }
        });
        map.putAll(paramsMap);
        try {
            // The signing input is TreeMap.toString(), e.g. "{__platform=Android, token=x}", with
            // ", " separators and values not escaped. Any CR or LF in the encrypted output is
            // stripped before it is sent. If encryption throws, the request goes out without a
            // "sign" field.
            String signSource = map.toString();
            map.put("sign", AESOperator.getInstance().encrypt(signSource).replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        FormBody.Builder builder = new FormBody.Builder();
        Set<String> paramsKey = map.keySet();
        // Null values are left out of the form, but they were already part of the signing input,
        // where toString writes them as "null".
        for (String key : paramsKey) {
            if (map.get(key) != null) {
                builder.add(key, map.get(key));
            }
        }
		/*add(key,value)add(key,value)add(key,value)add(String key,
		String value)为你要传递的参数，切记参数不能为null，否则会出现异常，value是字符串类型*/
        RequestBody body = builder.build();
        //post请求
        Request request = new Request.Builder()
                .url(path)
                .post(body)
                .tag(needToken ? AESOperator.getInstance().decrypt(BaseApplication.get("KEY_ACCESS", "")) : null)
                .build();
        // The request tag holds the token as it was when the request was sent. onResponse compares
        // it with the current stored token to find requests that were sent with a token that has
        // since changed.
        Callback callback = new Callback() {
            //此方法是在子线程中进行的回调，要进行ui操作，要在主线程中进行
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike getData, there is no cancel check: a cancelled call also sends what=0.
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessage(message);

            }

            //此方法是在子线程中进行的回调，要进行ui操作，要在主线程中进行
            @Override
            public void onResponse(Call call, Response response) {
                Message message = Message.obtain();
                try {
                    String respondStr;
                    // With isEncryptResp, the raw body is AES-decrypted before use; otherwise the
                    // body is used as it came.
                    if (isEncryptResp)
                        respondStr = AESOperator.getInstance().decrypt(new String(response.body().bytes()));
                    else
                        respondStr = response.body().string();
                    Logs.loge("onResponse", "onSuccess respondStr=" + respondStr + " path=" + path);

                    BaseBean baseBean = com.alibaba.fastjson.JSON.parseObject(respondStr, BaseBean.class);
                    // On a token mismatch the whole request is re-sent through post, which reads
                    // the current token and overwrites "token" in paramsMap. Only a matching token
                    // goes on to the code checks.
                    if (needToken) {
                        //判断请求的返回是否与本次请求时的一致，user与call.request().tag().toString()
                        if (call.request().tag() != null && call.request().tag().equals(AESOperator.getInstance().decrypt(BaseApplication.get("KEY_ACCESS", "")))) {
                            // Codes 1000101, 1000102 and 1000103 replace the caller's what as
                            // message.what, with the response text as obj, so the handler must
                            // handle these values on their own.
                            if (baseBean.getCode() == 1000101) {
                                message.what = 1000101;
                                message.obj = respondStr;
                                handler.sendMessage(message);
                            } else if (baseBean.getCode() == 1000102) {
                                message.what = 1000102;
                                message.obj = respondStr;
                                handler.sendMessage(message);
                            } else if (baseBean.getCode() == 1000103) {
                                message.what = 1000103;
                                message.obj = respondStr;
                                handler.sendMessage(message);
                            } else if (baseBean.getCode() == 10001) {//accessToken过期
                                // Nothing goes to the handler yet. refreshToken later either
                                // re-runs this request or sends its own message. Every 10001
                                // response starts another refresh.
                                refreshToken(path, paramsMap, handler, what, isEncryptResp);
                            } else if (TextUtils.isEmpty(respondStr)) {
                                message.what = 0;
                                handler.sendMessage(message);
                            } else {
                                message.what = what;
                                message.obj = respondStr;
                                handler.sendMessage(message);
                            }
                        } else {
                            post(path, paramsMap, handler, what, needToken, isEncryptResp);
                        }
                    } else {
                        // Without a token, empty text gives what=0. Any other text, whatever its
                        // code, goes to the caller's what.
                        if (TextUtils.isEmpty(respondStr)) {
                            message.what = 0;
                        } else {
                            message.what = what;
                            message.obj = respondStr;
                        }
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A failure to decrypt, read or parse the response, or a null parse result on
                    // the token path, ends here with what=0.
                    message.what = 0;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        };
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 刷新accessToken，成功后保存新Token并重发原请求
     */
    private static void refreshToken(final String path, final Map<String, String> paramsMap, final Handler handler, final int what, final boolean isEncryptResp) {
        // The form carries the stored refresh token (decrypted), the user id (AES-encrypted), the
        // device id and the version name. It is signed the same way as post. On success the new
        // tokens are saved and post re-runs the original request with needToken true.
        Logs.loge("refreshToken", "Url=" + path);
        //重新获取Token，不一定用Token
        Map<String, String> map = new TreeMap<>();
        map.put("refreshToken", AESOperator.getInstance().decrypt(BaseApplication.get("KEY_REFRESH", "")));
        map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(BaseApplication.getInstance().getUser_2().getId())));
        map.put("__device_id", TDevice.getIMEI());
        map.put("__version", TDevice.getVersionName());
        String signSource = "";
        Map<String, String> paramsAll = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String paramKey1, String paramKey2) {
                return paramKey1.compareTo(paramKey2);
            }
        });

        // The source map already sorts by natural order; paramsAll sorts the same way, so the
        // signing input is identical either way.
        paramsAll.putAll(map);
        try {
            signSource = paramsAll.toString();
            // Same signing rule as post: AES of the map's toString with line breaks removed.
            paramsAll.put("sign", AESOperator.getInstance().encrypt(signSource).replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> paramsKey = paramsAll.keySet();
        for (String key : paramsKey) {
            if (paramsAll.get(key) != null) {
                builder.add(key, paramsAll.get(key));
            }
        }

        // Sent to the fixed refresh endpoint, not to path, and without a request tag.
        RequestBody refresh_Body = builder.build();
        //post请求
        Request refresh_Request = new Request.Builder()
                .url(API.REFRESH_TOKEN)
                .post(refresh_Body)
                .build();
        Callback refresh_Callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure during refresh ends the original request with what=0; it is
                // not retried.
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Message message = Message.obtain();
                try {
                    String respondStr = response.body().string();
                    BaseBean refresh_baseBean = com.alibaba.fastjson.JSON.parseObject(respondStr, BaseBean.class);
                    // Status 0 means success here. The data field is converted back to text and
                    // parsed again as RefreshTokenBean.
                    if (refresh_baseBean.getStatus() == 0) {
                        RefreshTokenBean data = com.alibaba.fastjson.JSON.parseObject(refresh_baseBean.getData().toString(), RefreshTokenBean.class);
                        // Both tokens are saved AES-encrypted, the form that post and refreshToken
                        // decrypt when they read them.
                        BaseApplication.set("KEY_ACCESS", AESOperator.getInstance().encrypt(data.getAccessToken()));
                        BaseApplication.set("KEY_REFRESH", AESOperator.getInstance().encrypt(data.getRefreshToken()));
                        // paramsMap still holds the old token, but post overwrites "token" with
                        // the newly stored one before signing.
                        post(path, paramsMap, handler, what, true, isEncryptResp);
                    } else {
                        // On a failed refresh, the three pass-through codes are forwarded as in
                        // post. Any other failure reaches the caller's what with the raw response,
                        // so the caller has to inspect the body.
                        if (refresh_baseBean.getCode() == 1000101) {
                            message.what = 1000101;
                            message.obj = respondStr;
                            handler.sendMessage(message);
                        } else if (refresh_baseBean.getCode() == 1000102) {
                            message.what = 1000102;
                            message.obj = respondStr;
                            handler.sendMessage(message);
                        } else if (refresh_baseBean.getCode() == 1000103) {
                            message.what = 1000103;
                            message.obj = respondStr;
                            handler.sendMessage(message);
                        } else {
                            message.what = what;
                            message.obj = respondStr;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    message.what = 0;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        };
        okHttpClient.newCall(refresh_Request).enqueue(refresh_Callback);
    }

    /**
     * post请求，签名依次经 SHA-256、MD5、SHA1 处理
     *
     * @param path 请求路径
     * @param map  请求参数map
     */
    public static void post_V3(String path, Map<String, String> map, final Handler handler, final int what) {
        // No token is added and the response is never decrypted. Device fields are written into
        // the caller's map, as in post.
        Logs.logw("post_V3", "Url=" + path);
        map.put("__device_id", TDevice.getIMEI());
        map.put("__device_type", AndroidUtil.getMobileType());
        map.put("__network", TDevice.getNetState());
        map.put("__os_version", String.valueOf(AndroidUtil.getAndroidSDKVersion()));
        map.put("__platform", "Android");
        map.put("__version", TDevice.getVersionName());


        Map<String, String> paramsAll = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String paramKey1, String paramKey2) {
                return paramKey1.compareTo(paramKey2);
            }
        });
        paramsAll.putAll(map);

        // Sorted entries become "k==v&&", keeping the trailing "&&". For {b=2, a=1} the string is
        // "a==1&&b==2&&".
        StringBuilder sb = new StringBuilder();

        FormBody.Builder builder = new FormBody.Builder();
        Set<String> paramsKey = paramsAll.keySet();
        for (String key : paramsKey) {
            if (paramsAll.get(key) != null) {
                sb.append(key);//参数的key
                sb.append("==");
                sb.append(paramsAll.get(key));//参数的value
                sb.append("&&");

                // Form fields are added in the same sorted loop. "sign" is added after the loop,
                // so it is not part of its own input.
                builder.add(key, paramsAll.get(key));
            }
        }
        try {
            // The string is URL-encoded as UTF-8, then digested three times; each digest takes the
            // previous result as its input. UTF-8 is a charset every Java platform must support,
            // so the catch below is not reached in practice.
            String cryptStr = URLEncoder.encode(sb.toString(), "UTF-8");

            cryptStr = Encrypt.eccrypt(cryptStr, "SHA-256");
            cryptStr = Encrypt.eccrypt(cryptStr, "MD5");
            cryptStr = Encrypt.eccrypt(cryptStr, "SHA1");

            builder.add("sign", cryptStr);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		/*add(key,value)add(key,value)add(key,value)add(String key,
		String value)为你要传递的参数，切记参数不能为null，否则会出现异常，value是字符串类型*/
        RequestBody body = builder.build();
        //post请求
        Request post_V3_request = new Request.Builder()
                .url(path)
                .post(body)
                .build();
        // In onResponse, every failure sets arg1 to the caller's what, so a handler that gets
        // what=0 can tell which request failed. onFailure does not set arg1.
        Callback post_V3_callback = new Callback() {
            //此方法是在子线程中进行的回调，要进行ui操作，要在主线程中进行
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessage(message);

            }

            //此方法是在子线程中进行的回调，要进行ui操作，要在主线程中进行
            @Override
            public void onResponse(Call call, Response response) {
                Message message = Message.obtain();
                try {
                    if (null == response || null == response.body()) {
                        message.arg1 = what;
                        message.what = 0;

                    } else {
                        String responseStr = response.body().string();
                        Logs.loge("responseStr", "path = " + path + " responseStr=" + responseStr);
                        // Success needs a non-empty body that is valid JSON and an HTTP 200. Valid
                        // JSON with another status still carries the text in obj, but with what=0.
                        if (!TextUtils.isEmpty(responseStr) && Utils.isJSONValid(responseStr)) {
                            if (200 == response.code()) {//http状态码为200
                                message.obj = responseStr;
                                message.what = what;
                            } else {
                                message.obj = responseStr;
                                message.arg1 = what;
                                message.what = 0;
                            }
                        } else {
                            message.arg1 = what;
                            message.what = 0;
                        }
                    }
                    // All branches above only fill in message, so exactly one message is sent per
                    // response unless sending itself throws.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.arg1 = what;
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        };
        okHttpClient.newCall(post_V3_request).enqueue(post_V3_callback);
    }
}
