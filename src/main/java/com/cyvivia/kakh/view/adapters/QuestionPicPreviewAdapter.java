/*
 * Shows a list of question pictures as thumbnails, each loaded with Glide using one placeholder
 * image for both loading and error. Tapping a thumbnail opens a full-screen dialog whose ViewPager
 * pages through the same list, starting on the tapped picture, with a circle indicator below it.
 * When a delete callback is supplied, a row's delete icon removes the picture from the shared
 * list, notifies the RecyclerView, and then passes the removed index to the callback. Without the
 * callback, delete icons are hidden. The RecyclerView and the pager read the same list, so a
 * removal shows in both.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jsibbold.zoomage.ZoomageView;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.QuestionPic;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.interfaces.DeleteQuestionPic;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class QuestionPicPreviewAdapter extends RecyclerView.Adapter<QuestionPicPreviewAdapter.HolderItems> {

    /**
     * Activity used as the Glide context and as the owner of the full-screen dialog.
     */
    private Activity mContext;
    /**
     * Stored by reference, not copied, so a delete also removes the item from the caller's list.
     */
    private ArrayList<QuestionPic> filesPath;
    /**
     * Stays null when the two-argument constructor is used, which makes the grid view-only.
     */
    private DeleteQuestionPic deleteImage;
    /**
     * Points at the progress bar of the dialog opened most recently; fullImageDialog hides it as
     * soon as the dialog is built.
     */
    private ProgressBar progressFullGallery;


    public QuestionPicPreviewAdapter(DeleteQuestionPic deleteImage, Activity context, ArrayList<QuestionPic> filesPath) {
        mContext = context;
        this.filesPath = filesPath;
        this.deleteImage = deleteImage;
    }

    /**
     * Leaves deleteImage null, so onBindViewHolder hides every delete icon.
     */
    public QuestionPicPreviewAdapter(Activity context, ArrayList<QuestionPic> filesPath) {
        mContext = context;
        this.filesPath = filesPath;

    }

    @NonNull
    @Override
    public HolderItems onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_pic, parent, false);
        return new HolderItems(view);
    }


    @Override
    public void onBindViewHolder(@NonNull HolderItems holder, int position) {
        QuestionPic pic = filesPath.get(position);
        Log.e("object_", "A" + pic);
        // A null entry starts no image load.
        if (pic != null) {
            Log.e("object", pic.image + "");
            Glide.with(mContext)
                    .load(pic.image)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.placeholder)
                            .error(R.mipmap.placeholder))
                    .into(holder.image);
        }

        // deleteImage never changes after construction, so either every row hides the icon or
        // every row keeps the visibility set in the layout.
        if (deleteImage == null) {
            holder.delete.setVisibility(View.GONE);
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the bound position goes stale once earlier items are removed
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                Log.e("adapter_filesPath", filesPath.size() + "");
                Log.e("adapter_position", current + "");
                // The item is removed from the list before notifyItemRemoved so the item count
                // already matches. The callback then gets the index as it was before removal:
                // deleting the second of three pictures reports 1 and leaves two items.
                filesPath.remove(current);
                notifyItemRemoved(current);
                deleteImage.delete(current);
            }
        });

        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-screen gallery on this row's page. The bound position goes stale
                // once earlier items are removed, so the holder's current one is used.
                fullImageDialog(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filesPath.size();
    }

    class HolderItems extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView delete;
        private RelativeLayout holder;

        private HolderItems(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            delete = itemView.findViewById(R.id.delete);
            holder = itemView.findViewById(R.id.holder);
        }
    }


    /**
     * Builds a new dialog on every tap. The pager opens on the given index, so tapping the third
     * thumbnail opens page 2.
     */
    private void fullImageDialog(int position) {
        final Dialog galleryDialog = new Dialog(mContext, R.style.AlertDialogFullScreenTheme);
        galleryDialog.setContentView(R.layout.dialog_question_preview_full);
        progressFullGallery = galleryDialog.findViewById(R.id.progressFullScreen);
        progressFullGallery.setVisibility(View.GONE);
        ViewPager pager = galleryDialog.findViewById(R.id.viewpagerFullScreen);
        pager.setAdapter(new ViewPagerAdapter());
        pager.setCurrentItem(position);
        CircleIndicator indicator = galleryDialog.findViewById(R.id.indicatorFullScreen);
        indicator.setDrawingCacheBackgroundColor(ContextCompat.getColor(G.context, R.color.colorPrimary));

        indicator.setViewPager(pager);
        galleryDialog.setCancelable(true);
        galleryDialog.show();
        // The window size is set after show(), which makes the dialog fill the screen in both
        // directions.
        galleryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * Inner, non-static class, so it reads the outer filesPath directly and its page count follows
     * the current list.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * Constructor Method
         */
        ViewPagerAdapter() {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        public int getCount() {
            return filesPath.size();
        }

        /**
         * Inflates a zoomable page, starts the Glide load, and inserts the page at index 0 of the
         * container. The returned view is the key that isViewFromObject compares and destroyItem
         * removes.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View imageLayout = inflater.inflate(R.layout.pager_item, null);
            ZoomageView pagerImage = imageLayout.findViewById(R.id.imgPager);
            pagerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Log.e("image" + position, filesPath.get(position).image + "");
            try {
                Glide.with(mContext)
                        .load(filesPath.get(position).image)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.placeholder)
                                .error(R.mipmap.placeholder))
                        .into(pagerImage);

            } catch (Exception e) {
                Log.e("Exception", ":" + e);
                e.printStackTrace();
            }

            container.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * The container is cast to ViewPager, so this adapter works only inside a ViewPager.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Each page's key is its own view, so identity comparison is enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
