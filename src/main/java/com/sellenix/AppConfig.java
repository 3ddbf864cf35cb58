/*
 * Serializable holder for ad settings, the More Apps link and three custom menu entries. The
 * launcher passes it to MainActivity as the "config" extra, and the adapter forwards it to
 * PagerActivity. Setters only assign fields, and readers in this package read the fields directly,
 * so nothing checks values or requires a call order.
 */
package com.sellenix;

import java.io.Serializable;

public class AppConfig implements Serializable {
    boolean hasAdmob;
    boolean hasAdmobBanner;
    String AdmobBanner;
    boolean hasAdmobInterstitial;
    String AdmobInterstitial;
    boolean hasVirality;
    /**
     * Unlike the other flags, this is a boxed Boolean, so it stays null until setHasMoreApps is
     * called.
     */
    Boolean hasMoreApps;
    String MoreAppsUrl;
    String[] Content;
    /**
     * A null text hides the matching menu item in MainActivity. A null url makes selecting that
     * item do nothing.
     */
    String menu_item1_text, menu_item1_url;
    String menu_item2_text, menu_item2_url;
    String menu_item3_text, menu_item3_url;

    public void setContent(String[] mcontent) {
        Content = mcontent;
    }

    public void setHasAdmob(boolean val) {
        hasAdmob = val;
    }

    public void setHasAdmobBanner(boolean val) {
        hasAdmobBanner = val;
    }

    public void setAdmobBanner(String val) {
        AdmobBanner = val;
    }

    public void setHasAdmobInterstitial(boolean val) {
        hasAdmobInterstitial = val;
    }

    public void setAdmobInterstitial(String val) {
        AdmobInterstitial = val;
    }

    public void setHasVirality(boolean val) {
        hasVirality = val;
    }

    public void setHasMoreApps(boolean val) {
        hasMoreApps = val;
    }

    public void setMoreAppsUrl(String val) {
        MoreAppsUrl = val;
    }

    public void setTextMenuItem1(String val) { menu_item1_text = val;}

    public void setUrlMenuItem1(String val) { menu_item1_url = val; }

    public void setTextMenuItem2(String val) { menu_item2_text = val;}

    public void setUrlMenuItem2(String val) { menu_item2_url = val; }

    public void setTextMenuItem3(String val) { menu_item3_text = val;}

    public void setUrlMenuItem3(String val) { menu_item3_url = val; }

}
