/*
 * Runs one plug-in load off the main thread through the manager's prepareProxy and, unless it is a
 * preload, launches the plug-in's view action with the pending extras, class name and app id the
 * manager holds. It reads and clears that pending state, which the manager sets before starting
 * the task. It also brackets the work with the listener's onProxyLoad and onProxyEnd callbacks,
 * including on cancellation.
 */
package com.pelvirex.plugin.proxy;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelvirex.plugin.bean.ProxyModel;
import com.pelvirex.plugin.util.Logger;

final class ProxyLoadTask extends AsyncTask {
    private String appId;
    final ProxyManager manager;
    private boolean preload;

    public ProxyLoadTask(ProxyManager proxyManager, String appId, boolean preload) {
        this.manager = proxyManager;
        this.appId = appId;
        this.preload = preload;
    }

    @Override
    protected final Object doInBackground(Object... arg1) {
        // prepareProxy is synchronized on the manager, so concurrent tasks load one after another;
        // its result, possibly null, reaches onPostExecute.
        return this.manager.prepareProxy(this.preload, this.appId);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if (this.manager.listener != null) {
            // onPostExecute does not run after cancellation, so ending the listener here keeps
            // each onProxyLoad matched by an onProxyEnd.
            this.manager.listener.onProxyEnd();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        ProxyModel proxyModel = (ProxyModel) result;
        super.onPostExecute(proxyModel);
        if (!this.preload) {
            // A null model means the load failed, so nothing is launched, though the listener is
            // still ended below.
            if (proxyModel != null) {
                Intent intent = new Intent();
                intent.setAction(ProxyManager.ACTION_PROXY_VIEW);
                if (this.manager.pendingIntent != null) {
                    intent.putExtras(this.manager.pendingIntent);
                    // Pending values are cleared once copied so a later launch does not carry them
                    // over.
                    this.manager.pendingIntent = null;
                }
                if (this.manager.pendingClassName != null) {
                    intent.putExtra("extra.class", this.manager.pendingClassName);
                    this.manager.pendingClassName = null;
                }
                intent.putExtra("extra.appid", this.appId);
                // A negative request code comes from startProxyApp's -1, meaning no result is
                // wanted, and the start goes through the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (this.manager.requestCode < 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.manager.startActivity(intent);
                } else {
                    // Without a live Activity there is nothing to return a result to, so it falls
                    // back to a plain new-task start.
                    if (this.manager.activity == null || this.manager.activity.isFinishing()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.manager.startActivity(intent);
                    } else {
                        Logger.debug("startLoadProxy", "requestCode=" + this.manager.requestCode);
                        this.manager.activity.startActivityForResult(intent, this.manager.requestCode);
                    }
                    // Reset so the next launch defaults to no result unless a request code is
                    // supplied again.
                    this.manager.requestCode = -1;
                }
            }
            Logger.debug("ProxyManager", "加载完成->" + this.appId + "->" + proxyModel);
        } else {
            Logger.debug("ProxyManager", "预加载完成->" + this.appId + "->" + proxyModel);
        }
        if (this.manager.listener != null) {
            this.manager.listener.onProxyEnd();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (this.manager.listener != null) {
            this.manager.listener.onProxyLoad();
        }
    }
}
