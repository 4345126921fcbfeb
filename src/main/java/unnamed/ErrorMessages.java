/*
 * Maps numeric API error codes to fixed display messages, filled once in a static initializer;
 * ResponseErrorMapper falls back to this table when a response carries no message of its own.
 */
package unnamed;

import android.util.SparseArray;

public class ErrorMessages {
    /**
     * Keys come in three groups, 1–8, 1001–1016 and 2002–2009, each with gaps; SparseArray keeps
     * keys sorted and looks them up by binary search.
     */
    static SparseArray<String> messages = new SparseArray<>();

    static {
        messages.put(1, "参数错误");
        messages.put(2, "程序内部错误");
        messages.put(3, "外部接口错误");
        messages.put(4, "第三方接口超时");
        messages.put(5, "接口不存在");
        messages.put(6, "鉴权失败");
        messages.put(7, "访问被禁止");
        messages.put(8, "资源不存在或已删除");

        messages.put(1001, "用户已存在");
        messages.put(1002, "用户不存在, 请检查手机号码是否正确，或者使用验证码登录");
        messages.put(1003, "用户已登录");
        messages.put(1004, "用户未登录");
        messages.put(1005, "手机号码与密码不匹配");
        messages.put(1006, "请不要在60秒内连续发送验证码");
        messages.put(1007, "验证码错误，请输入正确的验证码");
        messages.put(1010, "头像上传失败");
        messages.put(1011, "密码验证错误");
        messages.put(1012, "密码验证失败，您将退出登录");
        messages.put(1013, "手机号格式错误");
        messages.put(1014, "身份证号码不合法");
        messages.put(1015, "银行卡号不合法");
        messages.put(1016, "提交风险承受能力失败");

        messages.put(2002, "账户已存在");
        messages.put(2003, "账户不存在");
        messages.put(2004, "账户不可用");
        messages.put(2005, "验证码发送失败，请重新尝试");
        messages.put(2006, "本次申请已失效，请重新尝试");
        messages.put(2007, "验证码校验失败");
        messages.put(2008, "开户失败");
        messages.put(2009, "暂不支持该卡号");
    }

    /**
     * Returns null for any code not in the table, such as 0, 1020 or 2001.
     */
    public static String getMessage(int code) {
        return messages.get(code, null);
    }
}
