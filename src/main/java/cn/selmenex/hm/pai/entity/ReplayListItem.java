/*
 * Serializable reply row carrying its author and content. It can rebuild a User and sorts by its
 * regdate timestamp.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ReplayListItem implements Serializable,Comparable {
    public long id;
    public long client_id;
    public String nickname;
    public String avatar;
    public String content;
    public String regdate;
    public ImgItem[] imgItems;

    /**
     * Builds a User with only id, nickname and avatar set.
     */
    public User getUser(){
        User u = new User();
        u.setId(client_id);
        u.setNickname(nickname);
        u.setAvatar(avatar);
        return u;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Parses both regdate strings as yyyy-MM-dd HH:mm:ss and compares the other date to this one,
     * which reverses the natural order so the latest reply sorts first. With the raw Comparable,
     * an argument that is not a ReplayListItem fails the cast.
     */
    @Override
    public int compareTo(Object another) {
        ReplayListItem anotherReplay = (ReplayListItem) another;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date seftDate = null;
        Date anotherDate = null;
        try {
            seftDate =  simpleDateFormat.parse(regdate);
            anotherDate = simpleDateFormat.parse(anotherReplay.regdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return anotherDate.compareTo(seftDate);
    }
}
