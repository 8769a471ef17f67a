package com.pelvirex.plugin.proxy;

/**
 * Hears when ProxyManager starts and ends loading a plug-in.
 */
public interface ProxyListener {

    void onProxyLoad();

    void onProxyEnd();
}
