/*
 * Carries a numeric server error code alongside a message, and appends the code in parentheses to
 * the message text. It defines four known codes, and a private switch maps each of them to a
 * Chinese description; any other code maps to an unknown-error text.
 */
package com.velvitia.httpfinal.rx;

/**
 *
 * Description:自定义异常
 */

public class BaseException extends RuntimeException {
    public static final int SYSTEM_ERROR = 1000001;

    public static final int DATA_ERROR = 1000004;
    public static final int AUTH_ERROR = 1000005;
    public static final int PARAMETER_ERROR = 1000006;
    /**
     * 错误码
     */
    private int code;
    public int getCode() {
        return code;
    }
    public BaseException(int code, String msg) {
        // Builds the message from both inputs, so msg "bad" with code 1000006 gives "bad
        // (1000006)"; a null msg becomes "null (1000006)".
        super(msg+" ("+code+")");
        this.code = code;

    }

    // 服务端错误状态码和提示转换
    private static String getApiExceptionMessage(int code) {
        String message = "";
        switch (code) {
            case PARAMETER_ERROR:
                message = "参数错误";
                break;
            case AUTH_ERROR:
                message = "接口鉴权失败";
                break;
            case DATA_ERROR:
                message = "数据校验失败";
                break;
            case SYSTEM_ERROR:
                message = "系统错误";
                break;
            // Any code outside the four constants falls here.
            default:
                message = "未知错误";
                break;
        }
        return message;
    }
}
