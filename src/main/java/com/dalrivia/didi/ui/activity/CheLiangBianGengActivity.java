/*
 * Books a vehicle change registration, or shows an existing one so the user can cancel it.
 * onCreate binds the views, fills the spinner and creates the Volley queue, then initData picks
 * the mode. With intent flag 1 it copies the record's extras into the fields and locks them; it
 * then either disables submit and shows the record's state, or turns submit into a cancel button
 * through isCancel. onClick sends the submit button to cancelYuYue or submitData. Both POST to
 * Urls.URL_COMMON, differing in the "enews" value, and close the screen one second after a state-0
 * reply.
 */
package com.dalrivia.didi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.navisdk.util.common.StringUtils;
import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheLiangBianGengActivity extends BaseActivity {
    private EditText etTime;
    private EditText etAddress;
    private EditText etPhone;
    private Switch switchDoor;
    private Button btnSubmit;
    private RequestQueue mQueue;
    private Spinner spChange;
    /**
     * Spinner items loaded from R.array.carChange; the same array backs the adapter, so the
     * selected item's text is what gets sent as "content".
     */
    private String[] changeArray;
    /**
     * True only when the screen shows an existing record whose state is still "未处理"; it makes the
     * submit button cancel that record instead of booking a new one.
     */
    private boolean isCancel = false;
    /**
     * Id of the shown record, used by cancelYuYue; it stays empty when booking a new record.
     */
    private String ID = "";

    /**
     * Button 0 is the back drawable set in onCreate, so pressing it closes the screen.
     */
    @Override
    protected void HandleTitleBarEvent(int buttonId) {
        if (buttonId == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_cheliangbiangeng);
        SetTitle("车辆变更登记");
        setTitleBar(R.drawable.title_back_selector, "", 0, "");
        // findView must run first because setListener, initSpinner and initData all use the bound
        // views.
        findView();
        setListener();
        // The adapter has to be set before initData, because Common.setSpinnerItemSelectedByValue
        // selects among the adapter's items.
        initSpinner();
        // The queue is created before any click can reach cancelYuYue or submitData, which both
        // add requests to it.
        mQueue = Volley.newRequestQueue(this);
        initData();
    }

    private void initData() {
        Intent it = getIntent();
        // Flag 1 is set only by the list screen when a row is tapped; a missing extra reads as 0
        // and means a new booking.
        if (it != null && it.getIntExtra("flag", 0) == 1) {
            String time = it.getStringExtra("time");
            String door = it.getStringExtra("door");
            String address = it.getStringExtra("address");
            String content = it.getStringExtra("content");
            String phone = it.getStringExtra("phone");
            String state = it.getStringExtra("state");
            ID = it.getStringExtra("id");
            etTime.setText(time);
            etTime.setEnabled(false);
            etAddress.setText(address);
            etAddress.setEnabled(false);
            etPhone.setText(phone);
            etPhone.setEnabled(false);
            // The door extra holds "1" or "0", the same encoding submitData sends for the switch.
            switchDoor.setChecked(door.trim().equals("1") ? true : false);
            switchDoor.setEnabled(false);
            Common.setSpinnerItemSelectedByValue(spChange, content);
            spChange.setEnabled(false);
            // Any state other than the literal "未处理" leaves the record read-only: the button is
            // disabled and shows the state text instead of an action.
            if (!state.equals("未处理")) {
                btnSubmit.setEnabled(false);
                btnSubmit.setText(state);
            } else {
                isCancel = true;
                btnSubmit.setText("取消预约");
            }
        } else {
            // A new booking starts with address and phone from the stored user info; the time
            // stays empty until the date dialog sets it.
            UserInfo info = getUserInfo();
            etAddress.setText(info.getAddress());
            etPhone.setText(info.getPhone());
        }
    }

    private void findView() {
        etTime = (EditText) findViewById(R.id.etTime);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etPhone = (EditText) findViewById(R.id.etPhone);
        switchDoor = (Switch) findViewById(R.id.switchDoor);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        spChange = (Spinner) findViewById(R.id.spChange);
    }

    private void initSpinner() {
        changeArray = getResources().getStringArray(R.array.carChange);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, changeArray);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spChange.setAdapter(adapter);
    }

    private void setListener() {
        // The time field is filled by clicking, which opens the date dialog, rather than by
        // typing.
        etTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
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

    /**
     * Sends "delcolorchange" with the user id and record id. On state 0 it shows the server
     * message and finishes 1000 ms later; on any other state it shows the message and stays. No
     * progress dialog is shown here, but finally still dismisses one if it is showing.
     */
    private void cancelYuYue() {
        if (Common.checkConnection(this)) {
            StringRequest request = new StringRequest(Request.Method.POST, Urls.URL_COMMON,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("Cancel预约审车", response);
                                JSONObject retJson = new JSONObject(response);
                                if (retJson.getInt("state") == 0) {
                                    m.showTextShort(retJson.getString("message"));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CheLiangBianGengActivity.this.finish();
                                        }
                                    }, 1000);
                                } else {
                                    m.showTextShort(retJson.getString("message"));
                                }
                            } catch (Exception e) {
                                m.showTextLong(e.getMessage());
                                return;
                            } finally {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    m.showTextLong(getString(R.string.network_enable));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("enews", "delcolorchange");
                    map.put("userid", getUserInfo().getUserid());
                    // If ID is still empty, it falls back to the "id" extra from the intent.
                    if (ID == "") {
                        ID = getIntent().getStringExtra("id");
                    }
                    map.put("id", ID);
                    return map;
                }
            };
            mQueue.add(request);
        } else {
            m.showTextLong(getString(R.string.network_enable));
        }
    }

    /**
     * Checks, in order, that time, address and phone are filled and that the phone passes
     * Common.isMobileNO. Only the first failure is reported: empty time plus empty phone shows
     * just the time message. Only when all checks pass is a request built.
     */
    private void submitData() {
        String errorMsg = "";
        if (StringUtils.isEmpty(etTime.getText().toString())) {
            errorMsg = "请选择时间";
        } else if (StringUtils.isEmpty(etAddress.getText().toString())) {
            errorMsg = "请输入上门地址";
        } else if (StringUtils.isEmpty(etPhone.getText().toString())) {
            errorMsg = "请输入电话号码";
        } else if (!Common.isMobileNO(etPhone.getText().toString())) {
            errorMsg = "请输入正确的电话号码";
        }
        if (errorMsg.length() > 0) {
            m.showTextShort(errorMsg);
        } else {
            if (Common.checkConnection(this)) {
                // The progress dialog opened here is dismissed in both the success listener's
                // finally block and the error listener, so every outcome closes it.
                pDialog = Common.showProgressDialog(this);
                pDialog.show();
                StringRequest request = new StringRequest(Request.Method.POST, Urls.URL_COMMON,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String str) {
                                Log.i("TAG", str);
                                try {
                                    JSONObject rtnJson = new JSONObject(str);
                                    if (rtnJson.getInt("state") == 0) {
                                        // The local counter is raised only when the server accepts
                                        // the booking with state 0.
                                        updateNum();
                                        m.showTextShort("预约成功，请进入‘我的服务’查看详情");
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                CheLiangBianGengActivity.this.finish();
                                            }
                                        }, 1000);
                                    } else {
                                        m.showTextShort(rtnJson.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    m.showTextLong(e.getMessage());
                                } finally {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("TAG", String.valueOf(error.getMessage()));
                        m.showTextShort(R.string.network_not_good);
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        // Volley calls this when it builds the body, so the values are the field
                        // contents at send time. Door is sent as "1" or "0", and content is the
                        // selected spinner text.
                        Map<String, String> map = new HashMap<String, String>();
                        UserInfo userinfo = getUserInfo();
                        map.put("enews", "addcolorchange");
                        map.put("userid", userinfo.getUserid());
                        map.put("username", userinfo.getUsername());
                        map.put("appointmenttime", etTime.getText().toString());
                        map.put("door", switchDoor.isChecked() ? "1" : "0");
                        map.put("address", etAddress.getText().toString());
                        map.put("phone", etPhone.getText().toString());
                        map.put("content", spChange.getSelectedItem().toString());
                        return map;
                    }
                };
                mQueue.add(request);
            } else {
                m.showTextShort(getString(R.string.network_enable));
            }
        }
    }

    /**
     * Keeps the picked date and writes it as year-month-day without zero padding. monthOfYear is
     * 0-based, hence the +1: monthOfYear 2 with day 5 gives "Y-3-5".
     */
    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        private int year, month, day;

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            this.year = myyear;
            this.month = monthOfYear;
            this.day = dayOfMonth;
            updateDate();
        }

        private void updateDate() {
            etTime.setText(new StringBuilder().append(year).append("-")
                    .append((month + 1)).append("-").append(day));
        }
    };

    /**
     * Raises "CheLiangBianGengNum" by one, starting from 0 when it is absent. The list screen
     * later overwrites the same key with its row count. commit writes the value synchronously.
     */
    private void updateNum(){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("CheLiangBianGengNum", sp.getInt("CheLiangBianGengNum", 0) + 1);
        editor.commit();
    }

    /**
     * Stops the queue that onCreate created once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
