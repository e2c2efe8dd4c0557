/*
 * Base fragment for editable lists. Every hook here does nothing: sort order, paging, edit mode,
 * checking, removal, the edit button and listeners. Subclasses override only the ones they
 * support.
 */
package cn.selmenex.hm.pai.fragment;

import android.support.v4.app.Fragment;
import android.widget.Button;

import cn.selmenex.hm.pai.entity.Blog;

public class AbstractEditableFragment extends Fragment {
    //改变排序方式
    public void changeOrderBy(String order){

    }

    //加载下一页
    public void nextPage(){

    }

    //批量进入编辑模式
    public void edit(boolean editable){

    }

    //进入编辑模式
    public void edit(int position,boolean editable){

    }

    //批量选中
    public void checkAll(boolean isChecked){

    }

    //删除
    public void remove(){

    }

    //获取选中的数据
    public Blog getSelected(){
        // The default means no selection, so callers get null unless a subclass overrides this.
        return null;
    }

    //设置编辑按钮
    public void setEditButton(Button button){
    }

    //设置监听
    public void setListeners(){
    }
}
