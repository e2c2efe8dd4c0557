/*
 * Message payload with a title, a description and a nested custom_content that holds an Integer
 * keyType and a Long keyID.
 */
package cn.selmenex.hm.pai.entity;

public class BDPushMessage {
    public String title;

    public String description;


    public CustomContent custom_content;

    public static class CustomContent {
        public Integer keyType;
        public Long keyID;
    }


}
