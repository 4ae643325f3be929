/*
 * Lets the user book a vehicle inspection or, when opened with flag 1, view an existing booking
 * and cancel it. In booking mode the address and phone are prefilled from the stored profile and
 * the date comes from a picker. Submit checks the form before posting addcarefulcar. In view mode
 * loadData posts querycarefulcar, fills and locks every field, and turns submit into a cancel
 * button only while the booking is unprocessed. All three requests go through post, which shares
 * one queue, one error handler and the progress dialog.
 */
package com.dalrivia.didi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约审车: 预约, 或查看(flag=1)并取消预约
 */
public class YuYueShenCheActivity extends BaseActivity {

    private EditText etTime, etAddress, etPhone;
    private Button btnSubmit;
    private Switch switchDoor;
    private RequestQueue mQueue;
    /**
     * Set only after a query shows an unprocessed booking; it switches the submit button from
     * booking to cancelling.
     */
    private boolean isCancel = false;
    /**
     * Set only in view mode, from the intent, and sent with the query and cancel requests.
     */
    private String id, userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_xincheshenche);
        SetTitle("预约审车");
        setTitleBar(R.drawable.back_bg, "", 0, "");
        mQueue = Volley.newRequestQueue(this);

        findView();
        loadData();
    }

    private void findView() {
        etTime = (EditText) findViewById(R.id.etTime);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        switchDoor = (Switch) findViewById(R.id.switchDoor);

        etTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void loadData() {
        Intent it = getIntent();
        // Any flag other than 1, including a missing flag (read as 0), opens the screen for a new
        // booking.
        if (it.getIntExtra("flag", 0) != 1) {
            UserInfo info = getUserInfo();
            etAddress.setText(info.getAddress());
            etPhone.setText(info.getPhone());
            return;
        }
        id = it.getStringExtra("id");
        userid = it.getStringExtra("userid");
        pDialog = Common.showProgressDialog(this);
        pDialog.show();
        post("querycarefulcar", new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only the query reply passes through Common.decode, which turns Base64 into
                    // text or returns the reply unchanged when it is not valid Base64. The submit
                    // and cancel replies are parsed as they arrive.
                    JSONObject retJson = new JSONObject(Common.decode(response));
                    if (retJson.getInt("state") == 0) {
                        JSONObject json = retJson.getJSONObject("data");
                        etTime.setText(json.getString("appointmenttime"));
                        etTime.setEnabled(false);
                        etAddress.setText(json.getString("address"));
                        etAddress.setEnabled(false);
                        etPhone.setText(json.getString("phone"));
                        etPhone.setEnabled(false);
                        // A door value of "1" turns the switch on; any other value leaves it off.
                        switchDoor.setChecked(json.getString("door").equals("1"));
                        switchDoor.setEnabled(false);

                        String state = json.getString("state");
                        // Any state other than 未处理 becomes the button text and disables the
                        // button, so a booking in that state cannot be cancelled here.
                        if (!state.equals("未处理")) {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setText(state);
                        } else {
                            isCancel = true;
                            btnSubmit.setText("取消预约");
                        }
                    } else {
                        m.showTextShort(retJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    m.showTextLong(e.getMessage());
                } finally {
                    dismiss();
                }
            }
        });
    }

    /**
     * DatePicker months start at 0, hence month + 1. Picking the 5th of month index 2 writes
     * year-3-5, without zero padding.
     */
    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            etTime.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day));
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.etTime:
                Common.showDateDialog(this, datelistener);
                break;
            case R.id.btnSubmit:
                if (isCancel) {
                    cancelYuYue();
                } else {
                    submitData();
                }
                break;
            default:
                break;
        }
    }

    private void submitData() {
        String msg = "";
        // The checks stop at the first empty or invalid field, and only that field's message is
        // shown.
        if (TextUtils.isEmpty(etTime.getText().toString())) {
            msg = "请选择预约时间";
        } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
            msg = "请填写地址";
        } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
            msg = "请填写联系电话";
        } else if (!Common.isMobileNO(etPhone.getText().toString())) {
            msg = "请填写正确的电话号码";
        }

        // An empty msg means every check passed; the network is checked only after the form is
        // valid.
        if (msg.length() > 0) {
            m.showTextShort(msg);
        } else if (!Common.checkConnection(this)) {
            m.showTextShort(getString(R.string.network_enable));
        } else {
            pDialog = Common.showProgressDialog(this);
            pDialog.show();
            post("addcarefulcar", new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject retJson = new JSONObject(response);
                        if (retJson.getInt("state") == 0) {
                            m.showTextShort("预约成功，请进入‘我的服务’查看详情");
                            // finishAfter closes the screen 1000 ms later, so the success toast
                            // appears while the form is still shown.
                            finishAfter(1000);
                        } else {
                            m.showTextShort(retJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m.showTextLong(e.getMessage());
                    } finally {
                        dismiss();
                    }
                }
            });
        }
    }

    private void cancelYuYue() {
        if (!Common.checkConnection(this)) {
            m.showTextShort(getString(R.string.network_enable));
            return;
        }
        pDialog = Common.showProgressDialog(this);
        pDialog.show();
        post("delcarefulcar", new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The server's message is shown whatever the state value, and the screen
                    // closes two seconds later.
                    m.showTextLong(new JSONObject(response).getString("message"));
                    finishAfter(2000);
                } catch (JSONException e) {
                    e.printStackTrace();
                    m.showTextLong(e.getMessage());
                } finally {
                    dismiss();
                }
            }
        });
    }

    /** 提交 enews 对应的请求: 查询/取消带 id、userid, 预约带表单 */
    private void post(final String enews, Listener<String> listener) {
        // Every request posts to URL_COMMON, and the enews value selects the action. A network
        // error shows the connection message and dismisses the dialog, so the listener passed in
        // receives only replies that arrived.
        mQueue.add(new StringRequest(Method.POST, Urls.URL_COMMON, listener,
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        m.showTextShort(getString(R.string.network_enable));
                        dismiss();
                    }
                }) {
            // Volley calls getParams when it sends the request, so the form fields are read at
            // that moment, not when post was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("enews", enews);
                if (enews.equals("addcarefulcar")) {
                    // userid and username come from the stored profile, not from the intent.
                    UserInfo userinfo = getUserInfo();
                    map.put("userid", userinfo.getUserid());
                    map.put("username", userinfo.getUsername());
                    map.put("appointmenttime", etTime.getText().toString());
                    map.put("door", switchDoor.isChecked() ? "1" : "0");
                    map.put("address", etAddress.getText().toString());
                    map.put("phone", etPhone.getText().toString());
                } else {
                    // These are the id and userid that loadData took from the intent.
                    map.put("id", id);
                    map.put("userid", userid);
                }
                return map;
            }
        });
    }

    private void finishAfter(long delay) {
        // new Handler() binds to the calling thread's looper. The callers are Volley response
        // listeners, which Volley delivers on the main thread, so finish also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }

    private void dismiss() {
        // The null and isShowing checks let both the reply listener and the error handler call
        // this without dismissing twice.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void HandleTitleBarEvent(int buttonId) {
        if (buttonId == 0)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
