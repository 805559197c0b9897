package com.weltaren.fuc.recycleview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltaren.fuc.recycleview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout per row over a list the caller hands in (the same list object is shown, so rows the
 * caller adds appear after a notify). Subclasses bind a row in convert.
 */
public abstract class RecyclerviewBasicAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected OnItemChildClickListener onItemChildClickListener;
    private final int layoutId;
    private List<T> dataSource;

    public RecyclerviewBasicAdapter(Context context, List<T> dataSource, int layoutId) {
        this(context, dataSource, layoutId, null);
    }

    public RecyclerviewBasicAdapter(Context context, List<T> dataSource, int layoutId, OnItemChildClickListener listener) {
        this.context = context;
        this.dataSource = dataSource != null ? dataSource : new ArrayList<>();
        this.layoutId = layoutId;
        this.onItemChildClickListener = listener;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, dataSource.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /** The list the rows show; changes to it show after a notify. */
    public List<T> getDataSource() {
        return dataSource;
    }

    /** Shows this list instead (null shows nothing). */
    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource != null ? dataSource : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    /** null, "null" and blank count as empty. */
    public boolean isEmpty(String str) {
        return str == null || str.equals("null") || str.matches("^\\s*$");
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, Object object, int position);
    }
}
