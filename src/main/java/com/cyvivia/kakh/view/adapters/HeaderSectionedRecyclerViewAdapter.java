package com.cyvivia.kakh.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a base adapter and puts a header row (sectionLayout, its title in sectionTextId) before
 * the first base row of each section. Section positions are base positions; other rows pass
 * through to the base adapter with their positions mapped back. A section whose first position
 * is past the base's rows is not shown. Changes the base reports are passed on as a full
 * refresh while anything (a RecyclerView) observes this adapter.
 */
public class HeaderSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The header rows' view type, kept apart from the base adapter's types (RecyclerView reserves
     * only -1).
     */
    public static final int SECTION_TYPE = Integer.MAX_VALUE;

    private final Context context;
    private final int sectionLayout;
    private final int sectionTextId;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter;
    private final List<Section> sections = new ArrayList<>();

    private final RecyclerView.AdapterDataObserver baseObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderSectionedRecyclerViewAdapter(Context context, int sectionLayout, int sectionTextId,
                                              RecyclerView.Adapter<? extends RecyclerView.ViewHolder> baseAdapter) {
        this.context = context;
        this.sectionLayout = sectionLayout;
        this.sectionTextId = sectionTextId;
        this.baseAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) baseAdapter;
    }

    /**
     * A header titled title before base position firstPosition.
     */
    public static class Section {
        final int firstPosition;
        final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public SectionViewHolder(View itemView, int textId) {
            super(itemView);
            title = itemView.findViewById(textId);
        }
    }

    /**
     * Replaces the sections; they may come in any order.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        Collections.addAll(sections, newSections);
        Collections.sort(sections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        notifyDataSetChanged();
    }

    /**
     * The shown section whose header is at position, or null when position is a base row.
     */
    private Section sectionAt(int position) {
        int headersBefore = 0;
        int baseCount = baseAdapter.getItemCount();
        for (Section section : sections) {
            if (section.firstPosition >= baseCount)
                break;
            int headerPosition = section.firstPosition + headersBefore;
            if (headerPosition == position)
                return section;
            if (headerPosition > position)
                break;
            headersBefore++;
        }
        return null;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sectionAt(position) != null;
    }

    /**
     * The base position of a base row at position, or RecyclerView.NO_POSITION for a header.
     */
    public int sectionedPositionToPosition(int position) {
        int headersBefore = 0;
        int baseCount = baseAdapter.getItemCount();
        for (Section section : sections) {
            if (section.firstPosition >= baseCount)
                break;
            int headerPosition = section.firstPosition + headersBefore;
            if (headerPosition == position)
                return RecyclerView.NO_POSITION;
            if (headerPosition > position)
                break;
            headersBefore++;
        }
        return position - headersBefore;
    }

    private int shownSectionCount() {
        int count = 0;
        int baseCount = baseAdapter.getItemCount();
        for (Section section : sections) {
            if (section.firstPosition < baseCount)
                count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + shownSectionCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position))
            return SECTION_TYPE;
        return baseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionLayout, parent, false);
            return new SectionViewHolder(view, sectionTextId);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        boolean first = !hasObservers();
        super.registerAdapterDataObserver(observer);
        if (first)
            baseAdapter.registerAdapterDataObserver(baseObserver);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        if (!hasObservers())
            baseAdapter.unregisterAdapterDataObserver(baseObserver);
    }
}
