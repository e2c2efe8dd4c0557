/*
 * Base class for the request parameter beans. toMap turns the fields into a string map through
 * JsonUtil.beanToMap, and toString lists the fields by reflection.
 */
package cn.selmenex.hm.pai.rp;

import cn.selmenex.hm.pai.util.JsonUtil;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * 网络请求接口参数实体
 */
public abstract class RequestParams implements Serializable {

    public Map<String, String> toMap() {
        return JsonUtil.beanToMap(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
