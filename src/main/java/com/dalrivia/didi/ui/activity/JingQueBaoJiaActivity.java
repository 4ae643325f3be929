/*
 * Runs a request form where the user ticks coverage options, picks spinner values, enters an
 * address and a phone number, and posts everything to Urls.URL_COMMON. The rgBaoJia radio group
 * switches between typing a number (layout_CardNo) and attaching pictures (layout_Picture).
 * Tapping ibImg1 or ibImg2 records the button in ibCurrent and opens a gallery-or-camera dialog.
 * onActivityResult then sends the picked or captured image through CropImageActivity, shows the
 * cropped result on that button and stores its file in fileMap, where submitData picks it up. Any
 * pending request is cancelled on back and on destroy.
 */
package com.dalrivia.didi.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;
import com.dalrivia.didi.weidget.chooseimage.CropImageActivity;
import com.dalrivia.didi.weidget.chooseimage.ModifyAvatarDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JingQueBaoJiaActivity extends BaseActivity {

	private RadioGroup rgBaoJia;
	private LinearLayout layout_Picture;
	private LinearLayout layout_CardNo;
	private Spinner spZeRenXian;
	private Spinner spShiYongShui;
	private Spinner spCardSeatNum;
	private Spinner spRenYuanXian;
	private Spinner spBoLiXian;
	private Button btnSubmit;
	private EditText etCardNo;
	private EditText etAddress;
	private EditText etPhone;
	private CheckBox cbCheShunXian;
	private CheckBox cbZeRenXian;
	private CheckBox cbRenYuanXian;
	private CheckBox cbBuJiMianPei;
	private CheckBox cbQiangDaoXian;
	private CheckBox cbBoLiXian;
	private CheckBox cbJiaoQiangXian;
	private CheckBox cbCheChuanShui;
	private RadioButton rbTaiBao;
	private RadioButton rbNotTaiBao;
	private ImageButton ibImg1;
	private ImageButton ibImg2;
	
	/**
	 * Cropped image files keyed "cardid" (from ibImg1) or "travelcard" (from ibImg2); a second
	 * crop for the same button replaces the first, and submitData reads the map only when
	 * rbNotTaiBao is checked.
	 */
	private Map<String, File> fileMap = new HashMap<String, File>();

	/**
	 * Handle of the last posted request; it stays null until the first submit, and the null checks
	 * in onBackPressed and onDestroy rely on that.
	 */
	private LoadControler mLoadControler = null;

	private String TAG = "InformationActivity";

	/**
	 * Request codes that let onActivityResult tell the three returning activities apart; the
	 * values only need to differ from each other.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;// 本地相册选取
	private static final int FLAG_CHOOSE_PHONE = 6;// 使用照相机拍照
	private static final int FLAG_MODIFY_FINISH = 7;// 图片截取完成
	/**
	 * Set in onClick before chooseImage, so the FLAG_MODIFY_FINISH result knows which button to
	 * update and which fileMap key to use.
	 */
	private ImageButton ibCurrent;

	public static final String IMAGE_PATH = "My_weixin";
	/**
	 * Name of the file the camera is told to write; doGoToPhone sets it and onActivityResult reads
	 * it again to rebuild the same path, because that result carries no data.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Captured photos go to external storage under My_weixin/images/screenshots.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		switch (buttonId) {
		case 0:
			finish();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first, then this switch dispatches on the view id.
		super.onClick(view);

		switch (view.getId()) {
		case R.id.btnSubmit:
			String msg = "";

			if (TextUtils.isEmpty(etAddress.getText())) {
				msg = "请输入保单地址";
			} else if (TextUtils.isEmpty(etPhone.getText())) {
				msg = "请输入联系电话";
			} else if (!Common.isMobileNO(etPhone.getText().toString())) {
				msg = "请输入正确的电话号码";
			}
			if (msg.length() > 0) {
				m.showTextShort(msg);
			} else {
				submitData();
			}
			break;
		case R.id.ibImg1:
			ibCurrent = ibImg1;
			chooseImage();
			break;
		case R.id.ibImg2:
			ibCurrent = ibImg2;
			chooseImage();
			break;
		}
	}

	private void chooseImage() {
		// Anonymous dialog subclass providing the two image sources; each handler dismisses the
		// dialog before starting the next activity.
		ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(this) {

			@Override
			public void doGoToImg() {
				dismiss();
				Intent intent = new Intent();
				// The gallery returns a Uri in the result intent under FLAG_CHOOSE_IMG.
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, FLAG_CHOOSE_IMG);
			}

			@Override
			public void doGoToPhone() {
				dismiss();
				// The camera is offered only when external storage is mounted; otherwise the
				// dialog just closes.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {

						// Current time in milliseconds plus ".png", so each capture gets a new
						// file name.
						localTempImageFileName = String.valueOf((new Date())
								.getTime())
								+ ".png";
						File filePath = FILE_PIC_SCREENSHOT;
						// The directory is created first so the camera app has somewhere to write
						// the file.
						if (!filePath.exists()) {
							filePath.mkdirs();
						}

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT the camera writes the photo to the given file instead
						// of returning it in the intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, FLAG_CHOOSE_PHONE);
					} catch (ActivityNotFoundException ex) {
						m.showTextShort("没有找到相机");
					}
				}
			}
		};
		modifyAvatarDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initData, setListener and initSpinner all use the fields
		// it fills.
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_jingquebaojia);
		SetTitle("精确报价");
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		initView();
		initData();
		setListener();
		initSpinner();
	}

	private void initView() {
		rgBaoJia = (RadioGroup) findViewById(R.id.rgBaoJia);
		layout_Picture = (LinearLayout) findViewById(R.id.layout_Picture);
		layout_CardNo = (LinearLayout) findViewById(R.id.layout_CardNo);
		spZeRenXian = (Spinner) findViewById(R.id.spZeRenXian);
		spShiYongShui = (Spinner) findViewById(R.id.spShiYongShui);
		spCardSeatNum = (Spinner) findViewById(R.id.spCardSeatNum);
		spRenYuanXian = (Spinner) findViewById(R.id.spRenYuanXian);
		spBoLiXian = (Spinner) findViewById(R.id.spBoLiXian);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		etCardNo = (EditText) findViewById(R.id.etCardNo);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etPhone = (EditText) findViewById(R.id.etPhone);
		cbCheShunXian = (CheckBox) findViewById(R.id.cbCheShunXian);
		cbZeRenXian = (CheckBox) findViewById(R.id.cbZeRenXian);
		cbRenYuanXian = (CheckBox) findViewById(R.id.cbRenYuanXian);
		cbBuJiMianPei = (CheckBox) findViewById(R.id.cbBuJiMianPei);
		cbQiangDaoXian = (CheckBox) findViewById(R.id.cbQiangDaoXian);
		cbBoLiXian = (CheckBox) findViewById(R.id.cbBoLiXian);
		cbJiaoQiangXian = (CheckBox) findViewById(R.id.cbJiaoQiangXian);
		cbCheChuanShui = (CheckBox) findViewById(R.id.cbCheChuanShui);
		rbTaiBao = (RadioButton) findViewById(R.id.rbTaiBao);
		rbNotTaiBao = (RadioButton) findViewById(R.id.rbNotTaiBao);
		ibImg1 = (ImageButton) findViewById(R.id.ibImg1);
		ibImg2 = (ImageButton) findViewById(R.id.ibImg2);

		// The listener is attached later in setListener, so this initial check does not run the
		// visibility toggle; both layouts keep their layout-file visibility until the user changes
		// the choice.
		rgBaoJia.check(R.id.rbTaiBao);
		cbCheShunXian.setChecked(true);
		cbZeRenXian.setChecked(true);
		cbRenYuanXian.setChecked(true);
		cbBuJiMianPei.setChecked(true);
		// The submit button is wired here and the image buttons in setListener; all three go to
		// onClick.
		btnSubmit.setOnClickListener(this);
	}

	private void initSpinner() {
		// Each spinner shows a string-array resource, and submitData sends the selected item's
		// text unchanged.
		Resources res = getResources();
		final String[] zeRenArray = res.getStringArray(R.array.zeRenXian);
		final String[] shiYongShuiArray = res.getStringArray(R.array.shiYongShui);
		final String[] cardSeatNumArray = res.getStringArray(R.array.cardSeatNum);
		final String[] RenYuanXianArray = res.getStringArray(R.array.renYuanXian);
		final String[] boLiXianArray = res.getStringArray(R.array.boLiXian);

		ArrayAdapter<String> zeRenAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zeRenArray);
		zeRenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spZeRenXian.setAdapter(zeRenAdapter);

		ArrayAdapter<String> shiYongShuiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shiYongShuiArray);
		shiYongShuiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spShiYongShui.setAdapter(shiYongShuiAdapter);

		ArrayAdapter<String> cardSeatNumAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cardSeatNumArray);
		cardSeatNumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCardSeatNum.setAdapter(cardSeatNumAdapter);

		ArrayAdapter<String> renYuanXianAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, RenYuanXianArray);
		renYuanXianAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRenYuanXian.setAdapter(renYuanXianAdapter);

		ArrayAdapter<String> boliXianAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, boLiXianArray);
		boliXianAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBoLiXian.setAdapter(boliXianAdapter);
	}

	private void setListener() {
		// Shows the number field for rbTaiBao, or the picture area for rbNotTaiBao; only one of
		// the two is visible after a change.
		rgBaoJia.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbTaiBao:
					layout_CardNo.setVisibility(View.VISIBLE);
					layout_Picture.setVisibility(View.GONE);
					break;

				case R.id.rbNotTaiBao:
					layout_CardNo.setVisibility(View.GONE);
					layout_Picture.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		});
		ibImg1.setOnClickListener(this);
		ibImg2.setOnClickListener(this);
	}

	private void initData() {
		// Prefills the form from the stored user; etCardNo receives the username.
		UserInfo info = getUserInfo();
		etCardNo.setText(info.getUsername());
		etAddress.setText(info.getAddress());
		etPhone.setText(info.getPhone());
	}

	private void submitData() {
		RequestMap map = new RequestMap();
		UserInfo info = getUserInfo();
		
		// Plain checkboxes are sent as the two fixed yes/no strings. Each checkbox paired with a
		// spinner sends the spinner text when checked and an empty string otherwise, so every key
		// is always present.
		map.put("czs", spCardSeatNum.getSelectedItem().toString());
		map.put("qdx", cbQiangDaoXian.isChecked() ? "是":"否");
		if (cbRenYuanXian.isChecked()) {
			map.put("csryx", spRenYuanXian.getSelectedItem().toString());
		} else {
			map.put("csryx", "");
		}
		
		if(cbZeRenXian.isChecked()) {
			map.put("dszrx", spZeRenXian.getSelectedItem().toString());
		} else {
			map.put("dszrx", "");
		}
		// taipingyang carries one of two fixed strings chosen by the radio group.
		if(rbTaiBao.isChecked()) {
			map.put("taipingyang", "太保直销续保用户");
		}else {
			map.put("taipingyang", "非太保直销续保用户");
		}
		if(cbCheChuanShui.isChecked()) {
			map.put("ccsys", spShiYongShui.getSelectedItem().toString());
		} else {
			map.put("ccsys", "");
		}
		map.put("address", etAddress.getText().toString());
		if(cbBoLiXian.isChecked()) {
			map.put("ddblx", spBoLiXian.getSelectedItem().toString());
		} else {
			map.put("ddblx", "");
		}
		// A fixed enews value is sent with every submission to the shared URL.
		map.put("enews", "addinsurance");
		map.put("jqx", cbJiaoQiangXian.isChecked() ? "是":"否");
		map.put("zxbjmp", cbBuJiMianPei.isChecked() ? "是":"否");
		map.put("phone", etPhone.getText().toString());
		map.put("csx", cbCheShunXian.isChecked() ? "是":"否");
		map.put("userid", info.getUserid());
		map.put("username", info.getUsername());
		// The picture branch needs at least one image and returns early, before any request is
		// made, when fileMap has neither key; e.g. with only ibImg1 cropped the map gets cardid
		// and no travelcard key. The other branch sends empty picture fields and the typed number.
		if(rbNotTaiBao.isChecked()) {	//非太保上传图片
			// 身份证（或者军官证）
			if (fileMap.containsKey("cardid") || fileMap.containsKey("travelcard")) {
				if (fileMap.containsKey("cardid")) {
					map.put("cardid", fileMap.get("cardid"));
				}

				// 户口本（或行驶证）
				if (fileMap.containsKey("travelcard")) {
					map.put("travelcard", fileMap.get("travelcard"));
				}
			} else {
				m.showTextLong("请至少上传一张图片");
				return;
			}
			map.put("carno", "");
		} else {
			map.put("travelcard", "");
			map.put("cardid", "");
			map.put("carno", etCardNo.getText().toString());
		}
		// Posts with actionId 0. The listener's onRequest shows the progress dialog, and both
		// onSuccess and onError dismiss it.
		mLoadControler = RequestManager.getInstance().post(Urls.URL_COMMON,
				map, new RequestManager.RequestListener() {
			@Override
			public void onSuccess(String response, String url, int actionId) {
				try {
					JSONObject json = new JSONObject(response);
					// A state of 0 means accepted; the screen then shows a confirmation and
					// finishes. Any other state shows the server's message and keeps the form.
					if (json.getInt("state") == 0) {
						m.showTextLong("提交成功，请耐心等待工作人员的回复");
						finish();
					} else {
						m.showTextLong(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					m.showTextLong(e.getMessage());
				}
				// Dismissed after parsing whatever the outcome, including the finish() case.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onRequest() {
				pDialog = Common.showProgressDialog(JingQueBaoJiaActivity.this);
				pDialog.show();
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				// Errors are only logged, so the form stays open for another attempt once the
				// dialog closes.
				System.out.println("actionId:" + actionId + ", onError!\n"
						+ errorMsg);
				Log.e("TAG", "actionId:" + actionId + ", onError!\n" + errorMsg);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		}, 0);
	}

	/**
	 * 截取图片
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // X方向上的比例
		intent.putExtra("aspectY", 1); // Y方向上的比例
		intent.putExtra("outputX", outputX); // 裁剪区的宽
		intent.putExtra("outputY", outputY); // 裁剪区的高
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 选择图片来源
	 */
	private void showChoosePhotoDialog() {
		CharSequence[] items = { "相册", "相机" };
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results both lead to CropImageActivity under FLAG_MODIFY_FINISH; a
		// result that is not RESULT_OK is dropped at every stage.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A Uri with an authority is resolved to a file path through the media DATA
				// column; one without an authority is treated as holding the file path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null != cursor && cursor.moveToFirst()) {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						Log.i(TAG, "path=" + path);
						Intent intent = new Intent(this,
								CropImageActivity.class);
						intent.putExtra("path", path);
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
					} else {
						// The cursor is closed on both branches; when the image is not found, a
						// toast is shown and cropping does not start.
						if (null != cursor) cursor.close();
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {// 拍照后截取图片
			// The camera result intent is not used; the path is rebuilt from the same directory
			// and the stored temp file name.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {// 截取完成后显示图片并记录文件
			if (data != null) {
				// The crop screen returns the cropped file path in the "path" extra. That file is
				// decoded onto the current button and recorded under the key that matches the
				// button.
				String path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = " + path);
				Bitmap b = BitmapFactory.decodeFile(path);
				ibCurrent.setImageBitmap(b);
				if(ibCurrent == ibImg1) {
					File file = new File(path);
					fileMap.put("cardid", file);
				} else if(ibCurrent == ibImg2) {
					File file = new File(path);
					fileMap.put("travelcard", file);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A request still in flight is cancelled, so its listener does not act after the user
		// leaves.
		super.onBackPressed();
		if (mLoadControler != null) {
			mLoadControler.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cancels on destroy, which covers exits other than the back key.
		if (mLoadControler != null) {
			mLoadControler.cancel();
		}
	}

}
