/*
 * Feeds a RecyclerView of bills from a list of JSON objects, one ledger_list_item_new row each,
 * and routes taps back to the hosting activity. updateList can swap the whole list at any time.
 */
package com.pelrotia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotia.BillsList;
import com.pelrotia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists bills by name. Tapping a row hands that bill's JSON object to BillsList.ShowBill.
 */
public class BillsListAdapter extends RecyclerView.Adapter<BillsListAdapter.MyViewHolder> {


    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    /**
     * Held by reference and replaced, not copied, by updateList.
     */
    private List<JSONObject> mData;

    public BillsListAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public BillsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.ledger_list_item_new,parent,false);
        return new BillsListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BillsListAdapter.MyViewHolder myViewHolder, int i) {
        try{
            // Final so the click listener can capture this row's bill; the listener is set again
            // on every bind, so a recycled row opens the bill it now shows.
            final JSONObject bill = mData.get(i);
            // A bill without a name key throws here, so the trace is printed and no new click
            // listener is set for that row.
            myViewHolder.name.setText(bill.getString("name"));
            
            myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored unless the adapter was built with a BillsList as its
                    // context.
                    if(mContext instanceof BillsList)
                        ((BillsList)mContext).ShowBill(bill);
                }
            });
        }
        catch (JSONException je){
            je.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)){
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Takes the new list by reference and rebinds every row at once.
     */
    public void updateList(List<JSONObject> data){
        this.mData = data;
        notifyDataSetChanged();
    }
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView mobile;
        TextView address;
        CardView layout;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            mobile = itemView.findViewById(R.id.mobile);
            address = itemView.findViewById(R.id.address);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
