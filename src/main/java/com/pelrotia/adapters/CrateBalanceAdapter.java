/*
 * Shows one crate_balance_list_item row per account JSON object, with name, value, area, phone
 * numbers, details and balance read by key. updateList swaps in a new list and redraws every row;
 * rows have no tap handling.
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

public class CrateBalanceAdapter extends RecyclerView.Adapter<CrateBalanceAdapter.MyViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    /**
     * Held by reference; updateList replaces it.
     */
    private List<JSONObject> mData;

    public CrateBalanceAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public CrateBalanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.crate_balance_list_item,parent,false);
        return new CrateBalanceAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CrateBalanceAdapter.MyViewHolder myViewHolder, int i) {
        try{
            final JSONObject account = mData.get(i);
            // All seven keys read below are required; the first missing one throws, the trace is
            // printed and this row's later views keep their previous text.
            myViewHolder.name.setText(account.getString("accountname"));
            myViewHolder.amount.setText(account.getString("value"));
            myViewHolder.address.setText(account.getString("area"));
            // mob2 is appended only when non-empty: mob1 111 with mob2 222 shows "111 - 222", with
            // an empty mob2 just "111"; the mob2 key must still exist.
            String mobile = account.getString("mob1");
            if(!account.getString("mob2").equals(""))
                mobile+= " - " + account.getString("mob2");
            myViewHolder.mobile.setText(mobile);
            myViewHolder.details.setText(account.getString("details"));
            myViewHolder.balance.setText(account.getString("balance"));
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
     * Holds the given list by reference and rebinds all rows.
     */
    public void updateList(List<JSONObject> jsonObjects){
        this.mData = jsonObjects;
        notifyDataSetChanged();
    }
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        /**
         * Bound to R.id.value in the layout and filled from the value key.
         */
        TextView amount;
        TextView mobile;
        TextView address;
        TextView details;
        TextView balance;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            amount = itemView.findViewById(R.id.value);
            mobile = itemView.findViewById(R.id.mobile);
            address = itemView.findViewById(R.id.address);
            details = itemView.findViewById(R.id.details);
            balance = itemView.findViewById(R.id.balance);
        }
    }
}
