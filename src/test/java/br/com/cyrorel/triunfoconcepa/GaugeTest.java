/*
 * Checks the flow gauges: each side's CircularSeekBar shows Veiculos against Capacidade, coloured
 * by how full it is, and null values show placeholders. Sections are copied from the server's
 * first one, put back as a pair, and the TrechoService instance is dropped before the flows screen
 * opens, so the new data is fetched.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.services.TrechoService;

import com.devadvance.circularseekbar.CircularSeekBar;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GaugeTest extends AppTestCase {

    private JSONObject trecho(Object veiculos, int capacidade) throws Exception {
        // The toString round trip gives an independent copy, so changing one side leaves the
        // server's section and the other side alone.
        return new JSONObject(((JSONArray) server.data("trechos")).getJSONObject(0).toString())
                .put("Veiculos", veiculos).put("Capacidade", capacidade);
    }

    private void show(JSONObject left, JSONObject right) throws Exception {
        server.put("trechos", new JSONArray().put(left).put(right));
        Field f = TrechoService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        menu(R.id.v_s_menu_fluxos);
    }

    private CircularSeekBar bar(int side) {
        return (CircularSeekBar) activity.fluxoView.findViewById(side).findViewById(R.id.v_fluxo_unico_progress);
    }

    @Test
    public void gaugeShowsVehiclesAgainstCapacity() throws Exception {
        // The same 30 vehicles are 25% of 120 and 75% of 40; green against red shows that the
        // colour follows the ratio, not the count.
        show(trecho(30, 120), trecho(30, 40));
        waitFor("gauges filled", () -> bar(R.id.v_fluxo_left).getProgress() == 30 && bar(R.id.v_fluxo_right).getProgress() == 30);
        assertEquals(120, bar(R.id.v_fluxo_left).getMax());
        assertEquals(40, bar(R.id.v_fluxo_right).getMax());
        assertEquals(Color.parseColor("#A3D900"), bar(R.id.v_fluxo_left).getCircleProgressColor());
        assertEquals(Color.parseColor("#C80000"), bar(R.id.v_fluxo_right).getCircleProgressColor());
    }

    @Test
    public void nullVehiclesShowNDAndNullTravelTimeIsHidden() throws Exception {
        // A null Veiculos shows N/D on that side, and a null TempoViagem shows -- MIN.
        show(trecho(JSONObject.NULL, 100).put("TempoViagem", JSONObject.NULL), trecho(10, 100));
        View left = activity.fluxoView.findViewById(R.id.v_fluxo_left);
        assertEquals("N/D", ((TextView) left.findViewById(R.id.v_fluxo_unico_val)).getText().toString());
        assertEquals("-- MIN", ((TextView) activity.fluxoView.findViewById(R.id.v_fluxo_tempo)).getText().toString());
    }
}
