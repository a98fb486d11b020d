/*
 * Binds a list of ledger entry JSON objects to RecyclerView rows inflated from ledger_detail_item.
 * Each row fills five TextViews from the keys dt, ty, dr, cr and bal.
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
 * Shows the entries of one account's ledger, one row per JSON object, in the columns Ledger
 * prints: date, type, debit, credit and balance.
 */
public class LedgerDetailAdapter extends RecyclerView.Adapter<LedgerDetailAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference. Later changes to the list by its owner show only after the owner notifies
     * this adapter, because no method here replaces the list.
     */
    private List<JSONObject> mData;

    public LedgerDetailAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public LedgerDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ledger_detail_item,parent,false);
        return new LedgerDetailAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LedgerDetailAdapter.MyViewHolder myViewHolder, int i) {
        try{
            // A missing key throws part way through. The fields already set keep their new text,
            // and the rest keep whatever the recycled row showed before.
            JSONObject object = mData.get(i);
            myViewHolder.date.setText(object.getString("dt"));
            myViewHolder.type.setText(object.getString("ty"));
            myViewHolder.dr.setText(object.getString("dr"));
            myViewHolder.cr.setText(object.getString("cr"));
            myViewHolder.bal.setText(object.getString("bal"));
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
     * Looks up the five TextViews once per inflated row, so binding does not search the view tree
     * each time.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView type;
        TextView dr;
        TextView cr;
        TextView bal;
        public MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            type = itemView.findViewById(R.id.type);
            dr = itemView.findViewById(R.id.dr);
            cr = itemView.findViewById(R.id.cr);
            bal = itemView.findViewById(R.id.bal);
        }
    }
}
