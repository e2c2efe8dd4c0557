/*
 * Page query carrying a token; page is "0" when unset.
 */
package cn.selmenex.hm.pai.rp;

/**
 * 楼层项
 */
public class PcItemParams extends RequestParams {
    public String token;
    public String page = "0";
}
