/*
 * Declares an empty class that does not implement Android's TextWatcher interface.
 */
package cn.selmenex.hm.pai.util;

public class TextWatcher {

}
