/*
 * Shows the home screen: an auto-cycling image slider and three cards that each open another
 * screen. `onCreateView` inflates the layout, then `initViews` wires the cards to this fragment's
 * `onClick`. After that, `setSliderView` starts observing the slider data. The slider is filled
 * only when a successful response arrives.
 */
package com.cyvivia.kakh.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Slider;
import com.cyvivia.kakh.view.activities.ChannelListActivity;
import com.cyvivia.kakh.view.activities.ClassesActivity;
import com.cyvivia.kakh.view.activities.ComplaintActivity;
import com.cyvivia.kakh.view.adapters.SliderAdapter;
import com.cyvivia.kakh.viewmodel.SettingViewModel;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced by the response's list when slider data arrives. It starts empty so it is never
     * null before then.
     */
    private List<Slider> images = new ArrayList<>();
    private SliderView sliderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        setSliderView();
        return view;
    }

    /**
     * All three cards share one listener, this fragment. `onClick` tells them apart by view id.
     */
    private void initViews(View view) {
        this.sliderView = view.findViewById(R.id.imageSlider);

        CardView cardClasses = view.findViewById(R.id.cardClasses);
        CardView cardChannel = view.findViewById(R.id.cardChannel);
        CardView cardSupport = view.findViewById(R.id.cardSupport);

        cardClasses.setOnClickListener(this);
        cardChannel.setOnClickListener(this);
        cardSupport.setOnClickListener(this);


    }

    private void setSliderView() {
        // The provider is scoped to the host activity, so this fragment gets the same
        // `SettingViewModel` instance as anything else in that activity that asks for it.
        SettingViewModel viewModel = new ViewModelProvider(requireActivity()).get(SettingViewModel.class);
        // The fragment's view is the lifecycle owner here, so no update arrives once the view is
        // destroyed.
        viewModel.slider().observe(getViewLifecycleOwner(), response -> {
            // An unsuccessful response is ignored, and the slider keeps whatever adapter it
            // already had.
            if (response.success) {
                images = response.data;
                // A new adapter is built for each successful response and then given the
                // response's list.
                SliderAdapter sliderAdapter = new SliderAdapter(requireActivity());
                sliderAdapter.setSlider(images);

                sliderView.setSliderAdapter(sliderAdapter);
                sliderView.setCurrentPagePosition(images.size());
                sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
                sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

                // Auto-cycling starts only after the adapter and animations are set.
                sliderView.startAutoCycle();
            }

        });
    }


    /**
     * Each card id opens its own activity. Any other id falls through to the default and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardClasses:
                startActivity(new Intent(getActivity(), ClassesActivity.class));
                break;
            case R.id.cardChannel:
                startActivity(new Intent(getActivity(), ChannelListActivity.class));
                break;
            case R.id.cardSupport:
                startActivity(new Intent(getActivity(), ComplaintActivity.class));
                break;
            default:
                break;
        }
    }
}
