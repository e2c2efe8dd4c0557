/*
 * Startup settings for the client: per-platform update URLs, latest versions and must-update
 * flags, plus the chat host and port, service phone, web service, plugins and start image strings.
 * Only android_update_url has a getter and setter; every other field is read directly.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class InitInfo {

    /**
     * Page size defaults to 20 when nothing overwrites it.
     */
    public int sys_pagesize = 20;

    public String android_update_url;

    public String android_last_version;

    public int android_must_update;

    public String ipad_update_url;

    public String iphone_update_url;

    public String iphone_comment_url;

    public String iphone_last_version;

    public String apad_update_url;

    public int iphone_must_update;

    public String sys_chat_ip;

    public String sys_chat_port;

    public String sys_service_phone;

    public String sys_web_service;

    public String sys_plugins;

    public String sys_show_iospay;

    public String start_img;

    public String msg_invite;

    public String getAndroid_update_url() {
        return android_update_url;
    }

    public void setAndroid_update_url(String android_update_url) {
        this.android_update_url = android_update_url;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
