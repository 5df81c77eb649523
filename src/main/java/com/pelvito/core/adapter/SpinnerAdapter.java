package com.pelvito.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvito.core.R;

import java.util.ArrayList;

/**
 * Uses the same custom row for the closed spinner and its drop-down. Rows, items and count come
 * from stateList.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private Context            context;
    private ArrayList<String>  stateList;

    public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> stateList) {
        super(context, textViewResourceId, stateList);

        this.context   = context;
        // A copy, so later changes to the caller's list do not change the rows. The superclass
        // keeps the caller's list.
        this.stateList = new ArrayList<>();

        this.stateList.addAll(stateList);
    }

    private class ViewHolder {
        TextView main_text;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_spinner, parent, false);

            // Creamos el ViewHulder
            holder = new ViewHolder();
            holder.main_text = convertView.findViewById(R.id.text_main_seen);

            // guardo el holder en el tag para recuperarlo mas tarde
            convertView.setTag(holder);

        } else {
            // recuperamos el ViewHolder fomr el tag
            holder = (ViewHolder) convertView.getTag();
        }

        // Recuperamos el texto en base a la posición
        String text = stateList.get(position);

        // Seteamos el texto en el view
        holder.main_text.setText(text);
        // The tag holds the row's text so it can be read back from the view.
        holder.main_text.setTag(text);

        return convertView;
    }

    public void setStateList(ArrayList<String> stateList) {
        // Keeps the given list itself, unlike the constructor, which copies.
        this.stateList = stateList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Follows stateList, so setStateList changes the row count.
        return stateList.size();
    }

    @Override
    public String getItem(int position) {
        // Follows stateList too, so the selected item matches the row shown.
        return stateList.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
