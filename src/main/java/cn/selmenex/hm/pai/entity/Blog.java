/*
 * Holds a post as Gson fills it by public field name, and carries it between screens as a
 * Serializable extra. BDPushReceiver puts a bare one, with only id and sex set, under "data". The
 * public fields and the getters hold the same data, so a write to a field shows through its getter
 * at once. getUserEntity and toString only read the fields.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A post of blog_get / blog_list: a show image (blog_type "0"), a service ("11"-"13"), a work
 * ("21"-"23") or a nearby merchant. The author's nickname, avatar, sex, artist_type and score come
 * with it. distance is text in km; imgItems and goodClients are always arrays.
 */
public class Blog implements Serializable {
    /**
     * The post's own id. client_id below is the author's id, which getUserEntity turns into the
     * User's id.
     */
    public long id;
    public long client_id;
    public String blog_type;
    public String name;
    /**
     * A key absent from the JSON leaves its field at the Java default: 0 for numbers and null for
     * strings.
     */
    public double price;
    public String content;
    public String avatar;
    public String nickname;
    public String sex;
    public String artist_type;
    public long score;
    public double starscore;
    /**
     * collectflag and goodflag are ints. goodflag and goodcount have setters, so a screen can
     * change them on its own copy of the post.
     */
    public int collectflag;
    public int goodflag;
    public int goodcount;
    public int replycount;
    public int sharecount;
    /**
     * Each ImgItem's blog field is transient, so serializing a post never follows an image back
     * into the post.
     */
    public ImgItem[] imgItems;
    public int imgcount;
    public String imgurl;
    public String imgurlbig;
    public String videourl;
    public String company_address;
    public String products;
    public String tel;
    public double lat;
    public double lng;
    /**
     * Kept as the text it arrives in; it is not parsed to a number.
     */
    public String distance;
    public String nearbytype;
    public String regdate;
    public User[] goodClients;

    // 列表编辑状态，只在本地使用
    public boolean editable = false;
    /**
     * Neither edit flag is transient, so both travel with a post that is serialized into a Bundle.
     */
    public boolean isChecked = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getClient_id() {
        return client_id;
    }

    public String getBlog_type() {
        return blog_type;
    }

    public void setBlog_type(String blog_type) {
        this.blog_type = blog_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public long getScore() {
        return score;
    }

    public double getStarscore() {
        return starscore;
    }

    public int getGoodflag() {
        return goodflag;
    }

    public void setGoodflag(int goodflag) {
        this.goodflag = goodflag;
    }

    public int getGoodcount() {
        return goodcount;
    }

    public void setGoodcount(int goodcount) {
        this.goodcount = goodcount;
    }

    public int getReplycount() {
        return replycount;
    }

    public int getSharecount() {
        return sharecount;
    }

    public ImgItem[] getImgItems() {
        return imgItems;
    }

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

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getNearbytype() {
        return nearbytype;
    }

    public void setNearbytype(String nearbytype) {
        this.nearbytype = nearbytype;
    }

    public String getRegdate() {
        return regdate;
    }

    public User[] getGoodClients() {
        return goodClients;
    }

    /**
     * The author as a User, built from the copy of the author's fields that comes with the post.
     */
    public User getUserEntity() {
        // Builds a new User on each call, so changes to it never reach this post. client_id and
        // score are boxed into the Long setters, so the User's id is never null.
        User user = new User();
        user.setId(client_id);
        user.setNickname(nickname);
        user.setAvatar(avatar);
        user.setSex(sex);
        user.setArtist_type(artist_type);
        user.setScore(score);
        return user;
    }

    @Override
    public String toString() {
        // Reflection lists every non-transient field, including editable and isChecked.
        return ToStringBuilder.reflectionToString(this);
    }
}
