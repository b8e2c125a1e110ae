package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.pojo.City;

import java.util.List;

/**
 * The cities of the switch-city dialog, one name a row; the user's current city is ticked. The
 * list is kept by reference, so changes show after notifyDataSetChanged().
 */
public class CitiesListAdapter extends BaseAdapter {

    private List<City> citiesList;
    private LayoutInflater layoutInflater;
    private int textColor;

    public CitiesListAdapter(Activity activity, List<City> citiesList) {
        this.citiesList = citiesList;
        layoutInflater = LayoutInflater.from(activity);
        textColor = activity.getResources().getColor(R.color.textdarkgrey_color);
    }

    @Override
    public int getCount() {
        return citiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return citiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) layoutInflater.inflate(
                    android.R.layout.simple_list_item_checked, parent, false);
            // The dialog is white whatever the activity's theme.
            row.setTextColor(textColor);
        }
        City city = citiesList.get(position);
        row.setText(city.getName());
        row.setChecked(city.isCurrentCity());
        return row;
    }
}
