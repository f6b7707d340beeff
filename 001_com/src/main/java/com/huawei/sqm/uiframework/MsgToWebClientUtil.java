package com.huawei.sqm.uiframework;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;

import java.util.Locale;

/**
 * Posts progress messages for the web client, in the client's language, to the operation the
 * calling thread is bound to (see {@link MsgContainer}).
 */
public final class MsgToWebClientUtil {
    private MsgToWebClientUtil() {
    }

    /**
     * Posts the text of an i18n key, its arguments filled in.
     *
     * @param percent progress in percent
     * @param key i18n key
     * @param locale language of the client
     * @param args arguments of the text
     */
    public static void addMsg2WebClient(int percent, String key, Locale locale, Object... args) {
        String text = ResourceUtil.getMessage(key, args, locale);
        MsgContainer.INSTANCE.addMsg(percent, text == null ? key : text, args);
    }
}
