/*
 * Caches a thumbnail image and its row container for one picker entry, found once by id when the
 * holder is built.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class ChooseThumbImagesListViewHolder extends RecyclerView.ViewHolder {

    public final ImageView ivThumbImage;
    public final LinearLayout llRow;

    public ChooseThumbImagesListViewHolder(View itemView) {
        super(itemView);
        // Both fields are final, so the references stay fixed while the holder is recycled between
        // positions.
        this.ivThumbImage= (ImageView) itemView.findViewById(R.id.img_choose_thumbnail_thumb_image);
        this.llRow = (LinearLayout) itemView.findViewById(R.id.ll_choose_thumbnail_row);
    }
}
