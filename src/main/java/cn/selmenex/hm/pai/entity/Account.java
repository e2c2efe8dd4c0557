/*
 * Plain data holder for an account's feeaccount and score values; toString prints every field
 * through reflection.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Account {

    public double feeaccount;
    public double score;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
