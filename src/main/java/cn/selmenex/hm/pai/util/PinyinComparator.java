package cn.selmenex.hm.pai.util;

import cn.selmenex.hm.pai.entity.District;

import java.util.Comparator;

public class PinyinComparator implements Comparator<District> {

	@Override
	public int compare(District o1, District o2) {
		// "@" sorts before everything, "#" after everything, and other indexes compare as strings;
		// equal indexes, "@" or "#" among them, are equal.
		if (o1.getCharindex().equals(o2.getCharindex())) {
			return 0;
		} else if (o1.getCharindex().equals("@")
				|| o2.getCharindex().equals("#")) {
			return -1;
		} else if (o1.getCharindex().equals("#")
				|| o2.getCharindex().equals("@")) {
			return 1;
		} else {
			return o1.getCharindex().compareTo(o2.getCharindex());
		}
	}

}
