package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

@RunWith(AppTestRunner.class)
public class PublishTest {

    @Test
    public void anArtistPublishesAShowImagePostWithPhotos() {
        Server.artist("11000000001", "secret12", "晒图者", "2");
        Phone phone = new Phone();
        phone.logIn("11000000001", "secret12");
        phone.click(R.id.btn_publish_picture);
        phone.top(PublishShowImageActivity.class);
        phone.type(R.id.con_content, "今天的片子");
        assertEquals("5", phone.text(R.id.tv_num));
        phone.click(R.id.btn_publish);
        phone.photo("拍照");
        phone.click(R.id.btn_publish);
        phone.photo("从相册选择");
        phone.clickText("发布");
        phone.top(HMTabHostActivity.class);
        phone.click(R.id.btn_tab_show_image);
        phone.shown(ShowImageActivity.class);
        assertTrue(phone.visibleTexts().contains("今天的片子"));
        phone.click(R.id.pic);
        phone.top(ShowImageDetailActivity.class);
        assertEquals(2, ((ViewGroup) phone.find(R.id.con_images)).getChildCount());
    }
}
