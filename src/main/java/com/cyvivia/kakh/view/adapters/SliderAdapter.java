/*
 * Feeds an auto-scrolling image slider with banners whose images are loaded by Glide. Tapping a
 * banner that has a link opens it with an ACTION_VIEW intent. Each slide's text view is always
 * hidden, so only the image shows. setSlider replaces the list and refreshes the slider.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Slider;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderViewHolder> {

    /**
     * Empty until setSlider is called, so the slider starts with no pages.
     */
    private List<Slider> sliders = new ArrayList<>();
    private Activity context;

    public SliderAdapter(Activity context) {
        this.context = context;
    }

    public void setSlider(List<Slider> sliders) {
        this.sliders = sliders;
        notifyDataSetChanged();
    }

    public class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        TextView textView;
        ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imgView);

        }
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {

        // Inflated with no parent, so the item's root layout parameters are not resolved against
        // the slider.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_slider, null);

        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {

        Slider slider = sliders.get(position);

        Log.e("text", "adapter  " + slider.title);

        Glide.with(context)
                .load(slider.image_url)
                .into(viewHolder.imageView);

        // The title is logged but never shown; the text view is hidden on every bind.
        viewHolder.textView.setVisibility(View.GONE);

        // A banner with a null link ignores taps. Any non-null string is parsed as a URI and
        // passed to the system to open.
        viewHolder.imageView.setOnClickListener(v -> {
            if (slider.link != null)
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(slider.link)));
        });


    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return sliders.size();
    }



}
