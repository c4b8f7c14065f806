/*
 * Stand-in for the Avocarrot ad SDK, which can't be had: one native ad, its title and its
 * call-to-action text.
 */
package com.avocarrot.androidsdk;

public class CustomModel {

    private final String title;
    private final String ctaText;

    public CustomModel(String title, String ctaText) {
        this.title = title;
        this.ctaText = ctaText;
    }

    public String getTitle() {
        return title;
    }

    public String getCTAText() {
        return ctaText;
    }
}
