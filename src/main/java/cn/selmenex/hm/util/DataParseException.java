/*
 * A checked exception whose constructor prints the given exception's stack trace.
 */
package cn.selmenex.hm.util;

public class DataParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataParseException(Exception ex){
		ex.printStackTrace();
	}
}
