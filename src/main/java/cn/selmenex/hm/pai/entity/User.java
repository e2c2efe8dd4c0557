/*
 * Keeps one user record in three wire forms. Gson fills the private fields by name, Java
 * serialization carries the record in Bundles, and the Parcelable methods write and rebuild it
 * field by field. writeToParcel and CREATOR must stay in step, since a Parcel has no field names
 * and reads values purely by position. The static Strings are request codes for artist kinds and
 * for list order.
 */
package cn.selmenex.hm.pai.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A user as client_login, third_save, client_get, client_list and recommend_artist_list return
 * it; the logged-in user (with token) is kept as its JSON. Serializable for Bundles, and
 * Parcelable because a post's likers travel as a Parcelable array.
 */
public class User implements Serializable, Parcelable {

    /**
     * Values in the comma-separated artist_type, the same codes as AuthSaveRequestParams.AuthType.
     */
    public static String CAMERAMAN = "1";
    public static String VIDEOMAN = "2";
    public static String MOVIEMAN = "3";

    /**
     * Values for client_list's order.
     */
    // 综合排序
    public static String SORT_MULTIPLE = "1";
    // 等级由高到低
    public static String SORT_DEGREE_DOWN = "2";
    // 等级由低到高
    public static String SORT_DEGREE_UP = "3";
    // 距离最近
    public static String SORT_DISTANCE_NEAREST = "4";
    // 距离最远
    public static String SORT_DISTANCE_LONGEST = "5";

    /**
     * Values for client_list's keytype when one kind of artist is listed (ArtistActivity).
     */
    public static class UserKeyType {
        // 摄像
        public static Integer ALL_CAMERA = 3;
        // 摄影
        public static Integer ALL_VIDEO = 4;
        // 微电影
        public static Integer ALL_MOVIE = 5;
    }
    /**
     * id and score are boxed Longs, so a missing JSON value stays null rather than 0. This is why
     * the Parcel code writes them with writeValue.
     */
    private Long id;
    /**
     * token has a getter but no setter; Gson and the Parcel creator set it directly.
     */
    private String token;
    private String nickname;
    private String avatar;
    private String avatarbig;
    private String sex;
    private String tel;
    private String district_name;
    private String selfsign;
    private String artist_type;
    private Long score;
    /**
     * The three flags are kept as the strings they arrive as, not as booleans.
     */
    private String followflag;
    private String blackflag;
    private String blackmsgflag;
    /**
     * The counts are primitive ints, so an absent value reads as 0.
     */
    private int imgshow_count;
    private int follow_count;
    private int fans_count;
    private int newmsgcount;
    /**
     * The payout details are set through setters and are written to the Parcel with the other
     * fields.
     */
    private String alipay;
    private String bankname;
    private String bankuser;
    private String bankcard;
    private String bankaddress;
    /**
     * The distance to the current position as the list requests send it: metres in
     * recommend_artist_list, kilometres in client_list.
     */
    public double distance;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarbig() {
        return avatarbig;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public String getSelfsign() {
        return selfsign;
    }

    public void setSelfsign(String selfsign) {
        this.selfsign = selfsign;
    }

    public String getArtist_type() {
        return artist_type;
    }

    public void setArtist_type(String artist_type) {
        this.artist_type = artist_type;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public String getFollowflag() {
        return followflag;
    }

    public void setFollowflag(String followflag) {
        this.followflag = followflag;
    }

    public String getBlackflag() {
        return blackflag;
    }

    public void setBlackflag(String blackflag) {
        this.blackflag = blackflag;
    }

    public String getBlackmsgflag() {
        return blackmsgflag;
    }

    public void setBlackmsgflag(String blackmsgflag) {
        this.blackmsgflag = blackmsgflag;
    }

    public int getImgshow_count() {
        return imgshow_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getNewmsgcount() {
        return newmsgcount;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankuser() {
        return bankuser;
    }

    public void setBankuser(String bankuser) {
        this.bankuser = bankuser;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public void setBankaddress(String bankaddress) {
        this.bankaddress = bankaddress;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the field order above, then distance. The Creator reads in exactly this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the value, so a null id survives the round trip;
        // writeLong could not take a null.
        dest.writeValue(id);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(avatarbig);
        dest.writeString(sex);
        dest.writeString(tel);
        dest.writeString(district_name);
        dest.writeString(selfsign);
        dest.writeString(artist_type);
        // score works the same way. Its position between artist_type and followflag must match the
        // read in CREATOR.
        dest.writeValue(score);
        dest.writeString(followflag);
        dest.writeString(blackflag);
        dest.writeString(blackmsgflag);
        // writeInt and writeDouble can never carry a null, which is why only primitive fields use
        // them.
        dest.writeInt(imgshow_count);
        dest.writeInt(follow_count);
        dest.writeInt(fans_count);
        dest.writeInt(newmsgcount);
        dest.writeString(alipay);
        dest.writeString(bankname);
        dest.writeString(bankuser);
        dest.writeString(bankcard);
        dest.writeString(bankaddress);
        // distance is written last. A new field must be appended at the same position in both
        // methods.
        dest.writeDouble(distance);
    }

    /**
     * Android finds this Creator through the public static field named CREATOR; renaming the field
     * breaks unparcelling.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            User user = new User();
            // readValue returns an Object and needs a class loader to resolve the tag. The cast to
            // Long accepts the null written for an absent id.
            user.id = (Long) source.readValue(Long.class.getClassLoader());
            user.token = source.readString();
            user.nickname = source.readString();
            user.avatar = source.readString();
            user.avatarbig = source.readString();
            user.sex = source.readString();
            user.tel = source.readString();
            user.district_name = source.readString();
            user.selfsign = source.readString();
            user.artist_type = source.readString();
            user.score = (Long) source.readValue(Long.class.getClassLoader());
            user.followflag = source.readString();
            user.blackflag = source.readString();
            user.blackmsgflag = source.readString();
            // Each read consumes the next value in order. Swapping two reads of the same type
            // silently exchanges those fields, and a type mismatch misaligns every later read.
            user.imgshow_count = source.readInt();
            user.follow_count = source.readInt();
            user.fans_count = source.readInt();
            user.newmsgcount = source.readInt();
            user.alipay = source.readString();
            user.bankname = source.readString();
            user.bankuser = source.readString();
            user.bankcard = source.readString();
            user.bankaddress = source.readString();
            // Read last, matching the final writeDouble.
            user.distance = source.readDouble();
            return user;
        }

        @Override
        public User[] newArray(int size) {
            // Used by Parcel when it reads typed arrays, such as a post's likers.
            return new User[size];
        }
    };

    @Override
    public String toString() {
        // Prints every non-transient instance field by reflection, including the token and the
        // bank fields.
        return ToStringBuilder.reflectionToString(this);
    }
}
