// Stand-in for the QQ SMS billing SDK com.qq.sms.QQSMS: fixed placeholder answers, no network.
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {
    /** Fee mode answered by getFeeMode(); tests may change it. */
    public static int feeMode = 0;
    /** Placeholder number handed out; a local stand-in, no real address. */
    public static final String NUMBER = "10000";

    public QQSMS(MIDlet midlet) {
    }

    public String getChannelFirst() {
        return "channel1";
    }

    public String getChannelSecond() {
        return "channel2";
    }

    public String getInterChannel() {
        return "inter";
    }

    public String getTerm() {
        return "term";
    }

    public String getQQ() {
        return "qq";
    }

    /** Returns {text, number}. */
    public String[] getDoFeeCode(int index, int code) {
        return new String[] {"fee" + index + "_" + code, NUMBER};
    }

    /** Returns {text, number}. */
    public String[] requestSMS(int count) {
        return new String[] {"sms" + count, NUMBER};
    }

    public int getFeeMode() {
        return feeMode;
    }
}
