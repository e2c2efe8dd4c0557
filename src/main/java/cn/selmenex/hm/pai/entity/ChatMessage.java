/*
 * Gives read-only access to a letter that Gson fills through its private fields, since the class
 * has no setters and no constructor that takes values.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One private letter of msg_list. client_id is the sender, so a letter whose client_id equals the
 * current user's id is one's own. regdate is "yyyy-MM-dd HH:mm:ss".
 */
public class ChatMessage {
    private long client_id;
    private String nickname;
    private String avatar;
    private String content;
    private String regdate;

    public long getClient_id() {
        return client_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getRegdate() {
        return regdate;
    }

    @Override
    public String toString() {
        // Prints all five fields by reflection, for logging.
        return ToStringBuilder.reflectionToString(this);
    }
}
