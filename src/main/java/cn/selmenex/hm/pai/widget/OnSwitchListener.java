/*
 * Callback interface with one method that receives a boolean switched flag.
 */
package cn.selmenex.hm.pai.widget;

public interface OnSwitchListener {
    public void onSwitched(boolean isSwitched);
}
