package com.alsavan.fanspick.objects;

import com.alsavan.library.tools.Log;
import com.orm.SugarRecord;

/**
 * Sponsor Class - This model will hold all the required info to display a single sponsor.
 * Subclass of SugarRecord as it is persisted
 */
public class Sponsor extends SugarRecord<Sponsor> {

    /**
     * Sponsor fields are persisted by SugarRecord together with the owning user id.
     */
    private String mBannerName;
    private String mLargeBannerName;
    private String mBannerUrl;
    private String userId;

    /**
     * No-argument constructor used by SugarRecord when it loads rows.
     */
    public Sponsor() { }

    /**
     * Constructor that sets the banner details and the owning user
     * @param bannerName, String value: name of the banner
     * @param largeBannerName, String value: name of the large banner
     * @param bannerUrl, String value: url the banner links to
     * @param userId, String value: id of the user
     */
    public Sponsor(String bannerName, String largeBannerName, String bannerUrl, String userId) {
        this.mBannerName = bannerName;
        this.mLargeBannerName = largeBannerName;
        this.mBannerUrl = bannerUrl;
        this.userId = userId;
    }

    public void setUserId(String id){this.userId = id;}

    /**
     * Getter Methods
     */

    // Get banner name
    public String getBannerName() {
        // Logs on every call, so calling this inside a redraw loop fills the log.
        Log.d("Sponsor","bannger name "+mBannerName);
        return mBannerName;
    }

    // Get large banner name
    public String getLargeBannerName() {
        return mLargeBannerName;
    }

    // Get banner url
    public String getBannerUrl() {
        return mBannerUrl;
    }

    /**
     * Setter Methods
     */
    public void setBannerName(String bannerName) { this.mBannerName = bannerName; }
    public void setBannerUrl(String bannerUrl) { this.mBannerUrl = bannerUrl; }
    public void setLargeBannerName(String largeBannerName) { this.mLargeBannerName = largeBannerName; }
}
