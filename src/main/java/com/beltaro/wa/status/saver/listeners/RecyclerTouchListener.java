/*
 * Turns raw touches on a RecyclerView into tap and long-press callbacks carrying the adapter
 * position of the touched child. Events reach a GestureDetector: a tap is reported from
 * onInterceptTouchEvent when the detector says an up event finished a single tap, and a long press
 * from the detector's own callback. Nothing is ever intercepted, so the RecyclerView and its
 * children keep handling every touch.
 */
package com.beltaro.wa.status.saver.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltaro.wa.status.saver.interfaces.RecyclerClickListener;

/**
 * Reports a tap and a long press on a RecyclerView item with the item's position. The context may
 * be null; GestureDetector then uses the default touch settings.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerClickListener clickListener;
    private final GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on the up event of
                // a tap, which is what onInterceptTouchEvent checks before calling onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // getChildAdapterPosition can give RecyclerView.NO_POSITION, which is -1, for a
                // child being removed; that value is passed on unchanged.
                if (child != null)
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector sees an event only while a child lies under it; returning false leaves the
        // RecyclerView to handle the touch, which is why onTouchEvent below stays empty.
        if (child != null && gestureDetector.onTouchEvent(e))
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
