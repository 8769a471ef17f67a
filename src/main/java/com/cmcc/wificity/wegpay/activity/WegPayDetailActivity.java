/*
 * Lets the user pick a payment agency, enter a user code, and query that account's bills. onCreate
 * reads stored user data and sends a service_agency_list request; AgencyListCallback fills
 * orderList and the chooser dialog. Picking an item in that dialog sets selectedOrderItem. The
 * generate button sends service_bill_query, and BillQueryCallback opens WegQueryActivity with the
 * result. Both requests share one shape: a JSON object with serviceName and a "ps" string holding
 * the parameters encrypted by DesEncryptor.
 */
package com.cmcc.wificity.wegpay.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.wificity.wegpay.R;
import com.cmcc.wificity.wegpay.adapter.PayTypeAdapter;
import com.cmcc.wificity.wegpay.bean.OrderItemBean;
import com.cmcc.wificity.wegpay.bean.OrderListBean;
import com.cmcc.wificity.wegpay.bean.WegQuery;
import com.cmcc.wificity.wegpay.request.AgencyListRequest;
import com.cmcc.wificity.wegpay.request.BillQueryRequest;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.request2.DesEncryptor;
import com.cmcc.wificity.wegpay.request2.PageAccessLogger;
import com.cmcc.wificity.wegpay.request2.TerminalIdProvider;
import com.cmcc.wificity.wegpay.request2.WicityPrefs;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WegPayDetailActivity extends WegpayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button payMoneyBtn;
	private String user;
	private String phone;
	private String usertokenId;
	private boolean loginFlag;
	private String cityCode;

	/**
	 * Each callback is created once with this instance and reused for every request of its kind.
	 */
	private ResultCallback<OrderListBean> agencyListCallback = new AgencyListCallback(this);
	private ResultCallback<WegQuery> billQueryCallback = new BillQueryCallback(this);
	/**
	 * These fields are package-private so that AgencyListCallback and BillQueryCallback can read
	 * and write them.
	 */
	EditText et_userCode;
	LinearLayout ll_agencyCode;
	TextView tv_companyName;
	TextView tv_title;
	ListView orderListView;
	private View view;
	List<OrderItemBean> orderList;
	/**
	 * Null until the agency list arrives or an item is picked; while it is null the generate
	 * button does nothing.
	 */
	OrderItemBean selectedOrderItem;
	private Dialog dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_left:
			finish();
			break;
		// Reachable only after AgencyListCallback sets this listener for a non-empty list.
		case R.id.order_query_layout_choice:
			dialog.show();
			break;
		case R.id.order_query_generate:
			if (selectedOrderItem != null) {
				String url = "http://203.0.113.10:8484/cqCityAppFM/lifePay/in.action";
				BillQueryRequest request = new BillQueryRequest(
						getActivity(), url);
				JSONObject json = new JSONObject();
				JSONObject obj = new JSONObject();
				try {
					// "type" is forwarded unchanged from the Intent that started this activity.
					obj.put("type", getIntent().getStringExtra("type"));
					obj.put("agencyCode", selectedOrderItem.code);
					obj.put("userCode", et_userCode.getText().toString());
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
					// The listener is set before send so the response reaches billQueryCallback.
					request.listener = billQueryCallback;
					request.send(entity);
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wegpay_activity_bill_query);
		PageAccessLogger.upload(getActivity(), "YOUR_APP_ID", PageAccessLogger.join(getClass()
				.getName(), "", "水电气缴费查询页面"));
		// These stored values are included in every request this screen sends.
		user = WicityPrefs.getInstance(getActivity()).getString(
				"user_userId");
		phone = WicityPrefs.getInstance(getActivity()).getString(
				"phone");
		loginFlag = WicityPrefs.getInstance(getActivity()).isLoggedIn();
		cityCode = WicityPrefs.getInstance(getActivity()).getString("curr_citycode");
		usertokenId = WicityPrefs.getInstance(getActivity()).getString(
				"usertokenId");
		// 请求缴费单位列表
		String url = "http://203.0.113.10:8484/cqCityAppFM/lifePay/in.action";
		AgencyListRequest request = new AgencyListRequest(getActivity(),
				url);
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", getIntent().getStringExtra("type"));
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
			json.put("serviceName", "service_agency_list");
			json.put("ps", DesEncryptor.encrypt(obj.toString(), "CHANGEME"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			StringEntity entity = new StringEntity(json.toString(),"utf-8");
			request.send(entity);
			request.listener = agencyListCallback;
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		et_userCode = (EditText) findViewById(R.id.order_query_user_code);
		tv_companyName = (TextView) findViewById(R.id.order_query_company_name);
		payMoneyBtn = (Button) findViewById(R.id.order_query_generate);
		payMoneyBtn.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.titlebar_tv_title);
		// The title is the incoming "title" extra with 缴费 appended; BillQueryCallback forwards
		// this same text.
		tv_title.setText(getIntent().getStringExtra("title") + "缴费");
		ImageButton imgBtnBack = (ImageButton) findViewById(R.id.titlebar_btn_left);
		imgBtnBack.setOnClickListener(this);
		ll_agencyCode = (LinearLayout) findViewById(R.id.order_query_layout_choice);
		// The chooser stays inert until AgencyListCallback enables it.
		ll_agencyCode.setOnClickListener(null);
		// The chooser's content is inflated without a parent and becomes the dialog's content
		// view.
		view = LayoutInflater.from(getActivity())
				.inflate(R.layout.wegpay_paytype_switch,null);
		orderListView = (ListView) view.findViewById(R.id.orderlist);

		// Starts empty so the dialog list is bound before any response; AgencyListCallback later
		// replaces both the list and the adapter.
		orderList = new ArrayList<OrderItemBean>();
		orderListView.setAdapter(new PayTypeAdapter(getActivity(), orderList));// 设置适配器
		orderListView.setOnItemClickListener(this);

		// 对话框
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 屏幕宽度（像素）

		dialog = new Dialog(getActivity(),R.style.DialogStyle);
		dialog.setTitle("请选择缴费单位");
		dialog.setContentView(view);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is 90% of the screen width in integer math, e.g. 1080 px gives 1080*9/10 =
		// 972.
		params.width = width * 9 / 10;
		dialog.getWindow().setAttributes(params);

	}

	/** List列表的子项点击 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking an item closes the chooser before updating the selection.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// position indexes orderList, which is the list held by the current adapter.
		selectedOrderItem = orderList.get(position);
		tv_companyName.setText(selectedOrderItem.name);
	}
}
