/*
 * Lists companies from JSON objects, one company_layout row each showing companyname; a tap passes
 * that row's object to MainActivity.Login when MainActivity hosts the list.
 */
package com.pelrotia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrotia.MainActivity;
import com.pelrotia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.MyViewHolder> {


    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    private List<JSONObject> mData;

    public CompaniesAdapter(Context mContext, List<JSONObject> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public CompaniesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.company_layout,parent,false);
        return new CompaniesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CompaniesAdapter.MyViewHolder myViewHolder, int i) {
        try{
            // Final so the click listener captures this row's company; setting it on every bind
            // keeps a recycled row pointing at its current object.
            final JSONObject company = mData.get(i);
            // Without companyname the exception is printed and this bind sets no click listener,
            // so a recycled row keeps the one from its previous binding.
            myViewHolder.name.setText(company.getString("companyname"));
            myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing unless the context is a MainActivity.
                    if(mContext instanceof MainActivity)
                        ((MainActivity)mContext).Login(company);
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

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * layout is the tap target for the whole row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        RelativeLayout layout;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
