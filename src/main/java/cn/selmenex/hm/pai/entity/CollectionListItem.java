/*
 * Serializable list row that flattens a user and a blog into one record, plus the editable and
 * isChecked flags for edit mode. getUserEntity and getBlogEntity split the row back into a User
 * and a Blog for code that needs those types.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CollectionListItem implements Serializable {
    public String blog_id;
    public String client_id;
    public String nickname;
    public String name;
    public String avatar;
    public String products;
    public String selfsign;
    public String artist_type;
    public String score;
    public String imgurl;
    public String imgurlbig;
    public String tel;
    public ImgItem[] imgItems;
    public String atag;
    public double distance;
    public double price;
    public int imgcount;
    public boolean editable = false;
    public boolean isChecked = false;
    public int followflag;
    public int shieldtag;
    public int blackflag;

    /**
     * client_id and score are parsed from strings with new Long, so a null or non-numeric value
     * throws NumberFormatException; for example, score "85" becomes 85.
     */
    public User getUserEntity() {
        User user = new User();
        user.setId(new Long(this.client_id));
        user.setAvatar(this.avatar);
        user.setNickname(this.nickname);
        user.setScore(new Long(score));
        user.setSelfsign(selfsign);
        user.setArtist_type(artist_type);
        return user;
    }

    /**
     * blog_id must be numeric text. distance becomes text, so 1.5 turns into "1.5", and the new
     * Blog holds the same imgItems array as this row.
     */
    public Blog getBlogEntity() {
        Blog blog = new Blog();
        blog.id = new Long(this.blog_id);
        blog.name = this.name;
        blog.price = this.price;
        blog.imgcount = this.imgcount;
        blog.tel = this.tel;
        blog.products = this.products;
        blog.distance = "" + this.distance;
        blog.imgItems = this.imgItems;
        blog.setImgurl(this.imgurl);
        blog.setImgurlbig(this.imgurlbig);
        return blog;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
