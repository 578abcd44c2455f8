/*
 * Binds a list of maps to rows inflated from the layout id item. ID[0] is an ImageView whose
 * background is the Integer resource id under Content[0], and each later ID is a TextView set to
 * the String under the key at the same index. Each row's views are found once and reused through
 * the ViewHolder kept in the view's tag. remove and change edit the very list passed to the
 * constructor, then notify observers.
 */
package me.mark.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TopAdapte extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> List;
    private LayoutInflater fale;
    private Context context;
    private int item;
    private String[] Content;
    private int[] ID;
    private ViewHolder holder;

    /**
     * Holds six text slots, filled from index 1, so at most six ids can be bound.
     */
    static class ViewHolder {
    	ImageView im;
        TextView[] tv = new TextView[6];
    }

    public TopAdapte(Context c, ArrayList<HashMap<String, Object>> appList, int aa,
            String[] form, int[] to) {
        List = appList;
        context = c;
        item = aa;
        fale = LayoutInflater.from(context);
        Content = new String[form.length];
        ID = new int[to.length];
        System.arraycopy(to, 0, ID, 0, to.length);
        // Keys and ids pair by index. The copy runs to to.length, so form must be at least as long
        // as to.
        System.arraycopy(form, 0, Content, 0, to.length);
    }

    public int getCount() {
        return List.size();
    }

    public Object getItem(int position) {
        return List.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    public void remove(int position){
    	List.remove(position);
    	notifyDataSetChanged();
    }
    /**
     * Replaces the map at position and keeps the other rows in order.
     */
    public void change(int position,HashMap<String,Object> map){
    	List.remove(position);
    	List.add(position,map);
    	notifyDataSetChanged();
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        int m, n,mm;
        if(convertView == null){
        	convertView = fale.inflate(item,parent,false);
        	holder = new ViewHolder();
        	holder.im = ((ImageView) convertView.findViewById(ID[0]));
            for (m = 1; m < ID.length; m++) {
            	holder.tv[m] = ((TextView) convertView.findViewById(ID[m]));

            }
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
        HashMap<String, Object> info = List.get(position);
        String[] con = new String[ID.length];
        int bmp;
        // A null map leaves the reused row showing whatever it held before.
        if (info != null) {
            for (n = 1; n < ID.length; n++) {
                con[n] = (String) info.get(Content[n]);
            }
            // The image key must map to an Integer; a missing value fails on unboxing.
            bmp = (Integer) info.get(Content[0]);
            holder.im.setBackgroundResource(bmp);
            for (mm = 1; mm < ID.length; mm++) {
            	holder.tv[mm].setText(con[mm]);
            }
            return convertView;
        } else {
            return convertView;
        }
    }
    private class AdapteListener implements View.OnClickListener {
        private int position;
        AdapteListener(int pos) {
            position = pos;
        }
        public void onClick(View v) {
            v.getId();
            HashMap item = (HashMap) getItem(position);
            holder.tv[2].getId();
        }
    }
}
