/*
 * Shows bitmaps as thumbnails and tracks one chosen index in the public selectedImage, which
 * starts at 0. Tapping a thumbnail stores its position and redraws every row, so only the chosen
 * row has the primary-colour background.
 */
package com.dallalin.app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.ui.viewholders.ChooseThumbImagesListViewHolder;

import java.util.List;

public class ChooseThumbImagesListAdapter extends RecyclerView.Adapter<ChooseThumbImagesListViewHolder> {

    Context context;
    List<Bitmap> thumbImagesList;
    /**
     * The caller reads this to learn the pick. Before any tap it is 0, meaning the first
     * thumbnail.
     */
    public int selectedImage = 0;

    public ChooseThumbImagesListAdapter(Context context, List<Bitmap> thumbImagesList) {
        this.context = context;
        this.thumbImagesList = thumbImagesList;
    }

    @NonNull
    @Override
    public ChooseThumbImagesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_choose_thumb, parent, false);
        return new ChooseThumbImagesListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseThumbImagesListViewHolder holder, int position) {

        final Bitmap thumbImage = thumbImagesList.get(position);

        holder.ivThumbImage.setImageBitmap(thumbImage);

        holder.llRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the position captured when this row was bound.
                selectedImage = position;
                // A full refresh is needed because the previously chosen row must also lose its
                // highlight.
                notifyDataSetChanged();
            }
        });

        // Both branches set a colour because holders are recycled. A row reused from the chosen
        // one would otherwise keep the highlight.
        if (selectedImage == position) {
            holder.llRow.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.llRow.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {
        return (thumbImagesList != null) ? thumbImagesList.size() : 0;
    }
}
