/*
 * Parameter bean sent with a file upload; every field is a string.
 */
package cn.selmenex.hm.pai.rp;

public class FileUploadParams extends RequestParams {
    public String token;
    public String orderby;
    public String content;
    public String keyid;
    public String duration;
    public String keytype;
}
