/*
 * Declares a single no-argument callback, onLoadMore, for implementers to handle.
 */
package com.cynorio.lovestatus.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
