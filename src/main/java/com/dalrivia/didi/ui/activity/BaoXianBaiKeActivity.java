/*
 * Loads an article list from the url field with Volley when the screen is created, shows a
 * progress dialog until the request ends, and fills an XListView through BaoXianBaiKeAdapter. The
 * response text is patched, decoded again and parsed into ArticleInfo objects. Tapping a row opens
 * WebViewActivity on Urls.HOST followed by that article's url. The left title-bar button, id 0,
 * closes the screen, and onDestroy stops the request queue.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrivia.didi.adapter.BaoXianBaiKeAdapter;
import com.dalrivia.didi.bean.ArticleInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;
import com.dalrivia.didi.weidget.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险百科
 *
 */
public class BaoXianBaiKeActivity extends BaseActivity {

    private XListView lvBaoXianBaiKe;
    private RequestQueue mQueue;
    private List<ArticleInfo> articleList;
    /**
     * Read by onCreate and getData, so the values these fields hold when onCreate runs decide
     * which feed is loaded and which title is shown.
     */
    protected String url = Urls.URL_BaoXianBaiKe, title = "保险百科";

    @Override
    protected void HandleTitleBarEvent(int buttonId) {
        switch (buttonId) {
            case 0: {
                finish();
                break;
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_baoxianbaike);
        SetTitle(title);
        // Only the left button gets a drawable. The right side passes 0 and an empty string, so
        // setTitleBar hides it.
        setTitleBar(R.drawable.title_back_selector, "", 0, "");

        initView();

        // The queue must exist before getData adds a request to it. It is also passed to the
        // adapter.
        mQueue = Volley.newRequestQueue(this);

        getData();

        setListener();
    }

    private void initView() {
        lvBaoXianBaiKe = (XListView) findViewById(R.id.lvBaoXianBaiKe);
        // Pull-to-refresh and load-more are both off, so the list is filled only once, by getData.
        lvBaoXianBaiKe.setPullLoadEnable(false);
        lvBaoXianBaiKe.setPullRefreshEnable(false);

    }

    private void getData() {
        // pDialog is inherited from BaseActivity. The success path and the error path both dismiss
        // it.
        pDialog = Common.showProgressDialog(this);
        pDialog.show();

        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", response);
                        try {
                            // the server sends a stray comma after the array opener; strip it before parsing
                            if(response.contains("{\"state\":0,\"data\":[,")) {
                                String rtnStr = response.replace("{\"state\":0,\"data\":[,", "{\"state\":0,\"data\":[");
                                // When the server sends no charset, Volley's StringRequest decodes
                                // the body as ISO-8859-1. Turning it back into those bytes and
                                // reading them as UTF-8 recovers multibyte text.
                                String s = new String(rtnStr.getBytes("ISO-8859-1"), "utf-8");

                                JSONObject rtnJson = new JSONObject(s);
                                if (rtnJson.getInt("state") == 0) {
                                    JSONArray rtnArray = rtnJson.getJSONArray("data");
                                    // A new list is built for each response. getString throws
                                    // JSONException if any of the four keys is missing, which
                                    // skips setting the adapter for the whole response.
                                    articleList = new ArrayList<ArticleInfo>();
                                    for (int i = 0; i < rtnArray.length(); i++) {
                                        JSONObject modelJson = rtnArray.getJSONObject(i);
                                        ArticleInfo info = new ArticleInfo();
                                        info.setId(modelJson.getString("id"));
                                        info.setPic(modelJson.getString("pic"));
                                        info.setTitle(modelJson.getString("title"));
                                        info.setUrl(modelJson.getString("url"));
                                        articleList.add(info);
                                    }

                                    BaoXianBaiKeAdapter adapter = new BaoXianBaiKeAdapter(BaoXianBaiKeActivity.this, articleList, mQueue);
                                    lvBaoXianBaiKe.setAdapter(adapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block dismisses the dialog on success and on a parse or
                            // encoding failure alike.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // m is the Msg helper created in BaseActivity.onCreate.
                        m.showTextShort(getString(R.string.network_enable));
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                }
        );
        mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still pending are not processed after the
        // screen closes.
        mQueue.stop();
    }

    private void setListener() {
        lvBaoXianBaiKe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it=new Intent(BaoXianBaiKeActivity.this,WebViewActivity.class);
                // The click position is one ahead of the articleList index. For example, a click
                // at position 1 reads articleList.get(0).
                it.putExtra("URL",Urls.HOST + articleList.get(position-1).getUrl());
                startActivity(it);
            }
        });
    }
}
