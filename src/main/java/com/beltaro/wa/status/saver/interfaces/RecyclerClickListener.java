/*
 * Tap and long-press callbacks for a list item, with its view and position.
 */
package com.beltaro.wa.status.saver.interfaces;

import android.view.View;

public interface RecyclerClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
