// Stand-in for the Baidu search SDK's PoiSearch: searches the small list of places in places.txt (city|name|address|lat|lng).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				PoiSearch.class.getResourceAsStream("places.txt"), "UTF-8"))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\\|");
				// Needs the city to match exactly and the keyword to appear in the name or
				// address, whereas the SDK sends the search to Baidu's online service.
				if (f.length < 5 || !f[0].equals(option.city)
						|| !(f[1].contains(option.keyword) || f[2].contains(option.keyword)))
					continue;
				PoiInfo p = new PoiInfo();
				p.name = f[1];
				p.address = f[2];
				p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				found.add(p);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// pages of ten, the first numbered 0
		int from = Math.min(option.pageNum * 10, found.size());
		final List<PoiInfo> page = found.subList(from, Math.min(from + 10, found.size()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetPoiResult(new PoiResult(page.isEmpty() ? null : page));
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
