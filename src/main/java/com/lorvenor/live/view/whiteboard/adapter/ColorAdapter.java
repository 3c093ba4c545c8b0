/*
 * Shows a palette of colors in a RecyclerView and makes the tapped one the shared drawing color.
 * Each row binds one entry of the color array and marks it selected when it equals the static
 * DrawShape.mPaintColor. A tap notifies the optional listener, writes the color to that static
 * field, shows it in the separate ColorView passed in, and rebinds every row so the highlight
 * moves.
 */
package com.lorvenor.live.view.whiteboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.live.view.whiteboard.ColorView;
import com.lorvenor.live.view.whiteboard.shape.DrawShape;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.MyViewHolder> {
    private Context context;
    private Integer[] data;
    private PopupWindow mWindow;
    private ColorView colorView;

    //点击事件
    OnItemClickListener onItemClickListener;

    public ColorAdapter(Context context, Integer[] data, PopupWindow window, ColorView colorView) {
        this.context = context;
        this.data = data;
        this.mWindow = window;
        this.colorView = colorView;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Here you can fill your row view
        View v = LayoutInflater.from(context).inflate(R.layout.item_holder_color, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int color = data[position];
        // The match is against the static field shared by all shapes, so a color set elsewhere is
        // also highlighted here, and a color missing from the array highlights no row.
        if (DrawShape.mPaintColor == color) {
            holder.mColorView.setColor(color, true);
        } else {
            holder.mColorView.setColor(color, false);
        }

        // The listener gets the position captured when this row was bound.
        holder.ll_color.setOnClickListener(v -> {
            // 在这里进行点击事件的处理
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position);
            }
            // Every DrawShape reads this static color. Rebinding all rows clears the old highlight
            // and marks the new one.
            DrawShape.mPaintColor = color;
            colorView.setColor(DrawShape.mPaintColor);
            this.notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list rather than an exception.
        return (data != null) ? data.length : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ColorView mColorView;
        LinearLayout ll_color;

        public MyViewHolder(View itemView) {
            super(itemView);
            mColorView = itemView.findViewById(R.id.cv_color);
            ll_color = itemView.findViewById(R.id.ll_color);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //接口
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
