/*
 * Shows a map centred on the device's location and starts a place search from there. setMapView
 * turns on the location layer and starts a LocationClient that reports a GPS-enabled fix with an
 * address every 1000 ms in bd09ll coordinates. MyLocationListener moves the marker on each fix and
 * stores it in loc. The search button needs both text and a stored fix, and passes the query,
 * latitude, longitude and address to PoiSearchListActivity. MapView lifecycle calls are forwarded
 * from onResume, onPause and onDestroy.
 */
package com.dalrivia.didi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.PoiSearchListActivity;
import com.dalrivia.didi.util.Msg;

public class DaohangFragment extends Fragment {
	private EditText etContent;
	private Button btnSearch;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private Msg m;
	/**
	 * The latest fix from MyLocationListener. It stays null until the first fix arrives, which is
	 * what the search button checks.
	 */
	private BDLocation loc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m = new Msg(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_daohang, container, false);
		etContent = (EditText) v.findViewById(R.id.etContent);
		btnSearch = (Button) v.findViewById(R.id.btnSearch);
		setMapView(v);
		setListener();
		return v;
	}

	private void setListener() {
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With empty text or no fix yet, a toast is shown instead. The address sent as
				// "Name" is present because the client option asks for addresses.
				if (etContent.getText().toString().length() > 0) {
					if (loc != null) {
						// 开启搜索界面，并把搜索内容传递搜索页面
						Intent it = new Intent(getActivity(), PoiSearchListActivity.class);
						it.putExtra("SEARCH_CONTENT", etContent.getText().toString());
						it.putExtra("Lat", loc.getLatitude());
						it.putExtra("Lng", loc.getLongitude());
						it.putExtra("Name", loc.getAddrStr());
						startActivity(it);
					} else {
						m.showTextLong("正在定位,请稍后...");
					}
				} else {
					m.showTextLong("请输入搜索内容");
				}
			}
		});
	}

	private void setMapView(View v) {
		// 获取地图实例
		mMapView = (MapView) v.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 获取定位管理的实例
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 设置地图的缩放等级
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20));
		// 注册定位监听
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置扫描时间
		option.setScanSpan(1000);
		// 返回地址，作为导航的起点名称
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		// 开启定位
		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位服务
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 释放view
		mMapView.onDestroy();
		// The location client is stopped and the layer turned off before the map view is
		// destroyed, so no later fix is drawn on a released view.
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// activity 恢复时必须调用的方法
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	// 是否为首次定位
	boolean isFirstLoc = true;

	// 定义定位的监听事件
	public class MyLocationListener implements BDLocationListener {
		/**
		 * A null fix, or one arriving after the map view is gone, is ignored. Every other fix
		 * updates the marker and loc, but only the first recentres the map, so later panning by
		 * the user is not undone every second.
		 */
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			// 创建定位数据的构造器
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			loc = location;
			if (isFirstLoc) {
				isFirstLoc = false;
				// 获取定位位置
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				// 将定位位置显示在中间
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
