/*
 * Shows saved-file thumbnails and tracks which adapter positions are selected, for the action mode
 * and the fragment to read. toggleSelection flips one position and redraws only that cell, while
 * removeSelection swaps in an empty set and redraws every cell. Each bind reads the selection to
 * choose the cell's background colour.
 */
package com.beltaro.wa.status.saver.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beltaro.wa.status.saver.R;
import com.beltaro.wa.status.saver.models.MyStatusModel;

import java.util.ArrayList;

/**
 * Grid of the saved files. Selected positions are kept in a SparseBooleanArray and drawn in the
 * selection colour.
 */
public class SavedFileAdapter extends RecyclerView.Adapter<SavedFileAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<MyStatusModel> arrayList;
    /**
     * Holds only true entries, because toggleSelection deletes a key instead of storing false, so
     * size() equals the number of selected cells.
     */
    private SparseBooleanArray selectedItemsIds = new SparseBooleanArray();

    public SavedFileAdapter(Context context, ArrayList<MyStatusModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_saved_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyStatusModel model = arrayList.get(position);
        holder.imageView.setImageBitmap(model.getThumbNail());
        holder.imageView.setContentDescription(model.getTitle());
        // SparseBooleanArray.get returns false for absent keys, giving the placeholder colour; the
        // colour is set on every bind because a recycled holder would otherwise keep the previous
        // cell's background.
        holder.imageView.setBackgroundColor(ContextCompat.getColor(context, selectedItemsIds.get(position)
                ? R.color.thumbnail_selected : R.color.thumbnail_placeholder));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void toggleSelection(int position) {
        // For example, toggling position 2 twice first stores 2 so the count is 1, then deletes it
        // so the count is back to 0.
        if (selectedItemsIds.get(position))
            selectedItemsIds.delete(position);
        else
            selectedItemsIds.put(position, true);
        notifyItemChanged(position);
    }

    public void removeSelection() {
        // A new array replaces the old one, so any reference obtained earlier from getSelectedIds
        // keeps its old entries; notifyDataSetChanged is used because any number of cells may
        // change colour.
        selectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItemsIds.size();
    }

    /**
     * Returns the live array, not a copy, so the caller sees later toggles until removeSelection
     * swaps the array out.
     */
    public SparseBooleanArray getSelectedIds() {
        return selectedItemsIds;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of the item layout must itself be an ImageView, or this cast throws.
            imageView = (ImageView) itemView;
        }
    }
}
