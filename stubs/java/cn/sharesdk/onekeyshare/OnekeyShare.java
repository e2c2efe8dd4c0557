/*
 * Stand-in for the ShareSDK one-click share screen. There is nowhere to share to, so show() shows
 * nothing: it only records what the share was handed (title, link, text, image, page and site),
 * which a test can read with getLastShownForTest().
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

    private static Map<String, String> lastShown;

    private final Map<String, String> params = new HashMap<String, String>();

    /**
     * Does nothing in this stub; in ShareSDK it makes authorization skip single sign-on through
     * the platform's own app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            lastShown = Collections.unmodifiableMap(new HashMap<String, String>(params));
        }
    }

    /**
     * For tests only: what the last shown share was handed, by setter name ("title", "titleUrl",
     * "text", "imageUrl", "url", "site", "siteUrl"); null before any share. No app code calls this.
     */
    public static synchronized Map<String, String> getLastShownForTest() {
        return lastShown;
    }
}
