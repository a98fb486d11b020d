/*
 * Lists accounts as ledger_list_item_new rows showing name, area and phone numbers. A tap hands
 * the account's JSON object to whichever ledger screen hosts the adapter. Ledger_List and
 * CrateLedgerList both use it, each getting its own ShowLedger call. updateList swaps the data and
 * redraws.
 */
package com.pelrotia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrotia.CrateLedgerList;
import com.pelrotia.Ledger_List;
import com.pelrotia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.MyViewHolder> {


    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    private List<JSONObject> mData;

    public LedgerAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public LedgerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.ledger_list_item_new,parent,false);
        return new LedgerAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LedgerAdapter.MyViewHolder myViewHolder, int i) {
        try{
            // Final so the listener captures this row's account; rebinding a recycled row replaces
            // the listener.
            final JSONObject account = mData.get(i);
            // accountname, area, mob1 and mob2 are required; a missing key throws before the click
            // listener is set, so the row keeps any listener from its previous binding.
            myViewHolder.name.setText(account.getString("accountname"));
            myViewHolder.address.setText(account.getString("area"));
            // mob2 is appended after " - " only when non-empty, e.g. "111" and "222" give "111 -
            // 222"; the key itself must exist.
            String mobile = account.getString("mob1");
            if(!account.getString("mob2").equals(""))
                mobile+= " - " + account.getString("mob2");
            myViewHolder.mobile.setText(mobile);
            myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two checks are independent; with any other host context a tap does
                    // nothing.
                    if(mContext instanceof Ledger_List)
                        ((Ledger_List)mContext).ShowLedger(account);
                    if(mContext instanceof CrateLedgerList)
                        ((CrateLedgerList)mContext).ShowLedger(account);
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
     * The parameter shadows the field, hence this.mData; the list is held by reference and all
     * rows are rebound.
     */
    public void updateList(List<JSONObject> mData){
        this.mData = mData;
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
