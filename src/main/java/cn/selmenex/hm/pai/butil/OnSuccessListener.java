/*
 * Single-method callback that hands a request's result to the caller.
 */
package cn.selmenex.hm.pai.butil;

public interface OnSuccessListener<T> {
    public void onSuccess(T t);
}
