/*
 * Cordova plugin that lets page script block or allow screenshots, hash a local file, read the
 * Android ID and app version name, clear the app cache directory, exit the process, open a
 * download page and save a base64 image to the gallery. execute dispatches on the action string.
 * Every call first stores its arguments and callback in fields, which onRequestPermissionResult
 * reads to resume an image save once the storage permission prompt closes. initialize and onStart
 * set the WebView text zoom, the dark-mode setting and the status bar style, and hand the activity
 * to AndroidBug5497Workaround.
 */
package com.renvoza.app;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.renvoza.utils.CryptoUtils;
import com.renvoza.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPlugin extends CordovaPlugin {
 private static final String TAG = "AppPlugin";
 /**
  * Arguments and callback of the most recent execute call, whatever its action. The permission
  * callback replays an image save from these, so a later call made before the prompt closes
  * replaces them.
  */
 private CallbackContext currentCallbackContext;
 private JSONArray currentData;
 /**
  * Request code that ties the storage permission prompt to onRequestPermissionResult.
  */
 private static final int PERMISSION_EXTERNAL_STORAGE = 1001;

 @Override
 public void initialize(CordovaInterface cordova, CordovaWebView webView) {
  super.initialize(cordova, webView);
  // The cast assumes the system WebView engine; any other engine's view would throw
  // ClassCastException here. A text zoom of 100 keeps page text at its CSS size whatever font
  // scale the device uses.
  SystemWebView systemWebView = (SystemWebView) this.webView.getView();
  final WebSettings settings = systemWebView.getSettings();
  settings.setTextZoom(100);
 }

 @Override
 public void onStart() {
  super.onStart();
  // Force dark exists from Android 10 (Q); turning it off stops the system from recoloring the web
  // content.
  cordova.getActivity().runOnUiThread(() -> {
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
    cordova.getActivity().getWindow().getDecorView().setForceDarkAllowed(false);
   }
  });
  // Lays the page under a transparent status bar while the navigation bar stays opaque.
  Window window = cordova.getActivity().getWindow();
  window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
  // 透明状态栏
  window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//添加Flag把状态栏设为可绘制模式

  /** set status bar share webview*/
  window.setStatusBarColor(Color.TRANSPARENT);
  // 取消透明导航栏
  window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

  AndroidBug5497Workaround.assistActivity(cordova.getActivity());
 }

 /**
  * Executes the request.
  *
  * This method is called from the WebView thread. To do a non-trivial amount of
  * work, use: cordova.getThreadPool().execute(runnable);
  *
  * To run on the UI thread, use:
  * cordova.getActivity().runOnUiThread(runnable);
  *
  * @param action          The action to execute.
  * @param data            The exec() arguments.
  * @param callbackContext The callback context used when calling back into
  *                        JavaScript.
  * @return Whether the action was valid.
  */
 @Override
 public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) {
  LOG.d(TAG, "exec : action = " + action + ", callbackId = " + (callbackContext != null ? callbackContext.getCallbackId() : "null"));
  currentData = data;
  currentCallbackContext = callbackContext;

  // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view. Setting
  // it here and clearing it below are window changes, so both run on the UI thread.
  if ("disableScreen".equals(action)) {
   cordova.getActivity().runOnUiThread(new Runnable() {
    @Override
    public void run() {
     cordova.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
     callbackContext.success();
    }
   });
   return true;
  } else if ("enableScreen".equals(action)) {
   cordova.getActivity().runOnUiThread(new Runnable() {
    @Override
    public void run() {
     cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
     callbackContext.success();
    }
   });
   return true;
  }else if ("getFileMD5".equals(action)) {
   // Expects data[0] to be an object with a filePath string. Success returns
   // JsonUtils.getResult(0) plus an md5 field. Any failure, such as a missing key or an unreadable
   // file, returns getResult(100) with the exception message. The hashing itself runs on the UI
   // thread.
   cordova.getActivity().runOnUiThread(new Runnable() {
    @Override
    public void run() {
     try {
      JSONObject head = data.getJSONObject(0);
      String filePath = head.getString("filePath");
      String md5 = getFileMD5String(filePath);
      JSONObject ret = JsonUtils.getResult(0);
      ret.put("md5", md5);
      callbackContext.success(ret);
     } catch (Exception e) {
      Log.e(TAG, "", e);
      JSONObject ret = JsonUtils.getResult(100);
      JsonUtils.put(ret, "msg", e.getMessage());
      callbackContext.error(ret);
     }
    }
   });

   return true;
  }else if ("getDeviceId".equals(action)){
   callbackContext.success(getDeviceId());
   return true;
  }
  else if ("exitApp".equals(action)){
    // Ends the process at once, so this action never answers its callback.
    System.exit(0);
  }
  else if("getAppVersion".equals(action)){
   try {
    PackageInfo info = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0);
    // A NameNotFoundException is answered with an empty error string.
    callbackContext.success(info.versionName);
   } catch (PackageManager.NameNotFoundException e) {

    callbackContext.error("");
    e.printStackTrace();
   }
  }
  else if ("clearBrowserCache".equals(action)){
   // Success is sent whatever deleteFilesByDirectory reports.
   this.clearCache();
   callbackContext.success();
  }
  else if ("updateAppVersion".equals(action)){
   // 打开系统浏览器跳转版本下载地址
   Intent intent = new Intent();
   intent.setAction("android.intent.action.VIEW");
   //这里写跳转的最新版本的下载路径
   Uri downloadUri = Uri.parse("https://app.example/download/index.html");
   intent.setData(downloadUri);
   // Opens the fixed download page with whichever app handles VIEW for that URL; no callback is
   // sent.
   cordova.getActivity().startActivity(intent);
  }else if("saveImageByBase64".equals(action)){
   // Only WRITE_EXTERNAL_STORAGE is checked, but both permissions are requested. Without it the
   // save waits for onRequestPermissionResult, which replays it from currentData and
   // currentCallbackContext. Below Android 6 (M) permissions are granted at install, so the save
   // runs directly.
   String[] PERMISSIONS_STORAGE = {
           Manifest.permission.READ_EXTERNAL_STORAGE,
           Manifest.permission.WRITE_EXTERNAL_STORAGE};
   //判断运行版本
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
    //检查是否获取该权限
    if (!PermissionHelper.hasPermission(this, PERMISSIONS_STORAGE[1])){
     //如果没有就申请
     PermissionHelper.requestPermissions(this,PERMISSION_EXTERNAL_STORAGE,PERMISSIONS_STORAGE);
    }else{
     saveBase64(data,callbackContext);
    }
   }else{
    saveBase64(data,callbackContext);
   }
  } else {
   // Returning false makes Cordova report an invalid action to the page.
   return false;
  }
  // Actions that fall through to here return true even when they sent no callback.
  return true;
 }


 private String getDeviceId() {
  String androidID = Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
  return androidID;
 }

 private String getFileMD5String(String path) throws Exception {
  if (path != null && path.startsWith("file://")) {
   path = path.substring("file://".length());
  }
  FileInputStream fis = null;
  try {
   fis = new FileInputStream(path);
   return CryptoUtils.md5(fis);
  } finally {
   if (fis != null) {
    try {
     fis.close();
    } catch (IOException e) {
     throw e;
    }
   }
  }
 }

 public void clearCache(){
  // Targets the app's cache directory under /data/data/<package>/cache and deletes it recursively,
  // the directory itself included; the boolean result is dropped.
  File file = new File("/data/data/" + cordova.getContext().getPackageName() + "/cache");
  deleteFilesByDirectory(file);
 }

 @Override
 public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
  super.onRequestPermissionResult(requestCode, permissions, grantResults);
  // Any denied entry fails the stored callback and stops. If no entry is denied, including when
  // the result array is empty, the storage request is replayed with the data saved by the last
  // execute call.
  for(int r:grantResults)
   if(r == PackageManager.PERMISSION_DENIED){
    this.currentCallbackContext.error("权限已拒绝");
    return;
   }
  if(requestCode == PERMISSION_EXTERNAL_STORAGE && this.currentCallbackContext!= null && this.currentData!= null){
   // saveBase64 reports success or error to the callback itself
   saveBase64(this.currentData,this.currentCallbackContext);
  }

 }

 /**
  * Depth first: a directory's children are deleted before the directory, and the first failing
  * child stops the walk and returns false. A plain file skips the loop and is deleted directly;
  * the result is that of the final delete.
  */
 private boolean deleteFilesByDirectory(File directory){
  if (directory != null && directory.isDirectory()) {
   String[] children = directory.list();
   for(int i = 0;i<children.length;i++) {
    boolean success = deleteFilesByDirectory(new File(directory,children[i]));
    if(!success){
     return false;
    }
   }
  }
  return directory.delete();
 }

 /***
  * 保存base64到手机
  * @param data json数组
  * @param callbackContext 回调
  */
 private void saveBase64(JSONArray data,CallbackContext callbackContext){
  try {
   // data[0] is the image as base64, optionally with a data-URL prefix; an empty string is
   // answered with an empty error.
   String base64Str = data.getString(0);
   if (TextUtils.isEmpty(base64Str)){
    callbackContext.error("");
    return;
   }

   // Keeps the text after the first comma, so data:image/png;base64,AAAA becomes AAAA. With more
   // than one comma, only the part between the first and second comma is kept.
   if (base64Str.contains(",")){
    base64Str = base64Str.split(",")[1];
   }

   byte[] buff = Base64.decode(base64Str, Base64.DEFAULT);

   for(int i = 0; i < buff.length; ++i) {
    if(buff[i] < 0) {
     buff[i] += 256;
    }
   }

   // From Android 10 (Q) the file is added through MediaStore into DCIM. The callback succeeds
   // only if both the insert and the output stream succeed.
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
    ContentResolver resolver = cordova.getContext().getContentResolver();
    // The name is CTIMG followed by the current epoch milliseconds, always .jpg with type
    // image/jpeg, whatever format the decoded bytes are in.
    String fileName = "CTIMG"+System.currentTimeMillis() + ".jpg";
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    if (uri != null){
     OutputStream outputStream = resolver.openOutputStream(uri);
     if (outputStream != null){
      outputStream.write(buff);
      outputStream.flush();
      outputStream.close();
      callbackContext.success();
     }
    }
   }else{
    // Before Q the bytes are written straight into the public DCIM directory, which is created
    // first if missing.
    String fileName = "CTIMG" + System.currentTimeMillis() + ".jpg";
    String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    File appDir = new File(storePath);
    if (!appDir.exists()) {
     appDir.mkdirs();
    }

    OutputStream out = new FileOutputStream(storePath + "/" + fileName);  //图片保存路径
    out.write(buff);
    out.flush();
    out.close();
    callbackContext.success();
   }

  }catch (Exception e){
   // Any failure, such as bad base64, a missing argument or an I/O error, is answered with an
   // empty error string.
   e.printStackTrace();
   callbackContext.error("");
  }
 }
}
