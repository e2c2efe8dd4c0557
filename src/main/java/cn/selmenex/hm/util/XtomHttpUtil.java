/*
 * Sends a multipart/form-data POST over HttpURLConnection and returns the reply parsed as JSON.
 * sendPOSTWithFiles writes every text field first, then every file part streamed from disk, then
 * the closing boundary. It reads the whole reply as a string in the given encoding, which the
 * public method hands to XtomJsonUtil.toJsonObject. Any IOException, including a non-200 status,
 * leaves as HttpException, and the connection is always disconnected.
 */
package cn.selmenex.hm.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求工具：以 multipart/form-data 方式 POST 文件和文本参数。Blocking; call it off the main
 * thread.
 */
public class XtomHttpUtil {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * The request allows up to 15 seconds to connect and 60 seconds for each wait on the reply.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * POST 文件和参数，返回服务器的 JSON 数据
	 *
	 * @param path     请求地址
	 * @param files    文件：表单字段名 → 本地文件路径（如 "temp_file" → 图片路径），可为 null
	 * @param params   文本参数，可为 null
	 * @param encoding 文本参数和响应内容的编码，如 "UTF-8"
	 * @throws HttpException      连接、发送或读取失败，或响应码不是 200
	 * @throws DataParseException 响应不是 JSON 对象
	 */
	public static JSONObject sendPOSTWithFilesForJSONObject(String path, Map<String, String> files,
			Map<String, String> params, String encoding) throws DataParseException, HttpException {
		String result = sendPOSTWithFiles(path, files, params, encoding);
		return XtomJsonUtil.toJsonObject(result);
	}

	private static String sendPOSTWithFiles(String path, Map<String, String> files, Map<String, String> params,
			String encoding) throws HttpException {
		// The current time gives each request a fresh boundary. No part may contain this exact
		// text, or the server would split the body there.
		String boundary = "----HMFormBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", encoding);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// Opening the output stream connects, so every request property must be set above this
			// line.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// 文本参数
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each part is "--" plus the boundary, its header lines, an empty line, then
					// the value followed by CRLF.
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=").append(encoding).append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes(encoding));
				}
			}
			// 文件
			if (files != null) {
				for (Map.Entry<String, String> entry : files.entrySet()) {
					File file = new File(entry.getValue());
					// The type is guessed from the file name's extension. An unknown extension, or
					// a name with none, falls back to application/octet-stream.
					String contentType = URLConnection.guessContentTypeFromName(file.getName());
					if (contentType == null) {
						contentType = "application/octet-stream";
					}
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(contentType).append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes(encoding));

					// The file is copied in 8 KB chunks and closed even when a read or write
					// fails. A missing file throws FileNotFoundException, which ends up as
					// HttpException.
					InputStream is = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					out.write(LINE_END.getBytes(encoding));
				}
			}
			// The closing delimiter is the boundary with "--" on both sides, which tells the
			// server that no more parts follow.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(encoding));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + path);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				// The reply is decoded with the caller's encoding, not with any charset named in
				// the response headers.
				return new String(bos.toByteArray(), encoding);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
