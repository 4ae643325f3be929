/*
 * Lists the user's new-car inspection bookings in a swipe list. Tapping a row opens the booking
 * screen in cancel mode, and a row can be deleted after a confirm dialog. getData fetches all
 * bookings once in onCreate, rebuilds listDataSource from the reply and installs a fresh
 * SwipeAdapter over it. Row clicks, the right-item delete action and deleteItem all index into
 * that same list by position. After each load and each successful delete, the list size is saved
 * under XinCheShenHeNum in the shared preferences.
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
import com.dalrivia.didi.weidget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新车审车-列表
 *
 */
public class XinCheShenCheListActivity extends BaseActivity{

	private SwipeListView lvCommon;
	
	private SwipeAdapter adapter;
	
	/**
	 * Shared by the adapter, the click handler and deleteItem; getData swaps in a new list on each
	 * successful load, so it also builds a new adapter over it.
	 */
	private List<Map<String, String>> listDataSource = new ArrayList<Map<String,String>>();
	
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.common_listview);
		SetTitle("新车审车");
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		mQueue = Volley.newRequestQueue(this);
		initData();
		getData();
	}


	private void initData() {
		lvCommon = (SwipeListView) findViewById(R.id.lvCommon);
		// Passes id, userid and flag 1, the values XinCheShenCheActivity needs to load the booking
		// and offer cancelling.
		lvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent  it = new Intent(XinCheShenCheListActivity.this,XinCheShenCheActivity.class);
				it.putExtra("id", listDataSource.get(position).get("id"));
				it.putExtra("userid", listDataSource.get(position).get("userid"));
				it.putExtra("flag", 1);
				startActivity(it);
			}
		});
	}

	private void getData() {
		StringRequest stringRequest = new StringRequest(Method.POST,Urls.URL_COMMON,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String retVal = Common.decode(response);
				Log.d("RESULT", retVal);
				try {
					JSONObject retJson = new JSONObject(retVal);
					// Only state 0 rebuilds the list; any other state keeps the previous list and
					// adapter.
					if(retJson.getInt("state")==0){
						JSONArray dataArray = retJson.getJSONArray("data");
						listDataSource = new ArrayList<Map<String,String>>();
						for(int i=0;i<dataArray.length();i++){
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonModel = dataArray.getJSONObject(i);
							// Each field is read with getString, so a record missing any of these
							// keys throws a JSONException; it is caught below, and the adapter is
							// not replaced for that reply.
							map.put("id", jsonModel.getString("id"));
							map.put("userid",jsonModel.getString("userid"));
							map.put("username",jsonModel.getString("username"));
							map.put("addtime",jsonModel.getString("addtime"));
							map.put("appointmenttime",jsonModel.getString("appointmenttime"));
							map.put("door",jsonModel.getString("door"));
							map.put("address",jsonModel.getString("address"));
							map.put("phone",jsonModel.getString("phone"));
							map.put("state",jsonModel.getString("state"));
							map.put("memo",jsonModel.getString("memo"));
							listDataSource.add(map);
						}
						adapter = new SwipeAdapter(XinCheShenCheListActivity.this, listDataSource, lvCommon);
						adapter.setOnRightItemClickListener(listener);
						lvCommon.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					m.showTextShort(e.getMessage());
				}
				if(pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
				// Runs whether or not parsing succeeded, saving the size of whatever
				// listDataSource holds, for example 3 after a reply with three records.
				updateXinCheNum();
				
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ERROR", String.valueOf(error.getMessage()));
				m.showTextShort(error.getMessage());
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				map.put("enews", "querycarefulnewcarall");
				map.put("userid", getUserInfo().getUserid());
				return map;
			}
		};
		mQueue.add(stringRequest);
		
	}
	
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		switch (buttonId) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	SwipeAdapter.onRightItemClickListener listener = new SwipeAdapter.onRightItemClickListener() {
		
		@Override
		public void onRightItemClick(View v, int position) {
			showSureDialog(position);
			
		}
	};
	
	/**
	 * 更新新车审车的未查看数量
	 */
	private void updateXinCheNum(){
		SharedPreferences.Editor editor = sp.edit();
		// Stores the row count itself, so five rows followed by one successful delete leaves 4.
		editor.putInt("XinCheShenHeNum", listDataSource.size());
		editor.commit();
	}
	
	/**
	 * 弹出确认对话框
	 * @param position
	 */
	private void showSureDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage("你确定要删除该记录吗？");
		// Confirm sits on the negative button and cancel on the neutral one; only the confirm path
		// calls deleteItem.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m.showTextShort("删除");
				deleteItem(position);
			}
		});
		builder.setNeutralButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	

	private void deleteItem(final int position) {
		StringRequest stringRequest = new StringRequest(Method.POST,Urls.URL_COMMON,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					m.showTextLong(json.getString("message"));
					Log.d("Result", response);
					// A nonzero state returns after the message is shown, so the row stays; on
					// state 0 the row at the captured position is removed and the count saved
					// again.
					if(json.getInt("state")!=0) return;
					listDataSource.remove(position);
					adapter.notifyDataSetChanged();
					updateXinCheNum();
				} catch (Exception e) {
					m.showTextLong(e.getMessage());
				}
	
			}
		}, new Response.ErrorListener() {
	
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ERROR", String.valueOf(error.getMessage()));
				
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				map.put("enews", "delcarefulnewcar");
				// The id is read from the row at position when the body is built, which happens
				// before the response removes that row.
				map.put("id", listDataSource.get(position).get("id"));
				map.put("userid", getUserInfo().getUserid());
				return map;
			}
		};
		mQueue.add(stringRequest);
		
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels queued requests tagged with this activity when the screen stops.
		mQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
