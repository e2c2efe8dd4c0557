/*
 * Pairs the kind of a route step with its display line. Both fields are public and are set only
 * through the constructor here.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One line of a route plan, built locally: type is "bus" for a ride and "walk" for a walk, text
 * is the line shown.
 */
public class RouteDetailItem {
    public String type;
    public String text;

    public RouteDetailItem(String type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
