/*
 * Message record holding from_id, client_id, nickname, avatar, a keytype and keyid pair, content,
 * regdate and an int looktype.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Message {
    public long id;
    public long keyid;
    public String from_id;
    public String client_id;
    public String nickname;
    public String avatar;
    public int keytype;
    public String content;
    public String regdate;
    public int looktype;

    @Override
    public String toString() { return ToStringBuilder.reflectionToString(this); }
}
