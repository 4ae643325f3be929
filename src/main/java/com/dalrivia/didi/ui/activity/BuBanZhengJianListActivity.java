/*
 * Lists the user's document-replacement bookings in a swipe list and reloads them from
 * Urls.URL_COMMON (queryreissuecredentialall) on every resume, so bookings made or cancelled in
 * BuBanZhengJianActivity show on return. Each row is a map of the server's fields. Tapping a row's
 * front view opens BuBanZhengJianActivity read-only (flag 1), passing those fields as extras. Left
 * or right row buttons ask for confirmation and then post delreissuecredential, which removes the
 * row only on state 0. After loads and deletes, the stored BuBanZhengJianNum is reset to the
 * number of rows held.
 */
package com.dalrivia.didi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrivia.didi.adapter.SwipeAdapter;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;
import com.dalrivia.didi.weidget.BaseSwipeListViewListener;
import com.dalrivia.didi.weidget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuBanZhengJianListActivity extends BaseActivity {
	private SwipeListView lvCommon;
	/**
	 * Backing list shared with SwipeAdapter. setListView creates it, so onResume depends on
	 * onCreate having run first.
	 */
	private List<Map<String, String>> listDataSource;
	private SwipeAdapter adapter;
	/**
	 * Edit mode: true while the adapter shows delete controls and the title button reads 完成.
	 */
	private boolean flag = false;
	private RequestQueue mQueue;
	SwipeAdapter.onRightItemClickListener listener = new SwipeAdapter.onRightItemClickListener() {
		@Override
		public void onRightItemClick(View v, int position) {
			showSureDialog(position);
		}
	};
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		// 0 is the back icon; any other title-bar button toggles between 编辑 and 完成.
		if (buttonId == 0) {
			finish();
		} else {
			if (!flag) {
				flag = true;
				adapter.setDelVisible(true);
				setTitleBar(R.drawable.title_back_selector, "", 0, "完成");
			} else {
				flag = false;
				adapter.setDelVisible(false);
				setTitleBar(R.drawable.title_back_selector, "", 0, "编辑");
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.common_listview);
		SetTitle("补办证件");
		setTitleBar(R.drawable.title_back_selector, "", 0, "编辑");
		mQueue=Volley.newRequestQueue(this);
		// initData must run first because it looks up lvCommon, which setListView then configures.
		initData();
		setListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before getData stops each resume from appending a second copy of the rows.
		listDataSource.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	private void setListView() {
		lvCommon.setSwipeListViewListener(new ListSwipeListener());
		lvCommon.setSwipeMode(3);
		lvCommon.setSwipeActionLeft(0);
		// The left offset is four fifths of the device width; for example, 1080 pixels gives 864.
		lvCommon.setOffsetLeft(Common.getDeviceWidth(this) * 4 / 5);
		lvCommon.setAnimationTime(0);
		lvCommon.setSwipeOpenOnLongPress(false);
		listDataSource = new ArrayList<Map<String, String>>();
		adapter = new SwipeAdapter(this, listDataSource, lvCommon);
		adapter.setOnLeftItemClickListener(new SwipeAdapter.onLeftItemClickListener() {
			
			@Override
			public void onLeftItemClick(View v, int position) {
				showSureDialog(position);				
			}
		});
		adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v, int position) {
				showSureDialog(position);				
			}
		});
		lvCommon.setAdapter(adapter);

	}
	private void initData() {
		lvCommon = (SwipeListView) findViewById(R.id.lvCommon);
		lvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		pDialog = Common.showProgressDialog(this);
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST,
				Urls.URL_COMMON, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// This reply goes through Common.decode before parsing, while the delete reply is
				// parsed as received.
				String retVal = Common.decode(response);
				Log.d("RESULT", retVal);
				try {
					JSONObject retJson = new JSONObject(retVal);
					if (retJson.getInt("state") == 0) {
						JSONArray dataArray = retJson.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonModel = dataArray.getJSONObject(i);
							map.put("id", jsonModel.getString("id"));
							map.put("userid", jsonModel.getString("userid"));
							map.put("username", jsonModel.getString("username"));
							map.put("addtime", jsonModel.getString("addtime"));
							map.put("appointmenttime",jsonModel.getString("appointmenttime"));
							map.put("phone",jsonModel.getString("phone"));
							map.put("address",jsonModel.getString("address"));
							map.put("content",jsonModel.getString("content"));
							map.put("backaddress",jsonModel.getString("backaddress"));
							map.put("door",jsonModel.getString("door"));
							map.put("state",jsonModel.getString("state"));
							map.put("memo",jsonModel.getString("memo"));
							listDataSource.add(map);
						}
					} else {
						m.showTextShort(retJson.getString("message"));
					}
					// Refreshes the list even when the state is nonzero, so the rows cleared in
					// onResume disappear.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					m.showTextShort(e.getMessage());
				} finally {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
				// Runs after every reply that reaches the listener, so the stored count becomes
				// the rows added so far; that is 0 when the state is nonzero.
				updateNum();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ERROR", String.valueOf(error.getMessage()));
				m.showTextShort(error.getMessage());
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("enews", "queryreissuecredentialall");
				map.put("userid", getUserInfo().getUserid());
				return map;
			}
		};
		// The tag lets onStop cancel this load with cancelAll(this).
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	private void showSureDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage("你确定要删除该记录吗？");
		// The confirm action sits on the negative button and 取消 on the neutral one. The position
		// is captured when the dialog opens.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m.showTextShort("删除");
				deleteItem(position);
			}
		});
		builder.setNeutralButton("取消", null);
		builder.create().show();
	};
	private void deleteItem(final int position) {
		StringRequest stringRequest = new StringRequest(Method.POST,
				Urls.URL_COMMON,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							m.showTextLong(json.getString("message"));
							Log.d("Result", response);
							// A nonzero state keeps the row after showing the server message.
							if (json.getInt("state") != 0) return;
							listDataSource.remove(position);
							adapter.notifyDataSetChanged();
							updateNum();
						} catch (Exception e) {
							m.showTextLong(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("ERROR", String.valueOf(error.getMessage()));
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("enews", "delreissuecredential");
				// The id is read from listDataSource when Volley builds the request body, not when
				// deleteItem is called.
				map.put("id",listDataSource.get(position).get("id"));
				map.put("userid", getUserInfo().getUserid());
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
	class ListSwipeListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent it = new Intent(BuBanZhengJianListActivity.this,
					BuBanZhengJianActivity.class);
			// Extra names match those read in BuBanZhengJianActivity.initData; flag 1 selects its
			// read-only mode.
			it.putExtra("id", listDataSource.get(position).get("id"));
			it.putExtra("userid", listDataSource.get(position).get("userid"));
			it.putExtra("flag",1);
			it.putExtra("time", listDataSource.get(position)
					.get("appointmenttime"));
			it.putExtra("door", listDataSource.get(position).get("door"));
			it.putExtra("address", listDataSource.get(position).get("address"));
			it.putExtra("phone", listDataSource.get(position).get("phone"));
			it.putExtra("content",
					listDataSource.get(position).get("content"));
			it.putExtra("backaddress", listDataSource.get(position).get("backaddress"));
			it.putExtra("state", listDataSource.get(position).get("state"));
			startActivity(it);
		};

		@Override
		public void onDismiss(final int[] reverseSortedPositions) {
			// Positions arrive in descending order, so each removal leaves the remaining lower
			// indexes unchanged; [5,2] removes index 5, then index 2.
			for (int position : reverseSortedPositions) {
				listDataSource.remove(position);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the tagged load requests are cancelled; delete requests carry no tag and still
		// complete.
		mQueue.cancelAll(this);
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
	private void updateNum() {
		SharedPreferences.Editor editor=sp.edit();
		// Stores the row count rather than an increment, so the stored number matches what the
		// list holds.
		editor.putInt("BuBanZhengJianNum", listDataSource.size());
		editor.commit();
	}
}
