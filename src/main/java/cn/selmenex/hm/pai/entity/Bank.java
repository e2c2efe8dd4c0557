/*
 * Serializable record of a bank's id, name, orderby integer and image list; toString prints every
 * field through reflection.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Bank implements Serializable {
	public long      id;
	public String    name;
	public int       orderby;
	public List<ImgItem>    imgItems;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
