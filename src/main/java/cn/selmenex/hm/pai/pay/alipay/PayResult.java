/*
 * Reads the resultStatus and result parts out of Alipay's raw result by matching every key={value}
 * pair in turn; other keys such as memo are matched and dropped.
 */
package cn.selmenex.hm.pai.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split
 * into the parts that are read. A part that is missing reads as null.
 */
public class PayResult {

	/** key={value}, where the value runs up to the "}" that ends the string or precedes ";key={". */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// A null raw result leaves both fields null.
		if (rawResult == null) {
			return;
		}
		Matcher matcher = PART.matcher(rawResult);
		// "resultStatus={9000};memo={};result={ok}" gives resultStatus "9000" and result "ok"; if
		// a key repeats, the later value wins.
		while (matcher.find()) {
			String key = matcher.group(1);
			String value = matcher.group(2);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	/** "9000" 支付成功, "8000" 支付结果确认中, anything else 支付失败 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
