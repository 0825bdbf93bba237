/*
 * Drives each menu screen of the real MainActivity. Each test loads JSON for an action name into
 * the server with server.put, opens the screen through menu(id), and then checks the shown texts,
 * visibility flags, started intents, toasts, shared preferences or Robolectric media-player
 * shadows. The activity, server, menu, idle, waitFor and texts members are inherited from
 * AppTestCase. Where loading finishes later than the menu call, the test waits on a condition with
 * waitFor.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.VideoView;

import br.com.cyrorel.triunfoconcepa.services.AudioService;
import br.com.cyrorel.triunfoconcepa.services.AudioService.AudioStatus;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.view.BoletinView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ScreensTest extends AppTestCase {

    private static JSONArray json(String s) throws Exception {
        // Lets JSON literals use single quotes. Every apostrophe becomes a double quote, so
        // "{'a':1}" becomes {"a":1}, and a value can never contain a literal apostrophe.
        return new JSONArray(s.replace('\'', '"'));
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void obrasListsTheServersRoadworks() throws Exception {
        server.put("obras", json("[{'ID':70,'Tipo':2,'MensagemEx':'Fresagem no km 71','Data':'/Date(now-1h)/',"
                + "'VisivelAte':'/Date(now+1d)/','Url':null}]"));
        menu(R.id.v_s_menu_obras);
        assertTrue(activity.isShownScreen(activity.obrasView));
        assertTrue(texts(activity.obrasView).contains("Fresagem no km 71"));
        // The "no roadworks" warning stays hidden once the list has at least one item.
        assertFalse(find(R.id.v_s_obra_no_obra).isShown());
    }

    @Test
    public void obrasEmptyShowsTheWarning() throws Exception {
        // An empty array shows the warning and hides the list.
        server.put("obras", new JSONArray());
        menu(R.id.v_s_menu_obras);
        assertTrue(find(R.id.v_s_obra_no_obra).isShown());
        assertFalse(find(R.id.v_s_obra_list).isShown());
    }

    @Test
    public void boletimTapPlaysItsFileAndAnotherAfterIt() throws Exception {
        String url = "https://www.tollroad.example//upload/boletim/teste-1530.wav";
        String other = "https://www.tollroad.example//upload/boletim/teste-1600.wav";
        // ShadowMediaPlayer can only prepare a source that has media info registered for it. Here
        // each source gets a 60000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A device's player: a call in the wrong state puts it in ERROR.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player in creation order, so players.get(0) is the one for the first tap.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        server.put("boletins", json("[{'Titulo':'Boletim das 15h30','Descricao':'null','Arquivo':'teste-1530.wav','Data':'/Date(now-1h)/'},"
                + "{'Titulo':'Boletim das 16h','Descricao':'null','Arquivo':'teste-1600.wav','Data':'/Date(now-30m)/'}]"));
        menu(R.id.v_s_menu_boletins);
        List<String> shown = texts(activity.boletinView);
        assertTrue(shown.contains("Boletim das 15h30"));
        assertFalse(shown.contains("null"));
        View first = find(R.id.v_boletin_img);
        // Walks up from the first image to its BoletinView row. The row's parent is the list, and
        // it holds one row per boletim in server order.
        while (!(first instanceof BoletinView))
            first = (View) first.getParent();
        ViewGroup list = (ViewGroup) first.getParent();
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.v_boletin_img).performClick();
            idle();
            // In the first pass (i == 0) the first file must be playing, and in the second pass
            // the second file.
            assertTrue(AudioService.getInstance().playingThis(i == 0 ? url : other));
            assertEquals(AudioStatus.PLAY, AudioService.getInstance().getStatus());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        }
        // The first player is in END, so starting the second boletim released it rather than
        // reusing it.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertFalse(ShadowToast.showedToast("Audio não disponível.\nTente novamente mais tarde."));
    }

    @Test
    public void boletimWithBadDateIsAnError() throws Exception {
        // A Data value that the app cannot take makes it stay on the menu and show the failure
        // toast.
        server.put("boletins", json("[{'Titulo':'T','Descricao':'D','Arquivo':'a.wav','Data':'/Date(1500000000000-0300)/'}]"));
        menu(R.id.v_s_menu_boletins);
        assertFalse(activity.isShownScreen(activity.boletinView));
        assertEquals("Boletins indisponíveis neste momento.\nTente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraTapPlaysTheSelectedCamerasVideo() throws Exception {
        String cam = "{'Titulo':'T%1$s','Localizacao':'km %1$s','Url1':'u1','Url2':'https://cam.example/%1$s.mp4','Posicao':'p',"
                + "'SeoUrl':'s','TituloEx':'Camera do km %1$s','Mapa':1,'Status':1,'Ordem':1}";
        server.put("cameras", json("[" + String.format(cam, "31") + "," + String.format(cam, "47") + "]"));
        menu(R.id.v_s_menu_camera);
        Spinner spinner = (Spinner) find(R.id.v_s_cameras_spinner);
        // The spinner shows TituloEx in server order, so index 1 is the second camera.
        assertEquals("Camera do km 47", spinner.getAdapter().getItem(1).toString());
        spinner.setSelection(1);
        // Idling lets the selection listener run before the tap.
        idle();
        find(R.id.v_s_cameras_holder).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The tap passes Url2, not Url1, in the videoURL extra.
        assertEquals("https://cam.example/47.mp4", video.getStringExtra("videoURL"));
        // The player activity is built from the exact intent MainActivity started, to check that
        // it accepts the extra and hands the URL to its VideoView.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        assertFalse(player.isFinishing());
        assertEquals("https://cam.example/47.mp4", shadowOf((VideoView) player.findViewById(R.id.act_video_video_view)).getVideoURIString());
    }

    @Test
    public void camerasEmptyStaysOnTheMenu() throws Exception {
        server.put("cameras", new JSONArray());
        menu(R.id.v_s_menu_camera);
        assertFalse(activity.isShownScreen(activity.cameraView));
        assertEquals("Cameras indisponíveis neste momento.\nTente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tarifasOfTheChosenPlazaGroupedByType() throws Exception {
        server.put("pracas", json("[{'ID':41,'Nome':'Praça Serra Verde','Descricao':'d','Servicos':'s','Localizacao':'km 9',"
                + "'Destino':'x','Posicao':'0,0','Sentido':-1,'Status':1,'Ordem':1}]"));
        String t = "{'ID':%d,'Praca':{'ID':41},'Tipo':%d,'Status':1,'Valor':%s,'Categoria':'%s','SubCategoria':'sub','TipoEx':'%s'}";
        // Only the fourth tariff string gets .replace, because a method call binds tighter than +.
        // Its Praca ID becomes 42, so it belongs to another plaza and must not be listed.
        server.put("tarifas", json("[" + String.format(t, 1, 5, "7.5", "Cat A", "Leves") + "," + String.format(t, 2, 5, "8", "Cat B", "Leves")
                + "," + String.format(t, 3, 6, "30", "Cat C", "Pesados") + "," + String.format(t, 4, 5, "1", "Cat X", "Outra praça")
                .replace("41", "42") + "]"));
        menu(R.id.v_s_menu_tarifas);
        Spinner spinner = (Spinner) find(R.id.v_s_tarifas_spinner);
        // With one praça the spinner has two entries, and selecting index 1 loads the prices.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        ViewGroup list = (ViewGroup) find(R.id.v_s_tarifas_list);
        // Two groups are expected: Tipo 5 (Leves: Cat A and Cat B) and Tipo 6 (Pesados: Cat C).
        // Cat X is left out.
        waitFor("prices shown", () -> list.getChildCount() == 2);
        List<String> groups = texts(list);
        // Each group lists its TipoEx heading, then Categoria, SubCategoria and price for each
        // tariff. Prices use a comma and two decimals, so 7.5 shows as "R$ 7,50" and 8 as "R$
        // 8,00".
        assertEquals(List.of("Leves", "Cat A", "sub", "R$ 7,50", "Cat B", "sub", "R$ 8,00", "Pesados", "Cat C", "sub", "R$ 30,00"), groups);
    }

    @Test
    public void telefoneTapDialsTheNumber() throws Exception {
        server.put("telefones", json("[{'Titulo':'Guincho Teste','Ddd':'051','Numero':'3333 4444'}]"));
        menu(R.id.v_s_menu_telefones);
        ViewGroup list = (ViewGroup) find(R.id.v_s_telefones_phone_list);
        assertEquals(List.of("Guincho Teste", "051 3333 4444"), texts(list));
        list.getChildAt(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The Ddd and the Numero are joined, and the space is dropped for the dial URI: "051" +
        // "3333 4444" gives tel:05133334444.
        assertEquals("tel:05133334444", dial.getDataString());
    }

    @Test
    public void telefonesFailureShowsTheFixedNumbers() throws Exception {
        // The server sends an object where an array is expected, so the load fails. The screen
        // still opens, listing two fixed numbers.
        server.put("telefones", new JSONObject());
        menu(R.id.v_s_menu_telefones);
        assertTrue(activity.isShownScreen(activity.telefView));
        assertEquals(List.of("Alô Freeway", "0800-0000000", "Alô Freeway (Deficientes auditivos)", "0800-0000001"),
                texts(find(R.id.v_s_telefones_phone_list)));
    }

    @Test
    public void radioPlaysAndPausesTheStream() throws Exception {
        String url = "https://www.rodovia-app.example//radiovia.ashx";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        menu(R.id.v_s_menu_radiovia);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        find(R.id.v_s_radiovia_play).performClick();
        idle();
        assertTrue(AudioService.getInstance().playingThis(url));
        assertEquals(AudioStatus.PLAY, AudioService.getInstance().getStatus());
        // A second tap on the same button pauses the stream, and the status changes without an
        // idle.
        find(R.id.v_s_radiovia_play).performClick();
        assertEquals(AudioStatus.PAUSE, AudioService.getInstance().getStatus());
    }

    @Test
    public void dicasListsTheServersTips() throws Exception {
        server.put("dica", json("[{'Titulo':'Calibre os pneus','Descricao':'Antes de cada viagem longa.'}]"));
        menu(R.id.v_s_menu_dicas);
        waitFor("tips shown", () -> texts(activity.dicasView).contains("Calibre os pneus"));
        assertTrue(texts(activity.dicasView).contains("Antes de cada viagem longa."));
        assertFalse(find(R.id.v_s_dicas_no_dicas).isShown());
    }

    @Test
    public void dicasFailureShowsNoDicas() throws Exception {
        // An object instead of an array makes the load fail.
        server.put("dica", new JSONObject());
        menu(R.id.v_s_menu_dicas);
        // The progress bar hides once loading ends, even when the load failed.
        waitFor("tips loaded", () -> !find(R.id.v_s_dicas_pbar).isShown());
        assertTrue(find(R.id.v_s_dicas_no_dicas).isShown());
        assertEquals("Dicas indisponíveis neste momento.\nTente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checklistTicksAreKeptAndReset() throws Exception {
        server.put("checklist", json("['Levar o estepe','Conferir o óleo']"));
        menu(R.id.v_s_menu_checklist);
        ViewGroup list = (ViewGroup) find(R.id.v_s_checklist_list);
        waitFor("items shown", () -> list.getChildCount() == 2);
        assertTrue(texts(list).containsAll(List.of("Levar o estepe", "Conferir o óleo")));
        CheckBox first = list.getChildAt(0).findViewById(R.id.v_checklist_item_selector_check);
        first.performClick();
        // Ticks are stored in the "checklist-checkeds" preferences, keyed by the item text.
        assertTrue(activity.getSharedPreferences("checklist-checkeds", Context.MODE_PRIVATE).getBoolean("Levar o estepe", false));
        find(R.id.v_s_checklist_reset).performClick();
        assertFalse(first.isChecked());
        // The default here is true, so the check only passes if reset wrote false for the key
        // rather than removing it.
        assertFalse(activity.getSharedPreferences("checklist-checkeds", Context.MODE_PRIVATE).getBoolean("Levar o estepe", true));
    }

    @Test
    public void checklistShowsStoredTicks() throws Exception {
        // commit() writes synchronously, so the stored tick is there before the screen reads the
        // preferences.
        activity.getSharedPreferences("checklist-checkeds", Context.MODE_PRIVATE).edit().putBoolean("Triângulo", true).commit();
        server.put("checklist", json("['Triângulo','Macaco']"));
        menu(R.id.v_s_menu_checklist);
        ViewGroup list = (ViewGroup) find(R.id.v_s_checklist_list);
        waitFor("items shown", () -> list.getChildCount() == 2);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.v_checklist_item_selector_check)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.v_checklist_item_selector_check)).isChecked());
    }

    @Test
    public void rankingListsTheServersRows() throws Exception {
        server.put("ranking", json("[{'Posicao':4,'PerfilNome':'Joana Teste','Saldo':'R$ 12,00','PerfilID':99}]"));
        menu(R.id.v_s_menu_ranking);
        assertTrue(activity.isShownScreen(activity.rankingView));
        // Posicao 4 is shown as "4º".
        assertEquals(List.of("4º", "Joana Teste", "R$ 12,00"), texts(find(R.id.v_s_ranking_content)));
    }

    @Test
    public void rankingHighlightsOwnRowWhenLoggedIn() throws Exception {
        int id = server.addUser("Rui Teste", "rui@teste.example", "segredo", null).getInt("ID");
        // The other row's PerfilID is id + 100, so only the second row matches the logged-in user.
        server.put("ranking", json("[{'Posicao':1,'PerfilNome':'Outro','Saldo':'R$ 9','PerfilID':" + (id + 100) + "},"
                + "{'Posicao':2,'PerfilNome':'Rui Teste','Saldo':'R$ 5','PerfilID':" + id + "}]"));
        LoginService.getInstance().requestLogin("rui@teste.example", LoginService.hashNSalt("segredo"));
        waitFor("logged in", () -> LoginService.getInstance().isLoggedIn());
        menu(R.id.v_s_menu_ranking);
        ViewGroup rows = (ViewGroup) find(R.id.v_s_ranking_content);
        // Only the logged-in user's row gets the v_ranking_eu background, and the other row has
        // none.
        assertNull(rows.getChildAt(0).getBackground());
        assertEquals(activity.getResources().getColor(R.color.v_ranking_eu), ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void webScreensLoadTheirPages() throws Exception {
        menu(R.id.v_s_menu_meioamb);
        assertTrue(activity.isShownScreen(activity.meioAmbView));
        assertEquals("https://www.highway-operator.example/MeioAmbienteMobile.html",
                shadowOf((WebView) find(R.id.v_s_ambiente_webview)).getLastLoadedUrl());
        menu(R.id.v_s_menu_4ta_faixa);
        assertTrue(activity.isShownScreen(activity.quartaFaixaView));
        assertEquals("https://www.rodovia-app.example//QuartaFaixa/mobile.aspx",
                shadowOf((WebView) find(R.id.v_s_4ta_faixa_webview)).getLastLoadedUrl());
    }

    @Test
    public void infoShowsVersionAndLogoOpensTheSite() throws Exception {
        menu(R.id.v_s_menu_info);
        // The info texts include the app version, "v1.0".
        assertTrue(texts(activity.infoView).contains("v1.0"));
        find(R.id.v_s_info_logo_concepa).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http://www.highway-operator.example/?utm_source=App"));
    }
}
