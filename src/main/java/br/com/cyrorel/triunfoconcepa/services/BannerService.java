/*
 * Fetches one Banner from the banner request when the shared instance is built and keeps it for
 * the app's lifetime. A failed request only prints the error, leaving no banner. isValid treats
 * the banner as current while it has no end date or that end date is still ahead.
 */
package br.com.cyrorel.triunfoconcepa.services;

import br.com.cyrorel.triunfoconcepa.data.Banner;
import br.com.cyrorel.triunfoconcepa.services.api.BannerRequest;

import java.util.Calendar;

import org.json.JSONObject;

public class BannerService {

    private static BannerService instance;

    private Banner banner;

    public static BannerService getInstance() {
        if(instance == null)
            instance = new BannerService();
        return instance;
    }

    /**
     * The request runs on the calling thread during construction. Whichever instance is built
     * first, by getInstance or by new, becomes the shared one.
     */
    public BannerService() {
        if(instance == null)
            instance = this;
        JSONObject ret;
        try {
            ret = new BannerRequest().executeObject();
            banner = new Banner(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Banner getBanner() {
        return banner;
    }

    public boolean hasBanner() {
        return banner != null;
    }

    public boolean isValid() {
        if(banner != null) {
            Calendar c = Calendar.getInstance();
            // Example: an end date of tomorrow gives true; an end date a minute ago gives false.
            return banner.getDataFim() == null || c.getTime().before(banner.getDataFim());
        }
        return false;
    }
}
