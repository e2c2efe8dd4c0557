/*
 * Declares an empty public class with no fields or methods.
 */
package cn.selmenex.hm.pai.widget;

public class RoundDrawer {

}
