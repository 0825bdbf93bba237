/*
 * Inflates a POI row, filling icon, title and subtitle once and the distance through refresh,
 * which the owner calls again as the distance changes.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.POI;

/**
 * One POI row: icon, title, subtitle and the distance, which refresh() brings up to date.
 */
public class POIsView extends LinearLayout {

    private final POI poi;
    private final TextView km;
    private final TextView unit;

    public POIsView(Context context, POI poi) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_d_poi, this);
        this.poi = poi;

        km = (TextView) findViewById(R.id.v_poi_km);
        unit = (TextView) findViewById(R.id.v_poi_km_unit);
        // tipo outside 0..10 gives 0, which leaves the icon empty.
        ((ImageView) findViewById(R.id.v_poi_img)).setImageResource(poi.getDrawable(true));
        ((TextView) findViewById(R.id.v_poi_title)).setText(poi.getTitulo());
        ((TextView) findViewById(R.id.v_poi_desc)).setText(poi.getSubtitulo());
        refresh();
    }

    public void refresh() {
        float distance = poi.getDistance();
        // -1 means no position yet.
        if (distance < 0) {
            km.setText("--");
        } else {
            // Metres show no decimals and any other unit one; e.g. 1234.6 with unit m shows 1235,
            // and 12.34 in another unit shows 12.3; the default locale picks the decimal
            // separator.
            km.setText(String.format(poi.getUnit().equals("m") ? "%.0f" : "%.1f", distance));
        }
        // The unit label is set even when the distance is unknown.
        unit.setText(poi.getUnit());
    }
}
