/*
 * Shows a list of filters: each row has a localised name, an icon loaded through the supplied
 * image loader and a checkbox, and every check change is written to the caller's map under the
 * filter id. The map is shared by reference, so the caller reads the selections straight from it,
 * and each bind restores a row's checkbox from it. setFilters replaces the list and redraws every
 * row. A tap anywhere on a row is routed to the checkbox, and each bind or toggle plays one shake
 * animation on the icon.
 */
package com.calrira.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.calrira.android.R;
import com.calrira.android.server.models.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This RecyclerView Adapter is for Filters
 */
public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {

    private final Context context;
    private final RequestManager imageLoader;
    private final Resources resources;

    private List<Filter> filters = new ArrayList<>();

    /**
     * Owned by the caller and written in place; a filter with no entry here counts as unchecked.
     */
    private final HashMap<String, Boolean> checkedStates;
    /**
     * Loaded on the first bind and then shared by every row's icon.
     */
    private Animation shakeAnimation;

    public FiltersAdapter(Context context, RequestManager imageLoader, HashMap<String, Boolean> checkedStates){
        this.imageLoader = imageLoader;
        this.context = context;
        this.resources = context.getResources();
        this.checkedStates = checkedStates;
    }

    /**
     * Keeps the given list itself rather than a copy, and notifyDataSetChanged rebinds every
     * visible row; a null list makes getItemCount report zero.
     */
    public void setFilters(List<Filter> data) {
        this.filters = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_filters_list_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Filter filter = getItem(position);

        holder.nameText.setText(filter.getText().getLocalised());

        imageLoader
            .load(filter.getIcon())
            .into(holder.iconImage);

        //Loading animation and starting it
        if(shakeAnimation == null){
            shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_error);
        }
        holder.iconImage.startAnimation(shakeAnimation);

        // Restore the stored checked state of this filter
        boolean isChecked = false;
        // The containsKey check avoids unboxing a null Boolean for a filter that has no entry yet.
        if(checkedStates.containsKey(filter.getId())){
            isChecked = checkedStates.get(filter.getId());
        }
        // Detach the recycled listener so restoring the state doesn't overwrite the previous filter's state
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isChecked);
        // The new listener captures this row's filter, so checking filter "a" stores {"a": true}
        // even after the holder is later reused for another filter.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkedStates.put(filter.getId(), isChecked);
                holder.iconImage.startAnimation(shakeAnimation);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and fires its listener, so a row tap records
                // state exactly as a direct checkbox tap does.
                holder.checkBox.performClick();
            }
        });
    }

    public Filter getItem(int position) {
        return filters.get(position);
    }

    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row slot rather than the filter.
        return position;
    }

    /**
     * Caches the row's views, looked up once at creation so that binds skip findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView nameText;
        private final ImageView iconImage;
        private final CheckBox checkBox;
        private final View container;

        public ViewHolder(View view){
            super(view);

            // The row root itself, which takes the row-wide click.
            container = view;
            nameText = (TextView)view.findViewById(R.id.filterItem_text);
            iconImage = (ImageView)view.findViewById(R.id.filterItem_image);
            checkBox = (CheckBox)view.findViewById(R.id.filterItem_checkBox);
        }
    }
}
