/*
 * Marker interface typed by the loaded data; it declares no methods, so any class can act as a
 * ContentLoader listener.
 */
package com.pelvirex.plugin.support.v4.content;

public interface LoadListener<D> {
}
