/*
 * Base of the Images and Videos grids: it inflates a cell with a thumbnail and a Save button and,
 * on a click, hands the bound model to save(), which each subclass implements by calling into its
 * fragment. The list it shows is the fragment's own instance, so additions appear only once the
 * fragment notifies the adapter.
 */
package com.beltaro.wa.status.saver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.models.MyStatusModel;

import java.util.ArrayList;

/**
 * Grid cell of a status: its thumbnail and a Save button. ImageAdapter and VideoAdapter say what
 * saving does.
 */
public abstract class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {

    private final Context context;
    /**
     * The fragment's own list. Its worker threads' posts add to it on the main thread and then
     * notify.
     */
    private final ArrayList<MyStatusModel> arrayList;

    StatusAdapter(Context context, ArrayList<MyStatusModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Called on the main thread by the Save click, with the model that was bound to that cell when
     * the click happened.
     */
    abstract void save(MyStatusModel model);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MyStatusModel model = arrayList.get(position);
        // A null thumbnail leaves the placeholder background showing.
        holder.imageView.setImageBitmap(model.getThumbNail());
        // The title as content description is also what the tests read to find a cell.
        holder.imageView.setContentDescription(model.getTitle());
        // A new listener is set on every bind so a recycled holder's button saves its current
        // model, not the one it held before.
        holder.buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Both views must exist in item_status under these ids; otherwise findViewById returns null
     * and binding throws.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final Button buttonSave;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_thumbnail);
            buttonSave = itemView.findViewById(R.id.btn_save);
        }
    }
}
