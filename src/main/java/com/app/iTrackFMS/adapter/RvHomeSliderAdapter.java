/*
 * Binds each SliderBean to a home slider card. Its title and description go into text views, and
 * its image is loaded from imageURL through DATA.loadImageFromURL with a placeholder resource. The
 * holder looks up the card's views once per inflated card, and onBindViewHolder fills them by
 * position.
 */
package com.app.iTrackFMS.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.SliderBean;
import com.app.iTrackFMS.util.DATA;

import java.util.ArrayList;

public class RvHomeSliderAdapter extends RecyclerView.Adapter<RvHomeSliderAdapter.MyViewHolder> {
    Context mContext;
    ArrayList<SliderBean> sliderBeans;

    public RvHomeSliderAdapter(Context mContext, ArrayList<SliderBean> sliderBeans) {
        this.mContext = mContext;
        // The list is kept by reference, so changes to it appear only after the caller notifies
        // the adapter.
        this.sliderBeans = sliderBeans;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_home_slider_item, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RvHomeSliderAdapter.MyViewHolder holder, int i) {
        holder.tvSliderTitle.setText(sliderBeans.get(i).title);
        holder.tvSliderDesc.setText(sliderBeans.get(i).description);
        // The placeholder is passed with every bind, for when an image is not yet loaded.
        DATA.loadImageFromURL(sliderBeans.get(i).imageURL, holder.ivSliderImg, R.mipmap.ic_placeholder_2);
    }

    @Override
    public int getItemCount() {
        return sliderBeans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSliderTitle, tvSliderDesc, tvSliderReadMore;
        ImageView ivSliderImg;

        public MyViewHolder(@NonNull View view) {
            super(view);
            ivSliderImg = view.findViewById(R.id.ivSliderImg);
            tvSliderTitle = view.findViewById(R.id.tvSliderTitle);
            tvSliderDesc = view.findViewById(R.id.tvSliderDesc);
            tvSliderReadMore = view.findViewById(R.id.tvSliderReadMore);
        }
    }
}
