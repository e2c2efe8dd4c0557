/*
 * Serializable base class that gives CashItem and PayItem a shared regdate string.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

public class PCItem implements Serializable {
    public String regdate;
}
