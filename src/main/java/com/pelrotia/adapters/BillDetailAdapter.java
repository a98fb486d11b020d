/*
 * Shows the lines of one bill in a RecyclerView: each JSON object in the list becomes one
 * bill_item row, bound by key in list order, with two keys optional.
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

public class BillDetailAdapter extends RecyclerView.Adapter<BillDetailAdapter.MyViewHolder> {

    /**
     * getItemViewType reports TYPE_HEADER for position 0 and TYPE_ITEM for every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    /**
     * The caller's list itself, not a copy; there is no update method here, so changes to it show
     * only after a notify call on this adapter.
     */
    private List<JSONObject> mData;

    public BillDetailAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public BillDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        // Inflated against parent without attaching, so RecyclerView can add the row itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.bill_item,parent,false);
        return new BillDetailAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BillDetailAdapter.MyViewHolder myViewHolder, int i) {
        try{
            // itm, nug, kg, price, per and basic are required: a missing key throws, the stack
            // trace is printed, and the views bound after it in this row keep whatever they showed
            // before.
            JSONObject object = mData.get(i);
            myViewHolder.item.setText(object.getString("itm"));
            myViewHolder.nug.setText(object.getString("nug"));
            myViewHolder.kg.setText(object.getString("kg"));
            myViewHolder.price.setText(object.getString("price"));
            myViewHolder.per.setText(object.getString("per"));
            myViewHolder.basic.setText(object.getString("basic"));
            // exp and netamt are optional. Each view shows its key's value, or nothing when the key
            // is missing, so a reused row keeps no earlier value.
            if(object.has("exp"))
            myViewHolder.exp.setText(object.getString("exp"));
            else myViewHolder.exp.setText("");
            if(object.has("netamt"))
            myViewHolder.net.setText(object.getString("netamt"));
            else myViewHolder.net.setText("");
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
        // Counts every object, the one at position 0 included.
        return mData.size();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item;
        TextView nug;
        TextView kg;
        TextView price;
        TextView per;
        TextView basic;
        TextView exp;
        TextView net;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            nug = itemView.findViewById(R.id.nug);
            kg = itemView.findViewById(R.id.kg);
            price = itemView.findViewById(R.id.price);
            per = itemView.findViewById(R.id.per);
            basic = itemView.findViewById(R.id.basic);
            exp = itemView.findViewById(R.id.exp);
            net = itemView.findViewById(R.id.net);
        }
    }
}
