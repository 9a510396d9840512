/*
 * Binds a list of EventsModel reminders to RecyclerView rows inflated from row_events, writing
 * each model's fields into the row's text views and tinting the row with the model's color. The
 * adapter keeps the caller's list object, so callers change that list and then notify the adapter.
 * Only the delete icon in a row is clickable, and its clicks go with the row's adapter position to
 * the single listener set through setOnItemClickListener.
 */
package com.selvivik.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivik.R;

import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.DataObjectHolder> {

    /**
     * The same list object the caller passed in, so getItemCount and binding always see the
     * caller's current contents.
     */
    private List<EventsModel> eventsModelList;

    public EventsAdapter(Context context, List<EventsModel> eventsModelList) {
        this.eventsModelList = eventsModelList;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events, parent, false);
        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position argument.
        EventsModel eventsModel = eventsModelList.get(holder.getAdapterPosition());
        // parseColor needs a string such as "#3F51B5"; a string it cannot parse throws
        // IllegalArgumentException and the row fails to bind.
        holder.rowLinear.setBackgroundColor(Color.parseColor(eventsModel.getColor()));
        holder.nameTxt.setText(eventsModel.getName());
        holder.categoryTxt.setText(eventsModel.getCategory());
        holder.dateTxt.setText(eventsModel.getDate());
        holder.timeTxt.setText(eventsModel.getTime());
        // Day count gets a unit suffix, e.g. "12" shows as "12 days".
        holder.daysTxt.setText(eventsModel.getDays() + " days");
        holder.typeTxt.setText(eventsModel.getType());
    }


    @Override
    public int getItemCount() {
        return eventsModelList.size();
    }


    class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout rowLinear;
        TextView nameTxt, categoryTxt, dateTxt, timeTxt, daysTxt, typeTxt;
        ImageView deleteIMG;

        DataObjectHolder(View itemView) {
            super(itemView);

            rowLinear = itemView.findViewById(R.id.rowLinear);
            nameTxt = itemView.findViewById(R.id.nameTxt);
            categoryTxt = itemView.findViewById(R.id.categoryTxt);
            dateTxt = itemView.findViewById(R.id.dateTxt);
            timeTxt = itemView.findViewById(R.id.timeTxt);
            daysTxt = itemView.findViewById(R.id.daysTxt);
            typeTxt = itemView.findViewById(R.id.typeTxt);
            deleteIMG = itemView.findViewById(R.id.deleteIMG);

            // Only the delete icon gets a click listener, so taps elsewhere on the row do nothing
            // here.
            deleteIMG.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set the click is ignored; the position passed can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed or laid out.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final EventsAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

}
