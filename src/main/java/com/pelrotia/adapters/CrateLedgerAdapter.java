/*
 * Shows ledger entries as crate_ledger_list_item rows, one per JSON object in list order, copying
 * each entry's dt, ty, marka, issue, crbal and rec values into text views. The list is fixed at
 * construction and rows are display only.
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

public class CrateLedgerAdapter extends RecyclerView.Adapter<CrateLedgerAdapter.MyViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    private List<JSONObject> mData;

    public CrateLedgerAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        // Stored by reference; with no update method, changes need a notify call on this adapter
        // to appear.
        this.mData = mData;
    }

    @Override
    public CrateLedgerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.crate_ledger_list_item,parent,false);
        return new CrateLedgerAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CrateLedgerAdapter.MyViewHolder myViewHolder, int i) {
        try{
            JSONObject object = mData.get(i);
            // dt, ty, marka, issue and crbal are required; if one is missing the trace is printed
            // and the views bound after it, rec included, keep their old text.
            myViewHolder.date.setText(object.getString("dt"));
            myViewHolder.type.setText(object.getString("ty"));
            myViewHolder.marka.setText(object.getString("marka"));
            myViewHolder.issue.setText(object.getString("issue"));
            // crbal fills the view with id bal.
            myViewHolder.bal.setText(object.getString("crbal"));
            // rec is optional: without the key the view is emptied, so a reused row keeps no
            // earlier value. It is bound last, after crbal.
            if(object.has("rec"))
            myViewHolder.rec.setText(object.getString("rec"));
            else myViewHolder.rec.setText("");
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

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView type;
        TextView marka;
        TextView issue;
        TextView rec;
        TextView bal;
        public MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            type = itemView.findViewById(R.id.type);
            marka = itemView.findViewById(R.id.marka);
            issue = itemView.findViewById(R.id.issue);
            rec = itemView.findViewById(R.id.rec);
            bal = itemView.findViewById(R.id.bal);
        }
    }
}
