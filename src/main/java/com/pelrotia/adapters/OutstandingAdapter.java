/*
 * Binds account JSON objects to rows of outstanding_list_item showing the name, the phone numbers,
 * the area and the amount. The owning screen can swap in a filtered list with updateList, which
 * redraws every row.
 */
package com.pelrotia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows each account's outstanding amount with its phones and area. The rows do not respond to
 * taps.
 */
public class OutstandingAdapter extends RecyclerView.Adapter<OutstandingAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Replaced wholesale by updateList; getItemCount and binding read whichever list is current.
     */
    private List<JSONObject> mData;

    public OutstandingAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public OutstandingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.outstanding_list_item,parent,false);
        return new OutstandingAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OutstandingAdapter.MyViewHolder myViewHolder, int i) {
        try{
            JSONObject account = mData.get(i);
            myViewHolder.name.setText(account.getString("accountname"));
            // mob2 is appended after " - " only when it is non-empty: mob1 "111" with mob2 "222"
            // gives "111 - 222", while an empty mob2 leaves "111". A missing mob2 key throws
            // instead, and this row's mobile, area and amount keep the recycled row's text.
            String mobile = account.getString("mob1");
            if(!account.getString("mob2").equals(""))
                mobile+= " - " + account.getString("mob2");
            myViewHolder.mobile.setText(mobile);
            myViewHolder.address.setText(account.getString("area"));
            myViewHolder.amount.setText(account.getString("amt"));
        }
        catch (JSONException je){
            je.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the list by reference and redraws every row, for example after filtering.
     */
    public void updateList(List<JSONObject> jsonObjects){
        this.mData = jsonObjects;
        // Rebinds all rows, since no per-item difference between the old and new list is worked
        // out.
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView mobile;
        TextView address;
        TextView amount;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            mobile = itemView.findViewById(R.id.mobile);
            address = itemView.findViewById(R.id.address);
            amount = itemView.findViewById(R.id.amount);
        }
    }
}
