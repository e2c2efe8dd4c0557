/*
 * Single-method callback that hands a request's failure data to the caller.
 */
package cn.selmenex.hm.pai.butil;

public interface OnFailureListener<T> {
    public void onFailure(T t);
}
