/*
 * Describes one city record that Gson fills and that travels as a Serializable extra. Its identity
 * rests on name alone, through the equals and hashCode pair.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A city of district_list. charindex is the pinyin initial the city list is sorted and grouped by
 * ("@" first, "#" last). Two districts are equal when their names are, so a District carrying
 * only the located city name finds the full entry in a list.
 */
public class District implements Serializable {
    private int id;
    private int parentid;
    private String name;
    private String charindex;
    private String nodepath;
    private String namepath;
    /**
     * level and orderby are stored as they are sent; nothing in this class sorts by them.
     */
    private int level;
    private int orderby;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCharindex() {
        return charindex;
    }

    public void setCharindex(String charindex) {
        this.charindex = charindex;
    }

    public String getNodepath() {
        return nodepath;
    }

    public void setNodepath(String nodepath) {
        this.nodepath = nodepath;
    }

    public String getNamepath() {
        return namepath;
    }

    public void setNamepath(String namepath) {
        this.namepath = namepath;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOrderby() {
        return orderby;
    }

    public void setOrderby(int orderby) {
        this.orderby = orderby;
    }

    /**
     * Only name is compared. A District named 北京, with every other field at 0 or null, equals the
     * full 北京 entry, so List.contains and indexOf find that entry. Two districts with null names
     * are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof District)) {
            return false;
        }
        String otherName = ((District) o).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    /**
     * Hashes the same name that equals compares, so equal districts always get equal hash codes; a
     * null name hashes to 0.
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
