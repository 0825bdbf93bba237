/*
 * ArrayAdapter over any list that uses the platform's simple spinner layouts for both the closed
 * view and the dropdown rows.
 */
package br.com.cyrorel.triunfoconcepa.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter showing each item's toString(); positions match the list indexes.
 */
public class CameraAdapter<T> extends ArrayAdapter<T> {

    public CameraAdapter(Context context, List<T> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
