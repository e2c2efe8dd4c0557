// The backend replacement for the app's web service, written from the client's calls alone: the SMS
// gateway stand-in. It logs each verification code instead of sending it, and keeps the last code sent
// to each number for tests.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public final class Sms {
    private static final Logger LOG = Logger.getLogger("backend.sms");
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();

    private Sms() {
    }

    static void send(String phone, String code) {
        LAST.put(phone, code);
        LOG.info("SMS to " + phone + ": 您的验证码是" + code);
    }

    /** The last code sent to the number, or null. */
    public static String lastCode(String phone) {
        return LAST.get(phone);
    }
}
