/*
 * Orders blogs newest first by parsing each regdate as yyyy-MM-dd HH:mm:ss.
 */
package cn.selmenex.hm.pai.util;

import cn.selmenex.hm.pai.entity.Blog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 按发布时间倒序比较
 */
public class BlogRegDateComparator implements Comparator<Blog> {

    @Override
    public int compare(Blog lhs, Blog rhs) {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date ldate = sdf.parse(lhs.getRegdate());
            Date rdate = sdf.parse(rhs.getRegdate());
            // Comparing right to left reverses the natural order: a later rhs date gives a
            // positive result, so lhs sorts after it.
            result = rdate.compareTo(ldate);
        } catch (ParseException e) {
            // If either date fails to parse, the pair counts as equal (0).
            e.printStackTrace();
        }
        return result;
    }
}
