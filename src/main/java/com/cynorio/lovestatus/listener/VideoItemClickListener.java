/*
 * Declares one callback that receives an untyped data object and its position.
 */
package com.cynorio.lovestatus.listener;

public interface VideoItemClickListener {
    void videoItemClick(Object data, int position);
}
