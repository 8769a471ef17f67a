package com.pelvirex.plugin.support.v4.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvirex.plugin.ProxyActivity;

/**
 * Superclass of plug-in screens. On its own it is an ordinary Activity. Once ProxyActivity has
 * handed it a proxy (setProxy, before onCreate), Android never attached it: what it does on
 * itself goes to the proxy, and Activity's own lifecycle bodies don't run. The lifecycle methods
 * are public so that ProxyActivity finds them with getMethod.
 */
public class BaseFragmentActivity extends Activity {
	private Activity proxy;
	private String appId;

	public void setProxy(Activity proxy, String dexPath, String appId) {
		this.proxy = proxy;
		this.appId = appId;
	}

	/** The proxy that shows this screen, or the screen itself. */
	public Activity getActivity() {
		return proxy == null ? this : proxy;
	}

	/**
	 * A plug-in screen to start from a proxied one opens in a new ProxyActivity; any other intent
	 * goes out unchanged.
	 */
	private Intent toProxyIntent(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			return intent;
		}
		try {
			Class<?> target = getClass().getClassLoader().loadClass(component.getClassName());
			if (!BaseFragmentActivity.class.isAssignableFrom(target)) {
				return intent;
			}
		} catch (ClassNotFoundException e) {
			return intent;
		}
		Intent proxyIntent = new Intent(intent);
		proxyIntent.setClassName(proxy, ProxyActivity.class.getName());
		proxyIntent.putExtra("extra.class", component.getClassName());
		proxyIntent.putExtra("extra.appid", appId);
		return proxyIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (proxy == null) {
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		if (proxy == null) {
			super.setContentView(layoutResID);
		} else {
			proxy.setContentView(layoutResID);
		}
	}

	@Override
	public <T extends View> T findViewById(int id) {
		return proxy == null ? super.findViewById(id) : proxy.<T>findViewById(id);
	}

	@Override
	public Intent getIntent() {
		return proxy == null ? super.getIntent() : proxy.getIntent();
	}

	@Override
	public void finish() {
		if (proxy == null) {
			super.finish();
		} else {
			proxy.finish();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		if (proxy == null) {
			super.startActivity(intent);
		} else {
			proxy.startActivity(toProxyIntent(intent));
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (proxy == null) {
			super.startActivityForResult(intent, requestCode);
		} else {
			proxy.startActivityForResult(toProxyIntent(intent), requestCode);
		}
	}

	@Override
	public void onBackPressed() {
		if (proxy == null) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	public void onStart() {
		if (proxy == null) {
			super.onStart();
		}
	}

	@Override
	public void onRestart() {
		if (proxy == null) {
			super.onRestart();
		}
	}

	@Override
	public void onResume() {
		if (proxy == null) {
			super.onResume();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		if (proxy == null) {
			super.onPostCreate(savedInstanceState);
		}
	}

	@Override
	public void onPostResume() {
		if (proxy == null) {
			super.onPostResume();
		}
	}

	@Override
	public void onPause() {
		if (proxy == null) {
			super.onPause();
		}
	}

	@Override
	public void onStop() {
		if (proxy == null) {
			super.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (proxy == null) {
			super.onDestroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (proxy == null) {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (proxy == null) {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (proxy == null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
