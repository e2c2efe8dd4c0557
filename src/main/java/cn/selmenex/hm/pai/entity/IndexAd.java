/*
 * Serializable entry with an image URL, a detail image URL, a keytype and keyid pair, a regdate
 * string and an orderby string.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class IndexAd implements Serializable {
    public long id;
    public String imgurl;
    public String detail_img_url;
    public int keytype;
    public long keyid;
    public String regdate;
    public String orderby;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
