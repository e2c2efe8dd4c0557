/*
 * A checked exception whose constructor prints the stack trace of the given exception.
 */
package cn.selmenex.hm.util;

public class HttpException extends Exception{
	private static final long serialVersionUID = 1L;
	

    public HttpException(final Exception ex) {
    	ex.printStackTrace();
    }
}
