/*
 * Fills a RecyclerView with contact rows from a list of ContactsModel, showing each contact's
 * name, number and photo in the row_contacts layout. Each holder sends taps on its two image
 * buttons to one listener set through setOnItemClickListener, with the tapped view and the row's
 * position, so the caller can tell both the button and the contact.
 */
package com.selvivik.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivik.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.DataObjectHolder> {

    private List<ContactsModel> contactsModelList;
    private Context context;

    public ContactAdapter(Context context, List<ContactsModel> contactsModelList) {
        this.context = context;
        this.contactsModelList = contactsModelList;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contacts, parent, false);
        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        // The holder's adapter position is used here, not the position argument; the two are the
        // same during a normal bind.
        ContactsModel contactsModel = contactsModelList.get(holder.getAdapterPosition());
        // Name and number are trimmed outside the try block, so a null value throws here and is
        // not caught by the avatar fallback.
        holder.ContactName.setText(contactsModel.getName().trim());
        holder.ContactNumber.setText(contactsModel.getNumber().trim());
        try {
            Log.e("imgsimgs", contactsModel.getImage() + holder.getAdapterPosition());
            // The image string is parsed as a content URI and decoded as a full bitmap. Any
            // failure, including a null or unreadable URI, falls to the default avatar.
            Bitmap photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(contactsModel.getImage().trim()));
            holder.ContactImg.setImageBitmap(photo);
        } catch (Exception e) {
            // Fall back to the default avatar when the contact photo can't be loaded
            holder.ContactImg.setImageResource(R.drawable.contact_default);
            Log.e("imgsimgs", "failed" + holder.getAdapterPosition());
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return contactsModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is never reused
        // for a different position; onCreateViewHolder ignores the type.
        return position;
    }


    class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView ContactImg;
        TextView ContactName, ContactNumber;
        ImageView SendIMG, whatsappIMG;

        DataObjectHolder(View itemView) {
            super(itemView);

            ContactImg = itemView.findViewById(R.id.ContactImg);
            SendIMG = itemView.findViewById(R.id.SendIMG);
            whatsappIMG = itemView.findViewById(R.id.whatsappIMG);
            ContactName = itemView.findViewById(R.id.ContactName);
            ContactNumber = itemView.findViewById(R.id.ContactNumber);

            SendIMG.setOnClickListener(this);
            whatsappIMG.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * All holders read this field at click time, so a listener set after rows are bound still
     * receives their taps.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final ContactAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

}
