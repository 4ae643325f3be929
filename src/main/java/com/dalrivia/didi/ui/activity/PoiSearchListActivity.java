/*
 * Searches for places matching a keyword from the launching intent, lists the results, and starts
 * turn-by-turn navigation to the one the user taps. getData shows a progress dialog and starts an
 * asynchronous city search. The results arrive in poiListener, which stores them in pList,
 * dismisses the dialog and fills the list; with no results it closes the screen shortly after. A
 * tap reads pList and calls launchNavigator, which routes from the intent-supplied start point to
 * the chosen place and opens BNavigatorActivity. onDestroy releases the search object.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.BaiduNaviManager;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.weidget.XListView;

import java.util.List;

public class PoiSearchListActivity extends BaseActivity {
	private XListView lvSearchResult;
	PoiSearch mPoiSearch;
	/**
	 * Filled only when search results arrive; the item click handler reads it.
	 */
	private List<PoiInfo> pList ;
	/**
	 * Navigation start point built from intent extras, not from a live location fix.
	 */
	private BDLocation mLocation;
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0)
			finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_baoxianbaike);
		SetTitle("搜索结果");
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		mPoiSearch=PoiSearch.newInstance();  
        // The listener must be registered before getData starts the search, because results are
        // delivered only to it.
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        initView();
        getData();
        setListener();
	}
	private void initView(){
		lvSearchResult=(XListView)findViewById(R.id.lvBaoXianBaiKe);
	}
	private void getData(){
   	 pDialog = Common.showProgressDialog(this);
   	 pDialog.show(); 
		Intent it=getIntent();
		String searchContent=it.getStringExtra("SEARCH_CONTENT");
		// Missing Lat or Lng extras fall back to 0.0.
		double lat=it.getDoubleExtra("Lat", 0.00);
		double lng=it.getDoubleExtra("Lng", 0.00);
		String address=it.getStringExtra("Name");
		mLocation=new BDLocation();
		mLocation.setLatitude(lat);
		mLocation.setLongitude(lng);
		mLocation.setAddrStr(address);
		// Searches only the first result page, within one fixed city.
		mPoiSearch.searchInCity(new PoiCitySearchOption().city("重庆").keyword(searchContent).pageNum(0));
		 
	}
	
	private void setListener(){
		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Maps list position n to pList[n-1], so position 1 opens the first result.
				PoiInfo p=pList.get(position-1);
				launchNavigator(p);
			}
			
		});
	}
	
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {  
        public void onGetPoiResult(PoiResult result) {  
        	   Log.e("TAG", "");
        	   pList=result.getAllPoi();
        	   // The dialog is dismissed whether or not the search found anything.
        	   if(pDialog!=null&&pDialog.isShowing())pDialog.dismiss(); 
        	   if(pList!=null && pList.size()>0){
        		   SearchResultAdapter adapter=new SearchResultAdapter(pList);
        		   lvSearchResult.setAdapter(adapter);
        	   }else{
        		   m.showTextLong("抱歉，未找到相关位置");
        		   // Leaves the message on screen for 1000 ms before closing the activity.
        		   new Handler().postDelayed(new Runnable(){

    					@Override
    					public void run() {
    						finish();
    					} 
       			   },1000);
        	   }
        }
        public void onGetPoiDetailResult(PoiDetailResult result) {  
        	   Log.e("TAG", "");
        }
	};
	
	/**
	 * 发起导航
	 */
	private void launchNavigator(PoiInfo p) {
		// The start comes from the intent extras stored in getData; the end comes from the tapped
		// result's coordinates and address.
		double startLatitude = mLocation.getLatitude();
		double startLongitude = mLocation.getLongitude();
		String startName=mLocation.getAddrStr();
		double endLatitude = p.location.latitude;
		double endLongitude = p.location.longitude;
		String endName=p.address;
		BaiduNaviManager.getInstance().launchNavigator(this, startLatitude, startLongitude,startName,
				endLatitude, endLongitude, endName,
				2, true, 1, new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						// Forwards the navigator's configuration bundle unchanged as extras to
						// BNavigatorActivity.
						Intent intent = new Intent(PoiSearchListActivity.this, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	

	@Override
	protected void onDestroy() { 
	 super.onDestroy();
	 // Releases the search object created in onCreate.
	 mPoiSearch.destroy();	
	}
	
	class SearchResultAdapter extends BaseAdapter{
		private List<PoiInfo> mList;
		public SearchResultAdapter(List<PoiInfo> _list){
			mList=_list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			 // Inflates a row and looks up its two text views only when no recycled view is given;
			 // recycled rows reuse the holder stored in their tag.
			 if (convertView == null) {
				holder = new ViewHolder();  
                convertView = LayoutInflater.from(PoiSearchListActivity.this).inflate(R.layout.listitem_search_result, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);  
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);  
                convertView.setTag(holder);
			 }else{
				 holder = (ViewHolder) convertView.getTag();
			 }
			 holder.tvName.setText(mList.get(position).name);
			 holder.tvAddress.setText(mList.get(position).address);
			return convertView;
		}
		
		class ViewHolder{
			TextView tvName;
			TextView tvAddress;
		}
		
	}

}
