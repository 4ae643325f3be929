/*
 * Lists the user's messages in a pull-to-refresh XListView, where they can be opened or deleted.
 * getData posts a query to Urls.URL_COMMON, decodes the body with Common.decode, and rebuilds
 * msgList, the list the SimpleAdapter shares; each pull to refresh calls getData again. A tap
 * opens the message detail page in WebViewActivity. A long tap asks for confirmation, deleteItem
 * posts the delete, and result removes the row when the server answers with state 0. The FLAG
 * intent extra decides whether the back button opens MainActivity first.
 */
package com.dalrivia.didi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;
import com.dalrivia.didi.weidget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageActivity extends BaseActivity {
	private XListView lvMessage;
	private SimpleAdapter adapter;
	private List<Map<String, String>>  msgList;
	private RequestQueue mQueue;
	/**
	 * Stays empty unless the starting intent carried FLAG, which getData copies in.
	 */
	private String flag = "";

	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0) {
			// A non-empty FLAG starts MainActivity before finishing, so a screen opened with FLAG
			// leads back to MainActivity.
			if (flag.length() > 0) {
				Intent it = new Intent(this, MainActivity.class);
				startActivity(it);
			}
			finish();
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_usermessage);
		SetTitle("用户消息");
		setTitleBar(R.drawable.title_back_selector, "", 0,"");		
		// The queue is built before initView and getData, because getData sends its request at
		// once.
		mQueue=Volley.newRequestQueue(this);
		initView();
		getData();
		setListener();
	}

	
	private void initView(){
		lvMessage = (XListView)findViewById(R.id.slvMessage);
		msgList = new ArrayList<Map<String, String>>();
		// Only title and haveread are bound to the row views; the other keys stay in each map, and
		// the tap and long-tap handlers read mid from it.
		adapter = new SimpleAdapter(this, msgList, R.layout.listitem_usermsg, 
				new String[]{"title", "haveread"}, new int[]{R.id.tvTitle, R.id.tvState});
		lvMessage.setAdapter(adapter);
		// Load-more is switched off, so only onRefresh does anything and onLoadMore stays empty.
		lvMessage.setPullLoadEnable(false);
		lvMessage.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
			
			@Override
			public void onLoadMore() {

			}
		});
	}
	
	private void getData(){
		// FLAG is read inside getData, so every refresh reads the same intent extra again.
		if (getIntent().getStringExtra("FLAG") != null) {
			flag = getIntent().getStringExtra("FLAG");
		}
		
		StringRequest request = new StringRequest(Request.Method.POST,
				Urls.URL_COMMON, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							// The body goes through Common.decode before parsing; a failure in
							// either step lands in the catch, which shows the exception message.
							s = Common.decode(s);
							JSONObject rtnJson = new JSONObject(s);
							if (rtnJson.getInt("state") == 0) {
								JSONArray arrayJson = rtnJson.getJSONArray("data");                                   
								if (rtnJson.length() > 0) {
									msgList.clear();
								}
								for (int i = 0; i < arrayJson.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject modelJson = arrayJson.getJSONObject(i);
									map.put("mid", modelJson.getString("mid"));
									map.put("title", modelJson.getString("title"));
									map.put("msgtext", modelJson.getString("msgtext"));
									// A haveread value of "1" maps to the read label and any other
									// value to the unread label; the raw value is not kept.
									if(modelJson.getString("haveread").equals("1")){
										map.put("haveread", "已读");
									}
									else {
										map.put("haveread", "未读");
									}
									map.put("msgtime", modelJson.getString("msgtime"));
									map.put("to_username", modelJson.getString("to_username"));
									map.put("from_username", modelJson.getString("from_username"));
									map.put("isadmin", modelJson.getString("isadmin"));
									map.put("issys", modelJson.getString("issys"));
									
									msgList.add(map);
								}
								
								adapter.notifyDataSetChanged();
							} else {
								m.showTextLong(rtnJson.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							m.showTextLong(e.getMessage());
						} 
						finally
						{
							// The finally block ends the refresh state whatever the parse outcome,
							// including server errors and exceptions.
							lvMessage.stopRefresh();
						}		
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network error also ends the refresh, so a failed pull still finishes.
				m.showTextLong(volleyError.getMessage());
				lvMessage.stopRefresh();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("enews", "queryenewsqmsgall");
				map.put("username", getUserInfo().getUsername());
				return map;
			}
		};
		mQueue.add(request);
	}
	
	private void setListener(){
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent it = new Intent(UserMessageActivity.this, WebViewActivity.class);
			// The list position is one higher than the msgList index it stands for: position 1
			// reads msgList.get(0).
			String msgId = msgList.get(position-1).get("mid");
			String userid = getUserInfo().getUserid();
			// URL_MSG_DETAIL is used as a format string that takes the message id first and the
			// user id second.
			String url = String.format(Urls.URL_MSG_DETAIL, msgId, userid);
			it.putExtra("URL",url );
			it.putExtra("TITLE", "消息详情");
			startActivity(it);
		   }	
		});
		
		lvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is fixed when the dialog opens, and the confirm button deletes
				// whichever map sits at that index when it is pressed.
				final int index = position - 1;
				new AlertDialog.Builder(UserMessageActivity.this)
					.setTitle("删除")
					.setMessage("你确定要删除吗？")
					.setNeutralButton("确定",	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {								
									String mId = msgList.get(index).get("mid");
									deleteItem(mId, index);								
								}})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
						
								}})
					.create()
					.show();
				// Returning true reports the long press as consumed, so it ends here.
				return true;
			}
		});
	}
	
	/**
	 * Sends the delete request and passes the server reply, with the captured index, to result;
	 * msgList is not changed until that reply arrives.
	 */
	private void deleteItem(final String mId, final int index){
		m.showTextLong("删除");
		StringRequest request = new StringRequest(Request.Method.POST,
				Urls.URL_COMMON, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						result(s, index);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				m.showTextShort(volleyError.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("enews", "delenewsqmsg");
				map.put("id", mId);
				map.put("username", getUserInfo().getUsername());
				return map;
			}
		};
		
		mQueue.add(request);
	}
	
	/**
	 * The server's message is shown for any state, but only state 0 removes the row at index and
	 * refreshes the adapter.
	 */
	private void result(String result, int index){
		JSONObject json;
		try {
			json = new JSONObject(result);
			int state = json.getInt("state");
			if(state == 0){
				msgList.remove(index);
				adapter.notifyDataSetChanged();
			}
			m.showTextShort(json.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
			m.showTextShort(e.getMessage());
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
