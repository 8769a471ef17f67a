/*
 * Shows the bills for one account and lets the user pay one month. onCreate restores the account
 * details and the bill list passed by BillQueryCallback. Tapping a bill either shows a status
 * dialog or sends service_bill_order, whose PayOrderCallback starts payment. Returning with
 * REQUEST_PAY re-queries bills through BillItemsCallback, which replaces detailList and the
 * adapter. Every request reuses the agency code, type and user code from the starting Intent.
 */
package com.cmcc.wificity.wegpay.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.wificity.wegpay.R;
import com.cmcc.wificity.wegpay.adapter.QueryDetailAdapter;
import com.cmcc.wificity.wegpay.bean.PayOrderBean;
import com.cmcc.wificity.wegpay.bean.WegQueryDetailItem;
import com.cmcc.wificity.wegpay.request.BillQueryRequest;
import com.cmcc.wificity.wegpay.request.PayOrderRequest;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.request2.DesEncryptor;
import com.cmcc.wificity.wegpay.request2.PageAccessLogger;
import com.cmcc.wificity.wegpay.request2.TerminalIdProvider;
import com.cmcc.wificity.wegpay.request2.WicityPrefs;
import com.cmcc.wificity.zyouxiandianshijiaofei.ShuidianfeijiaofeiActivity;
import com.pelvirex.plugin.util.SerializeUtil;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 本类为水电气缴费界面
 */
