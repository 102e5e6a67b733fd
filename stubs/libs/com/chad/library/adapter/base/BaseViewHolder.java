/*
 * Stand-in for BRVAH 2.x's BaseViewHolder (com.github.CymChad:BaseRecyclerViewAdapterHelper), which
 * no registry here serves. A RecyclerView.ViewHolder that finds (and caches) a row's views by id,
 * sets texts and text colours, and registers child views whose taps go to the owning
 * BaseQuickAdapter's OnItemChildClickListener with the row's current adapter position.
 * getPosition(), getAdapterPosition(), getLayoutPosition() and setIsRecyclable() are
 * RecyclerView's own.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private BaseQuickAdapter<?, ?> owner;

    public BaseViewHolder(View view) {
        super(view);
    }

    void attachTo(BaseQuickAdapter<?, ?> adapter) {
        this.owner = adapter;
    }

    /** The row's view with this id (the row itself if it has the id), or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    /** The row's root view. */
    public View getConvertView() {
        return itemView;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Taps on these child views call the adapter's OnItemChildClickListener with the row's adapter
     * position at the time of the tap.
     */
    public BaseViewHolder addOnClickListener(int... viewIds) {
        for (int id : viewIds) {
            View child = getView(id);
            if (child == null) {
                continue;
            }
            if (!child.isClickable()) {
                child.setClickable(true);
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getBindingAdapterPosition();
                    if (owner != null && pos != RecyclerView.NO_POSITION) {
                        owner.dispatchChildClick(v, pos);
                    }
                }
            });
        }
        return this;
    }
}
