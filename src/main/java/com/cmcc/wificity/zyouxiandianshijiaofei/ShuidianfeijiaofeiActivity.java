/*
 * Screen for paying water, electricity and gas bills. onCreate reports the page visit, wires up
 * the lists, grids and a delete dialog, and then either starts a login screen (request 0) or loads
 * the saved accounts. A successful login or a return from the add-account screen (request 300)
 * loads them again. Every server call has the same shape: the parameters in main are encrypted by
 * DesEncryptor into a ps field next to serviceName, and the body is sent with a callback that
 * updates this activity's package-private fields. Tapping a type adds an account, tapping a row
 * queries its bill, and long-pressing a row offers deletion.
 */
package com.cmcc.wificity.zyouxiandianshijiaofei;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.wificity.wegpay.adapter.AccountAdapter;
import com.cmcc.wificity.wegpay.adapter.GridAdapter;
import com.cmcc.wificity.wegpay.activity.WegPayDetailActivity;
import com.cmcc.wificity.wegpay.activity.WegpayBaseActivity;
import com.cmcc.wificity.wegpay.bean.PayDetailBean;
import com.cmcc.wificity.wegpay.bean.PayInfoBean;
import com.cmcc.wificity.wegpay.bean.WegQuery;
import com.cmcc.wificity.wegpay.request.BillListRequest;
import com.cmcc.wificity.wegpay.request.BillQueryRequest;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.request.SimpleResultRequest;
import com.cmcc.wificity.wegpay.request2.DesEncryptor;
import com.cmcc.wificity.wegpay.request2.PageAccessLogger;
import com.cmcc.wificity.wegpay.request2.TerminalIdProvider;
import com.cmcc.wificity.wegpay.request2.WicityPrefs;
import com.cmcc.wificity.wegpay.bean.BillBean;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//水电气费缴费
public class ShuidianfeijiaofeiActivity extends WegpayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Both grids share one adapter over the three bill types, and the callbacks switch which of
	 * the grids and the list is visible.
	 */
	GridView billGridView;
	GridView typeGridView;
	ListView billListView;

	TextView titleView;
	private GridAdapter gridAdapter;
	AccountAdapter listAdapter;

	/**
	 * billTypeIcons, billTypeNames and typeCodes are parallel arrays: position 0 is water, 1 is
	 * electricity and 2 is gas. onItemClick indexes them by the same grid position, so they must
	 * keep the same length and order.
	 */
	public static int[] billTypeIcons = new int[] {
			R.drawable.wegpay_icon_water,
			R.drawable.wegpay_icon_electricity,
			R.drawable.wegpay_icon_gas
			};
	public static String[] billTypeNames = new String[] {
			"水费",
			"电费",
			"燃气费"
			};
	
	/**
	 * Filled by loadBills from preferences and reused by the query and delete requests, which
	 * therefore rely on loadBills having run first.
	 */
	private String userId, tokenId, phone, cityCode;
	private boolean loggedIn;
	/**
	 * Set by BillListCallback and null until the first successful list reply.
	 */
	List<PayDetailBean> bills;
	//Dialog
	private Dialog actionDialog;
	/**
	 * Row last tapped, which BillQueryCallback reads to fill the extras for the next screen.
	 */
	PayDetailBean currentBill;
	private PayDetailBean selectedBill;
	/**
	 * Position of the long-pressed row, paired with selectedBill and used by BillDeleteCallback to
	 * remove it from bills.
	 */
	int selectedIndex = 0;
	private String[] typeCodes = new String[]{
			"001",
			"002",
			"003"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//页面访问统计
		PageAccessLogger.upload(getActivity(), "AP500000000000010437", PageAccessLogger.join(this.getClass().getName(), "", "水电气缴费主页"));
		
		setContentView(R.layout.activity_shuidianfeijiaofei);

		billListView = (ListView) findViewById(R.id.ListView_bills);
		typeGridView = (GridView) findViewById(R.id.GridView_type);
		billGridView = (GridView) findViewById(R.id.GridView_bill);
		titleView = (TextView) findViewById(R.id.TextView_title);
		titleView.setText("水电气缴费");
		
		gridAdapter = new GridAdapter(getActivity(), billTypeNames, billTypeIcons);
		typeGridView.setAdapter(gridAdapter);
		billGridView.setAdapter(gridAdapter);

		((ImageButton)findViewById(R.id.ImageButton_back)).setOnClickListener(this);
		typeGridView.setOnItemClickListener(this);
		billGridView.setOnItemClickListener(this);
		billListView.setOnItemClickListener(this);
		billListView.setOnItemLongClickListener(this);

		//底部
		View footview=LayoutInflater.from(getActivity()).inflate(R.layout.wegpay_home_list_footer, null);
		// A clickable footer handles its own taps, so onItemClick never gets the footer's
		// position, which would be one past the end of bills.
		footview.setClickable(true);
		billListView.addFooterView(footview);
		
		View editView = LayoutInflater.from(getActivity()).inflate(R.layout.wegpay_delete_dialog, null);
		Button deleteButton = (Button) editView.findViewById(R.id.Button_delete);
		Button cancelButton = (Button) editView.findViewById(R.id.Button_cancel);

		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		actionDialog = new Dialog(getActivity(),
				R.style.DeleteDialogStyle);
		actionDialog.setContentView(editView);
		WindowManager.LayoutParams params = actionDialog.getWindow().getAttributes();
		// The dialog takes 70% of the screen width, e.g. 1080 × 7 / 10 = 756 px. Multiplying first
		// avoids integer truncation to zero.
		params.width = screenWidth * 7 / 10;
		actionDialog.getWindow().setAttributes(params);

		// When the user is not logged in, the bills load only after onActivityResult sees a
		// successful login under request code 0.
		if (!WicityPrefs.getInstance(getActivity()).isLoggedIn()) {
			Intent intent = new Intent();
			intent.setClassName(getActivity(),
					"com.cmcc.wificity.activity.WicityValidationLoginActivity");
			startActivityForResult(intent, 0);
		}else{
			loadBills();
		}
		
	}
	//获取数据
	private void loadBills() {
		// Read from preferences on every call, so a login that just finished is picked up.
		userId = WicityPrefs.getInstance(getActivity()).getString("user_userId");
		phone = WicityPrefs.getInstance(getActivity()).getString("phone");
		loggedIn = WicityPrefs.getInstance(getActivity()).isLoggedIn();
		cityCode = WicityPrefs.getInstance(getActivity()).getString("curr_citycode");
		tokenId = WicityPrefs.getInstance(getActivity()).getString("usertokenId");
		BillListRequest request = new BillListRequest(getActivity(),"http://203.0.113.193:8484/cqCityAppFM/lifePay/in.action");

		JSONObject res = new JSONObject();
		JSONObject main = new JSONObject();
		
		try {
		
			// The list request sends an empty type, while query and delete send the row's month as
			// type.
			main.put("type", "");
			main.put("userId", userId);
			main.put("tokenId", tokenId);
			main.put("callType", "001");
			main.put("phone", phone);
			main.put("areaCode", cityCode);
			
			// terminalId is the user id when logged in and the device id otherwise. Every request
			// here uses the same rule.
			if (loggedIn) {
				main.put("terminalId", userId);
			} else {
				main.put("terminalId",TerminalIdProvider.getTerminalId(getActivity()));
			}
			
			res.put("serviceName", "service_history_list");
			// If encryption fails, ps is null, and JSONObject.put with a null value leaves the key
			// out of the body.
			res.put("ps", DesEncryptor.encrypt(main.toString(), "CHANGEME"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			StringEntity entity = new StringEntity(res.toString(),"utf-8");
			request.listener = billListCallback;
			request.send(entity);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 0, any result other than RESULT_OK closes the screen. For request 300, the
		// list reloads whatever the add-account screen returns.
		switch (requestCode) {
		case 0:
			if (resultCode != RESULT_OK) {
				finish();
			}else{
				loadBills();
			}
			break;
		case 300:
			loadBills();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ImageButton_back:
			finish();
			break;
		case R.id.Button_cancel:
			if (actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
			break;
		// Uses selectedBill from the last long press and the user fields loaded by loadBills.
		case R.id.Button_delete:
			if (actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
			
			SimpleResultRequest request = new SimpleResultRequest(
					getActivity(),"http://203.0.113.193:8484/cqCityAppFM/lifePay/in.action");
			JSONObject res = new JSONObject();
			JSONObject main = new JSONObject();
			try {
				// Same field mapping as the query request: month to type, code to agencyCode,
				// amount to userCode.
				main.put("type", selectedBill.month);
				main.put("agencyCode", selectedBill.code);
				main.put("userCode", selectedBill.amount);
				main.put("userId", userId);
				main.put("tokenId", tokenId);
				main.put("phone", phone);
				main.put("callType", "001");
				main.put("areaCode", cityCode);
				
				if (loggedIn) {
					main.put("terminalId", userId);
				} else {
					main.put("terminalId", TerminalIdProvider.getTerminalId(getActivity()));
				}
				res.put("serviceName", "service_history_del");
				res.put("ps", DesEncryptor.encrypt(main.toString(), "CHANGEME"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				StringEntity entity = new StringEntity(res.toString(),"utf-8");
				request.listener = billDeleteCallback;
				request.send(entity);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch (parent.getId()) {
		// Both grids fall through to one case, and the position picks the title and type code. For
		// example, position 1 sends "电费" and "002", and the result comes back as request 300.
		case R.id.GridView_bill:
		case R.id.GridView_type://加入新的帐号
			Intent intent = new Intent(getActivity(), WegPayDetailActivity.class);
			intent.putExtra("title", billTypeNames[position]);
			intent.putExtra("type", typeCodes[position]);
			startActivityForResult(intent,300);
			break;
		case R.id.ListView_bills:
			// The list has no header views, so position indexes bills directly.
			currentBill = bills.get(position);
			BillQueryRequest request = new BillQueryRequest(
					getActivity(),"http://203.0.113.193:8484/cqCityAppFM/lifePay/in.action");

			JSONObject res = new JSONObject();
			JSONObject main = new JSONObject();

			try {
				main.put("type", currentBill.month);
				main.put("agencyCode", currentBill.code);
				
				main.put("userCode", currentBill.amount);
				main.put("userId", userId);
				main.put("tokenId", tokenId);
				main.put("phone", phone);
				main.put("callType", "001");
				main.put("areaCode", cityCode);
				
				if (loggedIn) {
					main.put("terminalId", userId);
				} else {
					main.put("terminalId",TerminalIdProvider.getTerminalId(getActivity()));
				}
				
				res.put("serviceName", "service_bill_query");
				res.put("ps", DesEncryptor.encrypt(main.toString(), "CHANGEME"));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				StringEntity entity = new StringEntity(res.toString(),
						"utf-8");
				request.listener = billQueryCallback;
				request.send(entity);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		switch (parent.getId()) {
		case R.id.ListView_bills:
			// Returning true below consumes the long press, so no ordinary item click follows.
			actionDialog.show();
			selectedBill = bills.get(position);
			selectedIndex = position;
			break;
		}
		return true;
	}
	
	/**
	 * Field initializers run before onCreate, so these callbacks exist before loadBills first
	 * sends.
	 */
	private ResultCallback<BillBean> billListCallback = new BillListCallback(this);
	private ResultCallback<PayInfoBean> billDeleteCallback = new BillDeleteCallback(this);
	private ResultCallback<WegQuery> billQueryCallback = new BillQueryCallback(this);
}
