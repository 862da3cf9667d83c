/*
 * The constants match the errno values the server sends, and getCodeInfo turns an errno string
 * into the message shown for it. Each validator returns false for null, and each pattern must
 * match the whole text, as String.matches requires.
 */
package com.eldevik.library.sdk.http;

/**
 * The server's errno codes and the account field checks shared by the screens.
 */
public class Httpcode {

    public static final int SUCCESS = 0;
    public static final int BAD_REQUEST = 1;
    public static final int SESSION_EXPIRED = 2;
    public static final int ACCOUNT_EXISTS = 10;
    public static final int WRONG_VERIFICATION_CODE = 11;
    public static final int NO_SUCH_ACCOUNT = 12;
    public static final int WRONG_PASSWORD = 13;

    public static boolean isCellPhoneNumber(String text) {
        // A 1, then a digit from 3 to 9, then nine more digits: 13812345678 passes, 12812345678
        // does not.
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * Six to twenty letters or digits.
     */
    public static boolean isPasswordValid(String text) {
        return text != null && text.matches("[A-Za-z0-9]{6,20}");
    }

    /**
     * Chinese characters, digits, letters or underscore.
     */
    public static boolean isUserNameValid(String text) {
        return text != null && text.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    }

    /**
     * errno arrives as text, so a non-number throws NumberFormatException; a number with no case,
     * such as 99, gives the unknown-error text with 99 appended.
     */
    public static String getCodeInfo(String errno) {
        switch (Integer.parseInt(errno)) {
            case SUCCESS:
                return "成功";
            case BAD_REQUEST:
                return "请求参数错误";
            case SESSION_EXPIRED:
                return "登录已过期，请重新登录";
            case ACCOUNT_EXISTS:
                return "该账号已注册";
            case WRONG_VERIFICATION_CODE:
                return "验证码错误或已过期";
            case NO_SUCH_ACCOUNT:
                return "该账号不存在";
            case WRONG_PASSWORD:
                return "密码错误";
            default:
                return "未知错误(" + errno + ")";
        }
    }
}
