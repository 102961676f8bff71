/*
 * Lists a user's completions: each row shows the venue name, a cover photo with a fallback, the
 * completion date, a code and a pending-survey button. setCompletions swaps in the data, and
 * onBindViewHolder fills a row from its Completion and that completion's venue. Tapping the button
 * hands the completion id and the row's current adapter position to the OnClickListener. After the
 * survey is answered, the caller passes that position to setSurveyAnswered, which clears the
 * pending flag on the stored item and rebinds only that row, so the button hides.
 */
package com.calrira.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrira.android.R;
import com.calrira.android.core.Utils;
import com.calrira.android.server.models.Completion;
import com.calrira.android.server.models.PlaceInReservation;
import com.calrira.android.views.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyFrinksListAdapater extends RecyclerView.Adapter<MyFrinksListAdapater.ViewHolder> {

    private final Context context;
    private final RequestManager imageLoader;
    private final Resources resources;

    private List<Completion> completions = new ArrayList<>();

    /**
     * Not final, because setOnClickListener can replace it after construction; it is invoked on
     * every pending-survey tap, so it must be set before the user can tap.
     */
    private OnClickListener clickListener;

    public MyFrinksListAdapater(Context context, RequestManager imageLoader, OnClickListener clickListener) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.resources = context.getResources();

        this.clickListener = clickListener;
    }

    /**
     * Keeps the given list rather than a copy and redraws every row; a null list makes
     * getItemCount report zero.
     */
    public void setCompletions(List<Completion> data) {
        this.completions = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_my_frinks_list_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Completion item = getItem(position);
        final PlaceInReservation place = item.getVenue();

        holder.placeName.setText(place.getName());

        // Calls size() on the photos list, so the venue's photo list must be non-null; an empty
        // list takes the clearing branch.
        if(place.getPhotos().size() != 0){
            // DiskCacheStrategy.ALL caches both the source and the resized image, and
            // thumbnail(0.5f) shows a half-resolution version first.
            imageLoader
                .load(place.getCoverPhoto())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        //If the cover picture fails, load the fallback cover photo
                        imageLoader
                            .load(place.getFallbackCoverPhoto())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .thumbnail(0.5f)
                            .into(holder.placeImage);
                        // The fallback request targets the same view; returning false lets Glide
                        // still run its normal failure handling on the original target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded image on the view as usual.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.5f)
                .into(holder.placeImage);

        } else {
            // A recycled row drops the photo of the venue it showed before.
            Glide.clear(holder.placeImage);
            // Clearing the request alone leaves whatever drawable the view holds, so the drawable
            // is also nulled.
            holder.placeImage.setImageDrawable(null);
        }

        // Calendar.getInstance uses the device's default time zone and locale, so the day shown
        // follows the device setting.
        Calendar createdDate = Calendar.getInstance();
        createdDate.setTime(item.getCreatedOn());

        // Calendar.MONTH is zero-based, so month index 2 is passed to zeroPad as 3; the day is not
        // padded, so day 5 prints as "5" before the first slash.
        String dateOfCompletion = createdDate.get(Calendar.DAY_OF_MONTH) +"/"+ Utils.zeroPad((createdDate.get(Calendar.MONTH) + 1)) +"/"+ createdDate.get(Calendar.YEAR);
        // The formatted resource string is split on the "!@" marker, and the resulting segments go
        // with the two style resources to applyStylesInStrings.
        holder.completionDate.setText(Utils.applyStylesInStrings(context,
            resources.getString(R.string.myVienosListItem_completion, dateOfCompletion).split("!@"),
            new int[]{R.style.Small, R.style.SmallBoldStrong}
        ));

        //If we have a displayID
        if(item.getDisplayId() != null){
            holder.calriraCode.setText(Utils.applyStylesInStrings(context,
                    resources.getString(R.string.myVienosListItem_vienoid, item.getDisplayId()).split("!@"),
                    new int[]{R.style.Small, R.style.SmallBoldStrong}
            ));
        } else{
        //Else we use the first characters of the completion's id
            holder.calriraCode.setText(Utils.applyStylesInStrings(context,
                    resources.getString(R.string.myVienosListItem_vienoid, item.getId().substring(0, 8)).toUpperCase().split("!@"),
                    new int[]{R.style.Small, R.style.SmallBoldStrong}
            ));
        }

        holder.pendingSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ID and adapter position
                clickListener.onListItemClickListener(item.getId(), holder.getAdapterPosition());
            }
        });

        // Set on every bind, so a recycled row never keeps the button state of the completion it
        // showed before.
        holder.pendingSurveyButton.setVisibility(item.isPendingSurvey() ? View.VISIBLE : View.GONE);
    }

    /**
     * position must be a valid index into completions; the stored Completion object is changed in
     * place before the row is rebound.
     */
    public void setSurveyAnswered(int position){
        completions.get(position).setPendingSurvey(false);

        notifyItemChanged(position);
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.clickListener = onClickListener;
    }

    public Completion getItem(int position) {
        return completions.get(position);
    }

    @Override
    public int getItemCount() {
        return completions != null ? completions.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row slot rather than the completion.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView placeName;
        private final ImageView placeImage;
        private final TextView completionDate;
        private final TextView calriraCode;
        private final Button pendingSurveyButton;

        public ViewHolder(View view){
            super(view);
            placeName = (TextView)view.findViewById(R.id.myFrinksListItem_placeName);
            placeImage = (ImageView)view.findViewById(R.id.myFrinksListItem_placeImage);
            pendingSurveyButton = (Button)view.findViewById(R.id.myFrinksListItem_pendingSurveyBtn);
            completionDate = (TextView)view.findViewById(R.id.myFrinksListItem_completionDate);
            calriraCode = (TextView)view.findViewById(R.id.myFrinksListItem_calriraCode);
        }
    }

    /**
     * Receives the completion id and adapter position when a row's pending-survey button is
     * tapped.
     */
    public interface OnClickListener{
        void onListItemClickListener(String completionId, int position);
    }
}
