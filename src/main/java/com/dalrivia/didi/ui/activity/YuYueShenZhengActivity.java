/*
 * Drives a form for booking an appointment or, when opened with flag 1, for viewing and cancelling
 * an existing one. In view mode, loadData fetches the record named by the "id" and "userid" extras
 * with "querycardno" and locks every field; otherwise it pre-fills address and phone from the
 * user's profile. The submit button then acts on isCancel: submitData validates the form and posts
 * "addcardno", while cancelYuYue posts "delcardno" with the id saved in ID. All requests go to
 * Urls.URL_COMMON through this activity's own Volley queue, and each shows a progress dialog that
 * both of its listeners close.
 */
package com.dalrivia.didi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class YuYueShenZhengActivity extends BaseActivity {

    private EditText etTime, etAddress, etPhone;
    private Button btnSubmit;
    private Spinner spCardNo;
    private RequestQueue mQueue;
    /**
     * Set only by loadData, when the loaded record is still in state "未处理". It switches the submit
     * button from creating a booking to cancelling one.
     */
    private boolean isCancel = false;
    /**
     * Id of the record loaded in view mode. It stays empty in create mode, where cancelYuYue is
     * never reached.
     */
    private String ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_yuyueshenzheng);
        SetTitle("预约审证");
        setTitleBar(R.drawable.back_bg, "", 0, "");
        mQueue = Volley.newRequestQueue(this);

        // findView must come first because the other two methods use its views. bindSpinner must
        // come before loadData so the spinner already has entries when the loaded card number
        // arrives.
        findView();
        bindSpinner();
        loadData();
    }

    private void loadData() {
        Intent it = getIntent();
        // Only flag 1 selects view mode. A missing extra defaults to 0, which leaves the form
        // editable and pre-filled.
        if (it != null && it.getIntExtra("flag", 0) == 1) {
            pDialog = Common.showProgressDialog(this);
            pDialog.show();

            final String id = it.getStringExtra("id");
            ID = id;
            final String userid = it.getStringExtra("userid");
            StringRequest stringRequest = new StringRequest(Method.POST,
                    Urls.URL_COMMON, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Unlike the submit and cancel replies, this one is run through
                                // Common.decode before parsing.
                                String decoded = Common.decode(response);
                                Log.d("Result", decoded);
                                JSONObject retJson = new JSONObject(decoded);

                                if (retJson.getInt("state") == 0) {
                                    JSONObject json = retJson.getJSONObject("data");
                                    // Each field is filled from the record and then disabled, so
                                    // the booking can be read but not edited.
                                    etTime.setText(json.getString("appointmenttime"));
                                    etTime.setEnabled(false);
                                    etAddress.setText(json.getString("address"));
                                    etAddress.setEnabled(false);
                                    etPhone.setText(json.getString("phone"));
                                    etPhone.setEnabled(false);

                                    // Common.setSpinnerItemSelectedByValue receives the record's
                                    // card number to pick the matching spinner entry.
                                    Common.setSpinnerItemSelectedByValue(spCardNo, json.getString("cardno"));
                                    spCardNo.setEnabled(false);

                                    String state = json.getString("state");
                                    // Any state other than "未处理" becomes the disabled button's
                                    // label. Only that one state turns the button into a cancel
                                    // action.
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
                            } catch (Exception e) {
                                e.printStackTrace();
                                m.showTextLong(e.getMessage());
                            } finally {
                                if (pDialog != null && pDialog.isShowing())
                                    pDialog.dismiss();
                            }

                        }

                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            m.showTextShort(error.getMessage());
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("enews", "querycardno");
                    map.put("id", id);
                    map.put("userid", userid);
                    return map;
                }

            };
            mQueue.add(stringRequest);
        } else {
            // Create mode: address and phone start from the stored user profile and stay editable.
            UserInfo info = getUserInfo();
            etAddress.setText(info.getAddress());
            etPhone.setText(info.getPhone());
        }
    }

    private void findView() {
        etTime = (EditText) findViewById(R.id.etTime);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        spCardNo = (Spinner) findViewById(R.id.spCardNo);

        // The activity itself is the click listener, and onClick dispatches by view id.
        etTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void bindSpinner() {
        // The spinner entries come from getCardNoArray. The selected entry is sent as "cardno" on
        // submit.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, this.getCardNoArray());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCardNo.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // The base class handling runs first, then this activity handles its own two views.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.etTime:
                Common.showDateDialog(this, datelistener);
                break;
            case R.id.btnSubmit:
                // isCancel is true only after loadData has found a cancellable record, so in
                // create mode this always submits.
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

    /**
     * Receives the date picked in the dialog opened from etTime and writes it into that field.
     */
    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        private int year, month, day;

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            this.year = myyear;
            this.month = monthOfYear;
            this.day = dayOfMonth;
            updateDate();
        }

        private void updateDate() {
            // monthOfYear is zero-based, hence the +1. Values are not zero-padded, so monthOfYear
            // 0 and day 9 produce year-1-9.
            etTime.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-").append(day));
        }

    };

    /*
     * 预约审证
     */
    private void submitData() {
        // The checks run in order, and the first failure sets msg; an empty msg after the chain
        // means the form is valid. For example, a filled time and address with a phone that
        // Common.isMobileNO rejects shows the fourth message.
        String msg = "";

        if (TextUtils.isEmpty(etTime.getText().toString())) {
            msg = "请选择预约时间";

        } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
            msg = "请填写送回地址";

        } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
            msg = "请填写联系电话";
        } else if (!Common.isMobileNO(etPhone.getText().toString())) {
            msg = "请填写正确的电话号码";
        }

        if (msg.length() > 0) {
            m.showTextShort(msg);
        } else {
            if (Common.checkConnection(this)) {
                pDialog = Common.showProgressDialog(this);
                pDialog.show();

                StringRequest stringRequest = new StringRequest(Method.POST,
                        Urls.URL_COMMON, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("result", response);
                        try {
                            // The reply is parsed as is, without Common.decode, and state 0 means
                            // the booking was created.
                            JSONObject retJson = new JSONObject(response);

                            if (retJson.getInt("state") == 0) {
                                m.showTextShort("预约成功，请进入‘我的服务’查看详情");

                                // finish is posted one second later rather than called at once, so
                                // the form stays visible while the success toast shows.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);

                            } else {
                                m.showTextShort(retJson.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m.showTextLong(e.getMessage());
                        } finally {
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        m.showTextShort(error.getMessage());
                        if (pDialog != null && pDialog.isShowing())
                            pDialog.dismiss();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // The values are read from the form when Volley builds the request body,
                        // which happens after validation has passed.
                        Map<String, String> map = new HashMap<String, String>();
                        UserInfo userinfo = getUserInfo();
                        map.put("enews", "addcardno");
                        map.put("userid", userinfo.getUserid());
                        map.put("cardno", spCardNo.getSelectedItem().toString());
                        map.put("username", userinfo.getUsername());
                        map.put("appointmenttime", etTime.getText().toString());
                        map.put("address", etAddress.getText().toString());
                        map.put("phone", etPhone.getText().toString());
                        return map;
                    }

                };
                mQueue.add(stringRequest);
            } else {
                m.showTextShort(getString(R.string.network_enable));
            }
        }
    }

    /**
     * Cancels the booking loaded in view mode, identified by ID and the current user's id.
     */
    private void cancelYuYue() {
        if (Common.checkConnection(this)) {
            pDialog = Common.showProgressDialog(this);
            pDialog.show();
            StringRequest stringRequest = new StringRequest(Method.POST,
                    Urls.URL_COMMON, new Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("Cancel预约审车", response);
                                JSONObject retJson = new JSONObject(response);
                                // The server message is shown, and the screen finishes two seconds
                                // later, whatever state the reply carries. Only a reply that
                                // cannot be parsed or has no message keeps the screen open.
                                m.showTextLong(retJson.getString("message"));
                                if (pDialog != null && pDialog.isShowing())
                                    pDialog.dismiss();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);
                            } catch (Exception e) {
                                m.showTextLong(e.getMessage());
                                if (pDialog != null && pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // String.valueOf turns a missing message into the text "null" for the
                            // log.
                            Log.e("取消预约审证ERROR", String.valueOf(error.getMessage()));
                            m.showTextLong(error.getMessage());
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("enews", "delcardno");
                    map.put("id", ID);
                    map.put("userid", getUserInfo().getUserid());
                    return map;
                }

            };
            mQueue.add(stringRequest);
        } else {
            m.showTextShort(getString(R.string.network_enable));
        }
    }

    @Override
    protected void HandleTitleBarEvent(int buttonId) {
        // Only button 0 (back) is handled; the right-hand button was given an empty label in
        // onCreate.
        switch (buttonId) {
            case 0:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's request queue when the screen is destroyed.
        mQueue.stop();
    }

}
