/*
 * Carries the two URLs of one image, filled by Gson and passed as a Serializable. The blog
 * back-reference is the only field set locally.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One image of a post, comment, bank or payment: imgurl is the thumbnail, imgurlbig the big image.
 */
public class ImgItem implements Serializable {
    private String imgurl;
    private String imgurlbig;
    /**
     * The post this image belongs to, set locally when a list is flattened into images. transient,
     * so neither Gson nor serialization follows it back into the post.
     */
    private transient Blog blog;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImgurlbig() {
        return imgurlbig;
    }

    public void setImgurlbig(String imgurlbig) {
        this.imgurlbig = imgurlbig;
    }

    public Blog getBlog() {
        return blog;
    }

    public void setBlog(Blog blog) {
        this.blog = blog;
    }

    /**
     * reflectionToString skips transient fields, so the post is not printed and the output can't
     * loop back through it.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
