/*
 * Stand-in files for the app's API server: the banner images, the map image (mapa.ashx) and the
 * bulletin and radio audio, generated in code.
 */
package br.com.cyrorel.stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONArray;
import org.json.JSONObject;

class Placeholders {

    /** A plain PNG; with km points (X, Y in map pixels) the road is drawn through them. */
    static byte[] png(int w, int h, int rgb, JSONArray km) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x40, 0x40, 0x40));
        g.setStroke(new BasicStroke(6));
        for (int i = 1; km != null && i < km.length(); i++) {
            JSONObject a = km.optJSONObject(i - 1), b = km.optJSONObject(i);
            g.drawLine(a.optInt("X"), a.optInt("Y"), b.optInt("X"), b.optInt("Y"));
        }
        if (km == null)
            g.fillRect(0, h * 2 / 3, w, h / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One second of a quiet 440 Hz tone, 8 kHz 8-bit mono WAV. */
    static byte[] wav() {
        byte[] pcm = new byte[8000];
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (byte) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 40);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false),
                    pcm.length), AudioFileFormat.Type.WAVE, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
