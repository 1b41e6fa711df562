package com.raldanex.ovoweb.util;

/**
 * The one setting that points the template shop at another server for runs and tests: the system
 * property "ovoweb.shop.base" (for example http://localhost:8080) replaces the scheme and host of every
 * URL that UrlBuilder gives; unset, the coded hosts are used.
 */
public final class ShopHost {

    public static final String PROPERTY = "ovoweb.shop.base";

    private ShopHost() {
    }

    public static String rebase(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
