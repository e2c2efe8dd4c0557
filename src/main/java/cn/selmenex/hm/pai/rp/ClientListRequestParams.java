/*
 * Parameter bean for a client list query, with defaults so unset fields still carry a value: keyid
 * and page are "0", and lat, lng and keyword hold the placeholder "无". toMap and toString behave
 * as in RequestParams.
 */
package cn.selmenex.hm.pai.rp;

import cn.selmenex.hm.pai.util.JsonUtil;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ClientListRequestParams extends RequestParams {
    // 类型
    public String keytype;
    public String keyid = "0";
    public String lat = "无";
    public String lng = "无";
    public String keyword = "无";
    public String token;
    public String order;
    public String page = "0";

    @Override
    public Map<String, String> toMap() {
        return JsonUtil.beanToMap(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