public class WegQueryActivity extends WegpayBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Request code shared with PayOrderCallback for the payment activity.
	 */
	protected static final int REQUEST_PAY = 100;
	
	private TextView tv_title;
	private TextView tv_username;
	private TextView tv_usercode;
	private TextView tv_agencyName;
	private Button payMoneyBtn;
	private String user;
	private String phone;
	private String usertokenId;
	private boolean loginFlag;
	private String cityCode;
	ListView listView;
	/**
	 * Taken from getIntent() in onCreate; queryBills and onItemClick read type, agencyCode and
	 * userCode from it, so both need onCreate to have run.
	 */
	private Intent intent;
	List<WegQueryDetailItem> detailList;
	private WegQueryDetailItem selectedDetailItem;
	private int selectedPosition;
	
	private ResultCallback<PayOrderBean> payOrderCallback = new PayOrderCallback(this);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("水电气返回");
		// The result code is not checked, so a cancelled payment also triggers a re-query.
		if(requestCode == REQUEST_PAY){
			queryBills();
		}
	}
	/**
	 * Rebuilds the service_bill_query request from the saved Intent and stored user data, with a
	 * new BillItemsCallback for each call.
	 */
	final void queryBills(){
		String url = "http://203.0.113.10:8484/cqCityAppFM/lifePay/in.action";
		BillQueryRequest request = new BillQueryRequest(getActivity(), url);
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", intent.getStringExtra("type"));
			obj.put("agencyCode", intent.getStringExtra("agencyCode"));
			obj.put("userCode", intent.getStringExtra("userCode"));
			obj.put("userId", user);
			obj.put("tokenId", usertokenId);
			obj.put("phone", phone);
			obj.put("callType", "001");
			obj.put("areaCode", cityCode);
			// Logged-in users send their user id as terminalId; others send the id from
			// TerminalIdProvider.
			if(loginFlag){
				obj.put("terminalId", user);
			}else{
				obj.put("terminalId", TerminalIdProvider.getTerminalId(getActivity()));
			}
			json.put("serviceName", "service_bill_query");
			json.put("ps", DesEncryptor.encrypt(obj.toString(), "CHANGEME"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			StringEntity entity = new StringEntity(json.toString(),"utf-8");
			
			request.listener = new BillItemsCallback(this);
			request.send(entity);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PageAccessLogger.upload(getActivity(), "YOUR_APP_ID", PageAccessLogger.join(getClass().getName(),"","水电气缴费缴费页面"));
		setContentView(R.layout.wegpay_activity_bill_query_two);
		user = WicityPrefs.getInstance(getActivity()).getString("user_userId");
		phone = WicityPrefs.getInstance(getActivity()).getString("phone");
		loginFlag = WicityPrefs.getInstance(getActivity()).isLoggedIn();
		cityCode = WicityPrefs.getInstance(getActivity()).getString("curr_citycode");
		usertokenId = WicityPrefs.getInstance(getActivity()).getString("usertokenId");
		intent = getIntent();
		
		// Bill items arrive as a string under "detialList" and are turned back into a list by
		// SerializeUtil.fromString; a missing extra leaves detailList null.
		String json = intent.getStringExtra("detialList");
		detailList = json == null ? null : (List<WegQueryDetailItem>) SerializeUtil.fromString(json);
		tv_username = (TextView) findViewById(R.id.order_query_username);
		tv_usercode = (TextView) findViewById(R.id.order_query_usercode);
		tv_agencyName = (TextView) findViewById(R.id.order_query_agency_name);
		tv_title = (TextView) findViewById(R.id.titlebar_tv_title);
		tv_usercode.setText(intent.getStringExtra("userCode"));
		tv_agencyName.setText(intent.getStringExtra("company"));
		tv_username.setText(intent.getStringExtra("userName"));
		
		ImageButton imgBtnBack = (ImageButton) findViewById(R.id.titlebar_btn_left);
		payMoneyBtn = (Button) findViewById(R.id.order_query_generate);
		payMoneyBtn.setOnClickListener(this);
		imgBtnBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		// Item clicks are only enabled when bills exist, so onItemClick does not run against a
		// null list from onCreate.
		if(detailList != null && detailList.size()>0){
		listView.setAdapter(new QueryDetailAdapter(getActivity(),detailList));
		listView.setOnItemClickListener(this);
		}
		// The "type" extra is parsed as an integer; 1, 2 and 3 map to billTypeNames[0], [1] and
		// [2] plus 缴费, and any other number keeps the layout's title.
		switch (Integer.valueOf(intent.getStringExtra("type"))) {
		case 1:
			tv_title.setText(ShuidianfeijiaofeiActivity.billTypeNames[0]+"缴费");
			break;
		case 2:
			tv_title.setText(ShuidianfeijiaofeiActivity.billTypeNames[1]+"缴费");
			break;
		case 3:
			tv_title.setText(ShuidianfeijiaofeiActivity.billTypeNames[2]+"缴费");
			break;
		default:
			break;
		}
		
	}
	/**单击事件监听*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; any other id, including the pay button's, falls to
		// default and does nothing.
		case R.id.titlebar_btn_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedDetailItem = detailList.get(position);
		selectedPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// HANGUP and FAIL bills are not ordered: HANGUP offers a confirm that re-runs queryBills,
		// and FAIL only shows a notice.
		if(selectedDetailItem.status.equals("HANGUP")){
			//显示提示信息
			builder.setTitle("提示")
			.setMessage("支付已成功,等待确认缴费")
			.setPositiveButton("确定", new ConfirmQueryListener(this)).show();
			return;
		}else if(selectedDetailItem.status.equals("FAIL")){
			//显示支付成功,缴费失败,系统提示信息
			builder.setTitle("提示")
			.setMessage("支付成功,缴费失败,请咨询重庆城客户处理")
			.setPositiveButton("确定", new DismissListener(this)).show();
			return;
		}
		String url = "http://203.0.113.10:8484/cqCityAppFM/lifePay/in.action";
		PayOrderRequest request = new PayOrderRequest(getActivity(), url);

		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", intent.getStringExtra("type"));
			obj.put("agencyCode", intent.getStringExtra("agencyCode"));
			obj.put("userCode", intent.getStringExtra("userCode"));
			// month is the only field that picks which bill is ordered; the rest matches
			// queryBills.
			obj.put("month", selectedDetailItem.month);
			obj.put("userId", user);
			obj.put("tokenId", usertokenId);
			obj.put("phone", phone);
			obj.put("callType", "001");
			obj.put("areaCode", cityCode);
			if(loginFlag){
				obj.put("terminalId", user);
			}else{
				obj.put("terminalId", TerminalIdProvider.getTerminalId(getActivity()));
			}
			json.put("serviceName", "service_bill_order");
			json.put("ps", DesEncryptor.encrypt(obj.toString(), "CHANGEME"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			StringEntity entity = new StringEntity(json.toString(),"utf-8");
			// payOrderCallback is one instance reused for every order.
			request.listener = payOrderCallback;
			request.send(entity);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
	}
}
