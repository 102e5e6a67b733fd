/*
 * Stand-in for BRVAH 2.x (com.github.CymChad:BaseRecyclerViewAdapterHelper), which no registry here
 * serves. A small working RecyclerView adapter: it inflates one row layout per item, binds each row
 * through the subclass's convert(holder, item), and reports taps on the row (item-click listener)
 * and on the child views a row registered with BaseViewHolder.addOnClickListener (item-child-click
 * listener, with the row's adapter position). No headers, footers, empty view or load-more.
 * openLoadAnimation accepts a mode and does nothing: rows are shown without an animation.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Load-animation mode "slide in from the bottom" (accepted, not animated here). */
    public static final int SLIDEIN_BOTTOM = 3;

    /** Tap on a whole row. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Tap on a child view that the row registered with BaseViewHolder.addOnClickListener. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private List<T> items;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
        this.items = new ArrayList<T>();
    }

    /** Binds one row: set its views from the item. */
    protected abstract void convert(K helper, T item);

    /** The adapter's list itself (never null); changes to it show after notifyDataSetChanged(). */
    @NonNull
    public List<T> getData() {
        return items;
    }

    /** Replaces the list (null means an empty list) and redraws all rows. */
    public void setNewData(List<T> data) {
        this.items = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** Accepts a load-animation mode (e.g. SLIDEIN_BOTTOM); rows appear without an animation. */
    public void openLoadAnimation(int animationType) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.itemChildClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // The app's adapters all use BaseViewHolder itself as K.
        K holder = (K) new BaseViewHolder(row);
        holder.attachTo(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final K holder, int position) {
        holder.attachTo(this);
        if (itemClickListener != null) {
            // Set before convert, so a click listener that convert puts on the row itself wins.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
                        itemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                    }
                }
            });
        }
        convert(holder, items.get(position));
    }

    /** Called by BaseViewHolder when a registered child view is tapped. */
    void dispatchChildClick(View view, int position) {
        if (itemChildClickListener != null) {
            itemChildClickListener.onItemChildClick(this, view, position);
        }
    }
}
