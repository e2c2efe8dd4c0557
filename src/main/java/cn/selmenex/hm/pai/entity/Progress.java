/*
 * Serializable progress entry whose id and client_id are boxed Longs, so both can be null, plus
 * name, content and regdate.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Progress implements Serializable {
    public Long id;
    public Long client_id;
    public String name;
    public String content;
    public String regdate;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
