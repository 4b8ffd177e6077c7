/*
 * Demo screen that drives the YtSDKKit face-liveness and OCR flows. On Android M and later it
 * first asks for external-storage read permission, and it builds the UI only once that is granted.
 * updateUI then loads native libraries, checks the license, and loads SDK settings from a file in
 * external storage or, failing that, from assets; it initialises the SDK and wires every button
 * through init. Each button patches the JSON config of one SDK work mode (app id, flags, action
 * sequence or OCR type) and starts that mode; result callbacks show dialogs through popTip. The
 * handlers share the isShowedActivity guard, the spinner indexes action1/action2 and the static
 * previousSelectImage.
 */
package com.tencent.youtu.innerdeepdemo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvoza.facedetection.R;
import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.sdkkit.YtSDKKit;
import com.tencent.youtu.sdkkit.ytselectimage.SelectPictureActivity;
import com.tencent.youtu.sdkkitframework.common.FileUtils;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * 上一次选中的图片
	 */
	public static Bitmap previousSelectImage = null;
	// 是否页面显示过
	private boolean isShowedActivity = false;
	// 是否需要请求日志
	private boolean needRequestLogFlag = false;
	// 是否需要PNG
	private boolean needPngFlag = false;

    private ToggleButton needRequestLogBtn;
    private ToggleButton needPngBtn;
	/**
	 * Both spinners share one adapter over the six action labels; their selected positions (0..5)
	 * are mirrored into action1 and action2 by the listeners set in updateUI.
	 */
	private Spinner actionSpinner1;
	private Spinner actionSpinner2;
	/**
	 * When checked, reveals the extra service buttons listed in showOtherService; when unchecked,
	 * hides them.
	 */
	private ToggleButton isPublicToggleBtn;
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Before API 23 the manifest grant is enough, so the UI is built at once; from API 23 on,
		// an ungranted read permission defers updateUI to onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
				// Request code 1122 must match the check in onRequestPermissionsResult, or the
				// result is ignored and the screen stays without a layout.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1122);
			} else {
				updateUI();
			}
		} else {
			updateUI();
		}
	}


	/**
	 * Finishes the activity when the storage read permission is denied or the request returns no
	 * results (for example when it is interrupted); only a grant of the first entry builds the UI.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1122) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					updateUI();
				} else {
					MainActivity.this.finish();
				}

			} else {
				MainActivity.this.finish();
			}
		}
	}

	/**
	 * Sets the layout and performs all SDK setup, so nothing on screen exists until this runs. The
	 * native libraries load first, before the version query, license check and config reads that
	 * follow. The order of the remaining steps is init (wire buttons), hiding the extra buttons,
	 * loading the settings JSON, initWithConfig, and finally prefilling the app id from the
	 * reflect-liveness config.
	 */
	private void updateUI() {
		setContentView(R.layout.activity_main);
		FileUtils.loadLibrary("YTCommonLiveness");
		FileUtils.loadLibrary("opencv_tinyworld");

		versionView = findViewById(R.id.version_tv);
		// The label joins the SDK kit version and the framework version with an underscore.
		versionView.setText("version:" + YtSDKKit.getInstance().getVersion() + "_" + YtSDKKitFramework.getInstance().version());

		// Spinner positions map to these labels in order, 0 through 5; the handlers in init send
		// position+1 to the SDK, so position 0 becomes code 1 and position 4 becomes code 5, while
		// the last entry (position 5) is treated as no second action.
		List<String> actionList = new ArrayList<String>();
		actionList.add("眨眼");
		actionList.add("张嘴");
		actionList.add("点头");
		actionList.add("摇头");
		actionList.add("静默");
		actionList.add("无");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, actionList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		actionSpinner1 = findViewById(R.id.action_spinner1);
		actionSpinner2 = findViewById(R.id.action_spinner2);
		actionSpinner1.setAdapter(adapter);
		actionSpinner2.setAdapter(adapter);
		actionSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {
						// Stores the raw spinner index 0..5; init's handlers may overwrite this
						// shared field when they clamp it.
						action1 = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
		});
		actionSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {
						action2 = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Defaults the second spinner to the last entry. Once the listener reports it, action2
		// becomes 5, and the action handlers then send a one-element sequence.
		actionSpinner2.setSelection(5);

		isPublicToggleBtn = findViewById(R.id.ispublicservicetooglebtn);
		isPublicToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showOtherService(isChecked);
			}
		});

		// A non-zero return is only logged; setup carries on regardless of the license result.
		int ret = YTCommonInterface.initAuthByAssets("YTFaceSDK.license", "");
		if (ret != 0) {
			Log.e(TAG, "Auth failed" + ret);
		}
		init();
		// Starts with the extra service buttons hidden, which matches the toggle's unchecked
		// state. poseReflectDetectBtn and selectPictureBtn are not in that set and stay visible.
		showOtherService(false);

		// 初始化SDK 设置
		String SDKConfigJsonString = null;
		String SDKConfigPath = "configs/YtSDKSettings.json";
		String SDKUIConfigPath = "configs/YtSDKUIConfig.json";
		String SDKPath = "";
		try {
			// Settings placed at the external storage root take priority over the bundled asset;
			// reading that path is why the storage permission is required first.
			SDKPath = Environment.getExternalStorageDirectory() + "/YtSDKSettings.json";

			Log.d(TAG, "load path " + SDKPath);

			StringBuilder sbJsonData = FileUtils.readFile(SDKPath);

			// A null from readFile (for example, no such file) falls back to the asset copy; any
			// exception takes the same fallback in the catch block below.
			if (sbJsonData == null) {
				Log.d(TAG, "use default config");
				sbJsonData = FileUtils.readAssetFile(getBaseContext(), SDKConfigPath);
			} else {
				Log.d(TAG, "use sdcard config");
			}

			SDKConfigJsonString = sbJsonData.toString();

		} catch (Exception e) {
			Log.e(TAG, "SDKPath:" + SDKConfigPath);
			Log.e(TAG, e.getMessage());
			Log.d(TAG, "use default config");
			StringBuilder sbJsonData = FileUtils.readAssetFile(getBaseContext(), SDKConfigPath);
			SDKConfigJsonString = sbJsonData.toString();
		}

		// The UI config always comes from assets; only the main settings can be overridden from
		// external storage.
		StringBuilder sbJsonData = FileUtils.readAssetFile(getBaseContext(), SDKUIConfigPath);
		String SDKUIConfigJsonString = sbJsonData.toString();

		YtSDKKit.getInstance().initWithConfig(SDKConfigJsonString, SDKUIConfigJsonString);
		// The app id shown in the edit box is taken from the reflect-liveness mode's config. A
		// missing app_id key throws JSONException, which is logged, and the box keeps its layout
		// text.
		JSONObject sdkObj = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_REFLECT_LIVENESS);

		try {
			String appid = sdkObj.getString("app_id");

			EditText edit = findViewById(R.id.idedittext);
			if (edit != null) {
				edit.setText(appid, TextView.BufferType.EDITABLE);
			}


		} catch (JSONException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

	}

	/**
	 * Toggles these eight buttons together between VISIBLE and GONE; GONE also removes them from
	 * the layout space.
	 */
	private void showOtherService(boolean isShow) {
		findViewById(R.id.lightLiveCheckBtn).setVisibility(isShow?View.VISIBLE:View.GONE);
		findViewById(R.id.silentDetectBtn).setVisibility(isShow?View.VISIBLE:View.GONE);
		findViewById(R.id.poseDetectBtn).setVisibility(isShow?View.VISIBLE:View.GONE);
		findViewById(R.id.ocrbankcardBtn).setVisibility(isShow?View.VISIBLE:View.GONE);
		findViewById(R.id.ocridcardBtn).setVisibility(isShow?View.VISIBLE:View.GONE);
		findViewById(R.id.lipReadingBtn).setVisibility(isShow?View.VISIBLE:View.GONE);
		findViewById(R.id.ocrviidBtn).setVisibility(isShow?View.VISIBLE:View.GONE);
		findViewById(R.id.ocrviidBtn2).setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	/**
	 * Posts to the main looper so result callbacks can call it from any thread, because dialogs
	 * must be built on the UI thread. The cancel label is looked up by resource name at run time,
	 * and the button only dismisses the dialog.
	 */
	private void popTip(final String msg, final String title) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int cancelId = getResources().getIdentifier("message_cancel", "string", getPackageName());

                new AlertDialog.Builder(MainActivity.this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton(getString(cancelId), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            }
        });
	}

	private int count = 0;
	/**
	 * Shared spinner selections read by the action and silent handlers. The silent and action
	 * handlers rewrite action1 in place when it is out of their range, so the clamped value
	 * persists until the spinner fires again.
	 */
	private int action1 = 0;
	private int action2 = 1;

	/**
	 * Writes the two flag fields into the config object that getSDKConfig returns for the given
	 * mode; no setSDKConfig call follows here, so the liveness handlers rely on the SDK reading
	 * that same object.
	 */
	private void updateFlags(YtSDKKit.YtSDKKitWorkMode workMode) {
		// 更新配置选项
		JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(workMode);

		try {
			sdkJsonObject.put("need_request_log", needRequestLogFlag);
			sdkJsonObject.put("need_png", needPngFlag);
		} catch (JSONException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}


	/**
	 * Copies the current edit-box text, even if empty, into the mode's app_id so user edits made
	 * after startup apply to the next run. If the layout has no such view, nothing changes.
	 */
	private void updateAppid(YtSDKKit.YtSDKKitWorkMode workMode) {
		EditText edit = findViewById(R.id.idedittext);
		if (edit != null) {
			String appid = edit.getText().toString();
			YtLogger.d(TAG, "set app_id to " + appid);
			JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(workMode);

			try {
				sdkJsonObject.put("app_id", appid);
			} catch (JSONException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}


	}

	/**
	 * 检测是否设置过比对图,如果有则设置到sdk中
	 */
	private void checkCompareImage() {
		// The lip-reading and OCR handlers do not call this, so only the liveness modes receive
		// the comparison image.
		if (previousSelectImage != null) {
			YtSDKKit.getInstance().setCompareImage(previousSelectImage);
		}
	}

	/**
	 * Attaches one click listener per button. Each liveness or OCR handler returns at once if
	 * isShowedActivity is set, sets it, patches the mode config, then starts the SDK with a result
	 * listener. The flag is cleared only in onResume, so a second tap before the SDK screen takes
	 * over starts nothing.
	 */
	private void init() {
		findViewById(R.id.lightLiveCheckBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isShowedActivity) {
					return;
				}

				// 设置true 是不要让二次点击重复启动activity
				isShowedActivity = true;

				// Order matters: the compare image, app id and flags must all be set before
				// startProcesssWith reads the config.
				checkCompareImage();
				updateAppid(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_REFLECT_LIVENESS);

				updateFlags(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_REFLECT_LIVENESS);

				YtSDKKit.getInstance().startProcesssWith(getApplicationContext(), YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_REFLECT_LIVENESS, new YtSDKKit.IYtSDKKitResultListener() {
					@Override
					public void onProcessSucceed(HashMap<String, Object> resultDict) {
						Log.d(TAG, "on Process succeed " + resultDict.get("info"));
						// extra is appended raw to the dialog text when present; a null extra adds
						// nothing.
						String cmp = (String) resultDict.get("extra");
						String info = (String) resultDict.get("info");

						try {
							// Removes best_image and compare_image before display so the dialog
							// shows only the remaining fields; if info is not valid JSON, the
							// exception is printed and the unmodified string is shown.
							JSONObject infojson = new JSONObject(info);
							if (infojson.has("best_image")) {
								infojson.remove("best_image");
							}

							if (infojson.has("compare_image")) {
								infojson.remove("compare_image");
							}
							info = infojson.toString();

						} catch (JSONException e) {
							e.printStackTrace();
						}

						popTip(info + (cmp == null ? "" : cmp), "识别通过");
					}

					@Override
					public void onProcessFailed(int errorCode, String message) {
						Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

						popTip(message, "识别失败");
					}
				});


			}
		});

		findViewById(R.id.silentDetectBtn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (isShowedActivity) {
							return;
						}

						// 设置true 是不要让二次点击重复启动activity
						isShowedActivity = true;

						checkCompareImage();
						updateAppid(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_SILENT_LIVENESS);
						updateFlags(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_SILENT_LIVENESS);

						JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_SILENT_LIVENESS);
						try {
							JSONArray jarray = new JSONArray();
							// Silent mode keeps only spinner positions 2..4 and forces anything
							// else to 4; for example, position 0 becomes 4 and is sent as 5. With
							// action2 at 1, the sequence is [5, 2]; with action2 at 5 (the last
							// entry), it is just [5].
							if (action1 > 4 || action1 < 2) {
								action1 = 4;
							}
							jarray.put(action1+1);
							// Only positions 0..4 add a second step (codes 1..5); the last entry
							// leaves the sequence with one action.
							if (action2 < 5) {
								jarray.put(action2+1);
							}
							sdkJsonObject.put("action_default_seq", jarray);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						YtSDKKit.getInstance().startProcesssWith(
								getApplicationContext(),
								YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_SILENT_LIVENESS,
								new YtSDKKit.IYtSDKKitResultListener() {

									@Override
									public void onProcessSucceed(HashMap<String, Object> resultDict) {
										Log.d(TAG, "on Process succeed " + resultDict.get("info"));
										String cmp = (String) resultDict.get("extra");
										String info = (String) resultDict.get("info");
										try {
											JSONObject infojson = new JSONObject(info);
											if (infojson.has("best_image")) {
												infojson.remove("best_image");
											}

											if (infojson.has("compare_image")) {
												infojson.remove("compare_image");
											}

											info = infojson.toString();

										} catch (JSONException e) {
											e.printStackTrace();
										}

										popTip(info + (cmp == null ? "" : cmp), "识别通过");
									}

									@Override
									public void onProcessFailed(int errorCode,
																String message) {
										Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

										popTip(message, "识别失败");
									}
								});
					}
				});


		findViewById(R.id.poseDetectBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ( isShowedActivity ) {
					return;
				}
				// 设置true 是不要让二次点击重复启动activity
				isShowedActivity = true;

				checkCompareImage();
				updateAppid(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS);
				updateFlags(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS);
				JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS);
				try {
					JSONArray jarray = new JSONArray();
					// Unlike silent mode, this path accepts positions 0..4 and maps only the last
					// entry (5) to 0. So spinners at 5 and 5 give [1], and 2 and 3 give [3, 4].
					if (action1 > 4) {
						action1 = 0;
					}
					jarray.put(action1+1);
					if (action2 < 5) {
						jarray.put(action2+1);
					}
					sdkJsonObject.put("action_default_seq", jarray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				YtSDKKit.getInstance().startProcesssWith(
						getApplicationContext(),
						YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS,
						new YtSDKKit.IYtSDKKitResultListener() {

							@Override
							public void onProcessSucceed(HashMap<String, Object> resultDict) {
								String cmp = (String) resultDict.get("extra");
								String info = (String) resultDict.get("info");

								try {
									JSONObject infojson = new JSONObject(info);
									if (infojson.has("best_image")) {
										infojson.remove("best_image");
									}

									if (infojson.has("compare_image")) {
										infojson.remove("compare_image");
									}

									info = infojson.toString();

								} catch (JSONException e) {
									e.printStackTrace();
								}

								popTip(info + (cmp == null ? "" : cmp), "识别通过");
							}

							@Override
							public void onProcessFailed(int errorCode,
														String message) {
								Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

								// Caps the dialog text at 255 characters; a 300-character message
								// shows its first 255, and a 40-character one shows in full.
								int length = message.length() > 255 ? 255 : message.length();
								popTip(message.substring(0, length), "识别失败");
							}
						});
			}
		});

		findViewById(R.id.poseReflectDetectBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ( isShowedActivity ) {
					return;
				}
				// 设置true 是不要让二次点击重复启动activity
				isShowedActivity = true;

				checkCompareImage();
				updateAppid(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTREFLECT_LIVENESS);
				updateFlags(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTREFLECT_LIVENESS);
				JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTREFLECT_LIVENESS);
				try {
					JSONArray jarray = new JSONArray();
					// Same action mapping as poseDetectBtn: the last entry is replaced by position
					// 0, then every position is sent as position+1.
					if (action1 > 4) {
						action1 = 0;
					}
					jarray.put(action1+1);
					if (action2 < 5) {
						jarray.put(action2+1);
					}
					sdkJsonObject.put("action_default_seq", jarray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				YtSDKKit.getInstance().startProcesssWith(
						getApplicationContext(),
						YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTREFLECT_LIVENESS,
						new YtSDKKit.IYtSDKKitResultListener() {

							@Override
							public void onProcessSucceed(HashMap<String, Object> resultDict) {
                                Log.d(TAG, "on Process succeed " + resultDict.get("info"));
								String cmp = (String) resultDict.get("extra");
								String info = (String) resultDict.get("info");

								try {
									JSONObject infojson = new JSONObject(info);
									if (infojson.has("best_image")) {
										infojson.remove("best_image");
									}

									if (infojson.has("compare_image")) {
										infojson.remove("compare_image");
									}

									info = infojson.toString();

								} catch (JSONException e) {
									e.printStackTrace();
								}

								popTip(info + (cmp == null ? "" : cmp), "识别通过");
							}

							@Override
							public void onProcessFailed(int errorCode,
														String message) {
								Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

								// This mode allows a longer failure text, up to 1024 characters,
								// before cutting it.
								int length = message.length() > 1024 ? 1024 : message.length();
								popTip(message.substring(0, length), "识别失败");
							}
						});
			}
		});

        findViewById(R.id.selectPictureBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The confirm dialog can be opened repeatedly; the isShowedActivity guard
                        // applies only when confirming, so at most one SelectPictureActivity is
                        // started until onResume clears the flag.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("提示").setMessage("请选择\"单人、高清、无遮挡的正面人脸\"照片作为比对源")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                if (!isShowedActivity) {
                                                    isShowedActivity = true;

                                                    Intent intent = new Intent();
                                                    intent.setClass(MainActivity.this,
                                                            SelectPictureActivity.class);
                                                    startActivity(intent);

                                                }
                                            }
                                        }).show();
                    }
                });

		findViewById(R.id.ocrbankcardBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ( isShowedActivity ) {
					return;
				}

				// 设置true 是不要让二次点击重复启动activity
				isShowedActivity = true;

				// 更新配置选项
				JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR);
				// The bank-card and ID-card buttons share the OCR mode config, so each click
				// overwrites ocrtype before calling setSDKConfig and starting.
				try {
					sdkJsonObject.put("ocrtype", "creditcard");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				YtSDKKit.getInstance().setSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR,
						sdkJsonObject);

				YtSDKKit.getInstance().startProcesssWith(
						getApplicationContext(),
						YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR,
						new YtSDKKit.IYtSDKKitResultListener() {

							@Override
							public void onProcessSucceed(HashMap<String, Object> resultDict) {
								Log.d(TAG, "on Process succeed " + resultDict.get("info"));
								String cardid = null;
								try {
									JSONObject infojson = new JSONObject(
											(String) resultDict.get("info"));

									// Scans items for the first entry whose item label equals 卡号
									// and takes its itemstring. If none matches, or the JSON lacks
									// items, cardid stays null and the dialog reads "id:null".
									JSONArray jsonArray = infojson.getJSONArray("items");

									for (int i = 0; i < jsonArray.length(); i++) {
										if (jsonArray.getJSONObject(i).getString("item").equals("卡号")) {
											cardid = jsonArray.getJSONObject(i).getString("itemstring");
											break;
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								popTip( "id:" + cardid, "识别通过");
							}

							@Override
							public void onProcessFailed(int errorCode,
														String message) {
								Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

								popTip(message, "识别失败");
							}
						});
			}
		});


		findViewById(R.id.ocridcardBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ( isShowedActivity ) {
					return;
				}

				// 设置true 是不要让二次点击重复启动activity
				isShowedActivity = true;
				JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR);
				try {
					sdkJsonObject.put("ocrtype", "idcard");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				YtSDKKit.getInstance().setSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR,
						sdkJsonObject);
				YtSDKKit.getInstance().startProcesssWith(
						getApplicationContext(),
						YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR,
						new YtSDKKit.IYtSDKKitResultListener() {
							@Override
							public void onProcessSucceed(HashMap<String, Object> resultDict) {

								String name = null;
								String cardid = null;
								String addr = null;

								try {
									// Fields are read in order and getString throws on a missing
									// key. For example, with name present but id absent, address
									// is never read, and the dialog shows the name followed by
									// null for both later fields.
									JSONObject  objs = new JSONObject((String)resultDict.get("info"));
									name = objs.getString("name");
									cardid = objs.getString("id");
									addr = objs.getString("address");
								} catch (JSONException e) {
									e.printStackTrace();
								}


								popTip("姓名:" + name + "\n" + "id:" + cardid + "\n" + "地址:" + addr, "识别通过");
							}

							@Override
							public void onProcessFailed(int errorCode,
														String message) {
								Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

								popTip(message, "识别失败");
							}
						});
			}
		});



		findViewById(R.id.lipReadingBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isShowedActivity) {
					return;
				}

				isShowedActivity = true;
				updateAppid(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_LIP_READ);
				updateFlags(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_LIP_READ);
				YtSDKKit.getInstance().startProcesssWith(getApplicationContext(), YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_LIP_READ, new YtSDKKit.IYtSDKKitResultListener() {
					@Override
					public void onProcessSucceed(HashMap<String, Object> resultDict) {
						Log.d(TAG, "on Process succeed " + resultDict.get("info"));
						String cmp = (String) resultDict.get("extra");
						String info = (String) resultDict.get("info");

						try {
							JSONObject infojson = new JSONObject(info);
							if (infojson.has("best_image")) {
								infojson.remove("best_image");
							}

							if (infojson.has("compare_image")) {
								infojson.remove("compare_image");
							}

							// This mode also strips compare_photo, then cuts the JSON to 256
							// characters; the extra string is appended after the cut. If parsing
							// fails, info is shown uncut.
							if (infojson.has("compare_photo")) {
								infojson.remove("compare_photo");
							}

							info = infojson.toString();
							final int MAX_SIZE = 256;
							info = info.substring(0, Math.min(info.length(), MAX_SIZE));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						popTip(info + (cmp == null ? "" : cmp), "识别通过");
					}

					@Override
					public void onProcessFailed(int errorCode, String message) {
						Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

						// Failure text is capped at 1024 characters, the same limit as the
						// action-reflect mode.
						int msg_len = Math.min(message.length(), 1024);
						popTip(message.substring(0, msg_len), "识别失败");
					}
				});
			}
		});

		findViewById(R.id.ocrviidBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ( isShowedActivity ) {
					return;
				}

				// 设置true 是不要让二次点击重复启动activity
				isShowedActivity = true;

				// 更新配置选项
				JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID);
				try {
					// Both VIID buttons share the OCR_VIID config and differ only in the ocrtype
					// value written before each start.
					sdkJsonObject.put("ocrtype", "hkcard18");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				YtSDKKit.getInstance().setSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID,
						sdkJsonObject);

				YtSDKKit.getInstance().startProcesssWith(
						getApplicationContext(),
						YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID,
						new YtSDKKit.IYtSDKKitResultListener() {
							@Override
							public void onProcessSucceed(HashMap<String, Object> resultDict) {
								Log.d(TAG, "on Process succeed " + resultDict.get("info"));
								String resultstr = "";
								try {
									JSONObject infojson = new JSONObject(
											(String) resultDict.get("info"));

									JSONArray jsonArray = infojson.getJSONArray("items");

									// Builds one "item:itemstring" line per entry. If an entry is
									// missing a key, the lines gathered so far are still shown
									// after the exception is printed.
									for (int i = 0; i < jsonArray.length(); i++) {
										resultstr = resultstr + (jsonArray.getJSONObject(i).getString("item") + ":"
										+ jsonArray.getJSONObject(i).getString("itemstring") + "\n");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								popTip( "result:\n" + resultstr, "识别通过");
							}

							@Override
							public void onProcessFailed(int errorCode,
														String message) {
								Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

								popTip(message, "识别失败");
							}
						});
			}
		});

		findViewById(R.id.ocrviidBtn2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ( isShowedActivity ) {
					return;
				}

				// 设置true 是不要让二次点击重复启动activity
				isShowedActivity = true;

				// 更新配置选项
				JSONObject sdkJsonObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID);
				try {
					sdkJsonObject.put("ocrtype", "hkcard03");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				YtSDKKit.getInstance().setSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID,
						sdkJsonObject);

				YtSDKKit.getInstance().startProcesssWith(
						getApplicationContext(),
						YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID,
						new YtSDKKit.IYtSDKKitResultListener() {
							@Override
							public void onProcessSucceed(HashMap<String, Object> resultDict) {
								Log.d(TAG, "on Process succeed " + resultDict.get("info"));
								String resultstr = "";
								try {
									JSONObject infojson = new JSONObject(
											(String) resultDict.get("info"));

									JSONArray jsonArray = infojson.getJSONArray("items");

									for (int i = 0; i < jsonArray.length(); i++) {
										resultstr = resultstr + (jsonArray.getJSONObject(i).getString("item") + ":"
												+ jsonArray.getJSONObject(i).getString("itemstring") + "\n");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								popTip( "result:\n" + resultstr, "识别通过");
							}

							@Override
							public void onProcessFailed(int errorCode,
														String message) {
								Log.d(TAG, "on Process failed code:" + errorCode + " msg:" + message);

								popTip(message, "识别失败");
							}
						});
			}
		});
	}

	/**
	 * Clears the launch guard each time the activity returns to the foreground, including after an
	 * SDK screen or the picture picker closes, so the buttons work again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isShowedActivity = false;
	}

}
