package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import br.com.cyrorel.isullib2.security.AES;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.MobCashService;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

public class MobCashRulesTest extends AppTestCase {

    @Test
    public void qrCodeCarriesTheUsersBalanceEncrypted() throws Exception {
        LoginService.getInstance().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("rodovia123"));
        waitFor("logged in", () -> LoginService.getInstance().isLoggedIn());
        long now = System.currentTimeMillis();
        Bitmap qr = MobCashService.getInstance().generateQrCode();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        assertTrue(text, text.startsWith("###") && text.endsWith("###"));
        String json = AES.decrypt(text.substring(3, text.length() - 3), "AES_KEY_PLACEHOLDER");
        assertTrue(json, json.contains("\"balance\":152.30,"));
        JSONObject p = new JSONObject(json);
        assertEquals("123.456.789-09", p.getString("cpf"));
        assertEquals(now / 1000 - 7200, p.getLong("balance_date"), 5);
        assertEquals((now + TimeZone.getDefault().getRawOffset()) / 1000, p.getLong("now"), 5);
    }
}
