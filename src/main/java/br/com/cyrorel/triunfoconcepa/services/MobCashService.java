/*
 * Produces a QR code bitmap that holds the logged-in user's balance as encrypted JSON.
 * generateQrCode asks getHashCode for the ciphertext, and getHashCode fetches a fresh balance
 * through getSaldoAtual. The reply is parsed with Gson and cached in saldoAtual, so hasSaldo
 * reports whether any balance has loaded yet. Any WriterException ends in a null bitmap.
 */
package br.com.cyrorel.triunfoconcepa.services;

import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.cyrorel.isullib2.security.AES;
import br.com.cyrorel.triunfoconcepa.data.mobcash.Saldo;
import br.com.cyrorel.triunfoconcepa.services.api.MobCashSaldoRequest;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class MobCashService {

    private static MobCashService instance = new MobCashService();

    private Saldo saldoAtual;

    public static MobCashService getInstance(){
        return instance;
    }

    private String getHashCode() throws WriterException {
        Saldo saldo = getSaldoAtual();
        // With no balance loaded yet, or no user logged in, there is nothing to encode, and
        // generateQrCode returns null.
        if (saldo == null || LoginService.getInstance().getCurrentUser() == null)
            throw new WriterException("Saldo indisponível");

        // local time in seconds: GMT millis shifted by the device's raw offset
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar c = Calendar.getInstance(tz);
        long t = c.getTimeInMillis();
        // getRawOffset leaves out daylight saving, so during summer time the value differs from
        // wall-clock time by that shift.
        long time = (t + Calendar.getInstance().getTimeZone().getRawOffset()) / 1000;

        // Locale.US forces a dot decimal separator, so a balance of 12.5 is written as 12.50. %.0f
        // writes the audit date with no decimals.
        String jsonString = String.format(Locale.US, "{\"cpf\":\"%s\",\"balance\":%.2f,\"balance_date\":%.0f,\"now\":%s}",LoginService.getInstance().getCurrentUser().getCpf(),saldo.getValor(),saldo.getAuditData(),time);
        return AES.encrypt(jsonString, "AES_KEY_PLACEHOLDER");
    }

    public Bitmap generateQrCode(){
        QRCodeWriter qrWriter = new QRCodeWriter();
        try {
            // The ciphertext is wrapped in ### markers and encoded at a requested size of 512 by
            // 512.
            BitMatrix myBM = qrWriter.encode(String.format("###%s###", getHashCode()), BarcodeFormat.QR_CODE,512,512);
            int width = myBM.getWidth();
            int height = myBM.getHeight();
            // Each matrix module is copied pixel by pixel as pure black or white, so RGB_565's
            // lack of alpha loses nothing.
            Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {

                    myBitmap.setPixel(x, y, myBM.get(x, y)?Color.BLACK:Color.WHITE);
                }
            }
            return myBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Saldo getSaldoAtual(){
        try {
            // A network request on the caller's thread on every call. If it fails, the last cached
            // balance is returned.
            JSONObject ret = new MobCashSaldoRequest().executeRoot();

            // Integer division keeps codes 0 to 299, so 200 gives 0 and passes, while 404 gives 1
            // and is skipped.
            Gson gson = new Gson();
            // An error reply's Retorno is its message, not a balance, so the last balance stays.
            if (ret.getInt("Cod") / 300 == 0)
                saldoAtual = gson.fromJson(ret.getJSONObject("Retorno").toString(), Saldo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return saldoAtual;
    }

    public boolean hasSaldo() {
        return saldoAtual != null;
    }
}
