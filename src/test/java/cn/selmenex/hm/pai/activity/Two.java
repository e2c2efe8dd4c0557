/*
 * Builds two accounts through the Server for social tests. The artist follows the user, so the
 * artist shows in the user's fans list. blog posts under the artist's token, logIn puts the user
 * on a new phone, and openArtist walks from the tabs to the artist's page.
 */
package cn.selmenex.hm.pai.activity;

import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/**
 * Two users made through registration for the social tests: a verified artist, who follows the
 * other, and a plain user, who is on the phone and reaches the artist's page from his fans.
 */
final class Two {
    static final String PASSWORD = "secret12";
    final String artistTel, userTel, artist, user, artistToken, userToken, artistId, userId;

    /** Case k (two digits) of the tests: its own phone numbers and nicknames. */
    Two(String k, String artist, String user) {
        // For k "05" the numbers are 11100000501 and 11100000502, so each case gets its own pair.
        artistTel = "1110000" + k + "01";
        userTel = "1110000" + k + "02";
        this.artist = artist;
        this.user = user;
        artistToken = Server.artist(artistTel, PASSWORD, artist, "1");
        userToken = Server.register(userTel, PASSWORD);
        Server.ok("client_save", "token", userToken, "nickname", user, "sex", "女", "district_name", "北京市", "selfsign", "无");
        artistId = Server.id(artistTel, PASSWORD);
        userId = Server.id(userTel, PASSWORD);
        // This follow by the artist is what puts the artist in the user's 粉丝 list that openArtist
        // walks through.
        Server.ok("follow_collect_operator", "token", artistToken, "keytype", "1", "keyid", userId, "oper", "1");
    }

    /** A blog of the artist's (blog_type 0 晒图, 11 service, 21 work, 3 shop) with one image; its id. */
    String blog(String type, String name, String... more) {
        // The form is eight head entries followed by the caller's extra name-value pairs; two
        // extras make ten entries.
        String[] form = new String[8 + more.length];
        String[] head = {"token", artistToken, "blog_type", type, "name", name, "content", name + "的介绍"};
        System.arraycopy(head, 0, form, 0, 8);
        System.arraycopy(more, 0, form, 8, more.length);
        String id = Server.ok("blog_add", form).get("blog_id").getAsString();
        Server.upload(artistToken, 2, id, 0);
        return id;
    }

    /** The user logs in on a new phone; it shows the tabs. */
    Phone logIn() {
        Phone phone = new Phone();
        phone.logIn(userTel, PASSWORD);
        return phone;
    }

    /** From the tabs: 我的 → 我的主页 → 粉丝 → the artist's avatar; the artist's page. */
    HomePageActivity openArtist(Phone phone) {
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_home);
        phone.click(R.id.btn_tab_like);
        phone.top(MyFansActivity.class);
        // Taps the avatar inside the row showing the artist's nickname, which opens the artist's
        // HomePageActivity.
        phone.click(phone.row(artist).findViewById(R.id.icon_trade_type));
        return phone.top(HomePageActivity.class);
    }
}
