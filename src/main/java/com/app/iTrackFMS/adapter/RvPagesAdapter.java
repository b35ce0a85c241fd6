package com.app.iTrackFMS.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.ReportPageBean;

import java.util.ArrayList;

public class RvPagesAdapter extends RecyclerView.Adapter<RvPagesAdapter.ViewHolder> {

    ArrayList<ReportPageBean> data;
    /**
     * Static, so one listener serves every instance. Setting it on any adapter replaces it for all
     * of them.
     */
    private static OnItemClickListener listener;
    private Context mContext;

    // listener that will get 'hooked' to the listener in the view holder
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    // any Activity that wants to listen to click events must implement this interface
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public RvPagesAdapter(Context mContext, ArrayList<ReportPageBean> data) {
        this.data = data;
        this.mContext = mContext;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_pages_row, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RvPagesAdapter.ViewHolder holder, final int position) {
        // Get the data model based on position
        final ReportPageBean rb = data.get(position);
        // Appending "" turns pageNo into text, so setText is not given an int, which it would read
        // as a resource id.
        holder.tvCategory.setText(rb.pageNo + "");

        // The selected page gets white text on the green circle. Every other page gets
        // primary-colour text on cust_circle_tr.
        if (rb.isSelected) {
            holder.tvCategory.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.tvCategory.setBackgroundResource(R.drawable.cust_circle_green);
        } else {
            holder.tvCategory.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            holder.tvCategory.setBackgroundResource(R.drawable.cust_circle_tr);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // Provide a reference to the views for each data item
    // Provide a direct reference to each of the views with data items
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCategory;

        public ViewHolder(View itemView) {
            super(itemView);

            tvCategory = itemView.findViewById(R.id.tvCategory);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getLayoutPosition is the position as currently laid out, which can lag
                        // the adapter's data while updates are pending.
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }
    }
}
