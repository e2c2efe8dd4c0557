/*
 * Holds one empty instance method and no state.
 */
package cn.selmenex.hm.pai.util;

public class NetworkUtil {

	public void test() {
	}

}
