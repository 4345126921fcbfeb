/*
 * These tests run the app's API services against the test server at SERVER and check how replies
 * reach the caller. Every call goes through run, which subscribes, records the value, the error
 * and a done flag, and pumps the Robolectric main looper until the call ends or ten seconds pass.
 * await then requires no error and returns the value; expect requires one exact exception class
 * and message. Each test uses its own phone number, and the server keeps that number's
 * registration, code limits and session from one call to the next, so the order of calls inside a
 * test matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.mitato.lib_core.api.exception.AccountException;
import com.mitato.lib_core.api.exception.AccountNotRegisterException;
import com.mitato.lib_core.api.exception.AccountRegisteredException;
import com.mitato.lib_core.api.exception.AcquireCodeTimeLimitException;
import com.mitato.lib_core.api.exception.ErrorResultException;
import com.mitato.lib_core.api.exception.GraphicVerificationFailException;
import com.mitato.lib_core.api.exception.GraphicVerificationRequiredException;
import com.mitato.lib_core.api.exception.PhoneNumberNotRegisterException;
import com.mitato.lib_core.api.exception.UserStateException;
import com.solnotor.gezi.api.entity.Login;
import com.solnotor.gezi.api.entity.User;
import com.solnotor.gezi.api.entity.VerificationEntity;
import com.solnotor.gezi.api.service.AssetsService;
import com.solnotor.gezi.api.service.AuthService;
import com.solnotor.gezi.api.service.UserService;
import com.solnotor.gezi.background.services.pushservice.PushMessage;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import rx.Observable;
import rx.Subscriber;

/** The request rules every job rests on, through the app's own Retrofit client against the stand-in server. */
public class ApiCoreTest extends com.solnotor.gezi.AppTest {
    /**
     * Made afresh before each test by pointAtServer, so no test reuses another's service object.
     */
    private AuthService auth;

    @Before
    public void pointAtServer() throws Exception {
        // Failed replies from services made by createServiceWithResult reach onError as
        // ErrorResultException subclasses, which is what expect compares against.
        auth = RetrofitClient.createServiceWithResult(AuthService.class);
    }

    /** Each reply code the app handles arrives as its exception, with the server's text (or the local one) and its data. */
    @Test
    public void replyCodesMapToExceptions() throws Exception {
        // A different number from the one in loginCookieIsKeptAcrossClients, so neither test's
        // registration or code limits affect the other.
        String phone = "13800000001";
        expect(auth.rxGetSMSCode("123", "4"), ErrorResultException.class, "手机号格式错误");
        expect(auth.rxGetSMSCode(phone, "2"), PhoneNumberNotRegisterException.class, "该手机号码尚未注册");
        expect(auth.rxLogin(new LoginBody(phone, "abc123")), AccountNotRegisterException.class, "用户不存在，请先注册");
        // The first code request for this number succeeds, so the identical request right after it
        // falls inside the 60-second gap.
        await(auth.rxGetSMSCode(phone, "4"));
        VerificationEntity wait = (VerificationEntity) expect(auth.rxGetSMSCode(phone, "4"),
                AcquireCodeTimeLimitException.class, "请不要在60秒内连续发送验证码").getResult();
        // The refused reply still carries data: the seconds left before another code may be sent,
        // which must be between 1 and 60.
        assertTrue(wait.time > 0 && wait.time <= 60);
        await(auth.rxRegister(new RegisterRequest(phone, "abc123", smsCode(phone))));
        expect(auth.rxGetVoiceCode(phone, "4"), AccountRegisteredException.class, "用户已存在");
        expect(auth.rxLogin(new LoginBody(phone, "wrong1")), ErrorResultException.class, "手机号码与密码不匹配");
        // The reply code decides the exception class, not the service: the assets service is
        // refused with AccountException.
        expect(RetrofitClient.createServiceWithResult(AssetsService.class).rxGetHolding(), AccountException.class, "账户不存在");
        // the fourth code within an hour asks for a captcha first
        await(auth.rxGetVoiceCode(phone, "1"));
        // Moves the server's clock 61 seconds on, past the 60-second gap, so the following request
        // is judged on the hourly count and not on the gap.
        post("/stub/clock?advance=61");
        await(auth.rxGetSMSCode(phone, "1"));
        post("/stub/clock?advance=61");
        String url = ((VerificationEntity) expect(auth.rxGetSMSCode(phone, "1"),
                GraphicVerificationRequiredException.class, "请输入图形验证码").getResult()).url;
        // The captcha address in the reply is a path on the server, not a full URL.
        assertTrue(url.startsWith("/captcha/"));
        expect(auth.rxGetSMSCode(phone, "1", "xxxx"), GraphicVerificationFailException.class, "图形验证码错误");
        // Logging out ends the server session, so the profile request after it is answered as not
        // logged in.
        await(auth.rxLogout());
        expect(RetrofitClient.createServiceWithResult(UserService.class).rxGetProfile(), UserStateException.class, "用户未登录");
    }

    /** The login cookie is kept, sent on the next call, and still there for a new client (as after a restart). */
    @Test
    public void loginCookieIsKeptAcrossClients() throws Exception {
        String phone = "13800000002";
        await(auth.rxGetSMSCode(phone, "4"));
        await(auth.rxRegister(new RegisterRequest(phone, "abc123", smsCode(phone))));
        // await returns Object, so the reply is cast back to its ApiResponse type to read data.
        Login login = ((ApiResponse<Login>) await(auth.rxLogin(new LoginBody(phone, "abc123")))).data;
        assertEquals(phone, login.userInfo.phone);
        UserService users = RetrofitClient.createServiceWithResult(UserService.class);
        assertEquals(phone, ((ApiResponse<User>) await(users.rxGetProfile())).data.userInfo.phone);

        // Setting RetrofitClient's static retrofit and HttpClientProvider's static client to null
        // leaves the app with neither, as at a fresh start. The profile request after it only
        // passes if the login cookie survives in storage and not just in the discarded client.
        // Renaming either field breaks this reflection.
        for (Class<?> holder : new Class<?>[]{HttpClientProvider.class, RetrofitClient.class}) {
            Field field = holder.getDeclaredField(holder == RetrofitClient.class ? "retrofit" : "client");
            field.setAccessible(true);
            field.set(null, null);
        }
        assertEquals(phone, ((ApiResponse<User>) await(users.rxGetProfile())).data.userInfo.phone);
    }

    /** The app's Gson writes an unfilled map as {}, reads a map from its array of pairs, and skips a JSONObject field's other values. */
    @Test
    public void jsonMapsAndObjectFieldsKeepTheReaderInStep() throws Exception {
        Gson gson = JsonUtil.getGson();
        // An ObjectMap with nothing put into it must be written as an empty object, not omitted
        // and not null.
        assertEquals("{\"chopt_dict\":{}}", gson.toJson(new ChooptDictBody(new JsonUtil.ObjectMap())));
        // Neither null nor a number is a JSON object. The reader must step over msg_body and still
        // reach msg_type after it, or the command would be lost.
        for (String body : new String[] {"null", "5"}) {
            PushMessage<JSONObject> push = gson.fromJson("{\"msg_body\":" + body + ",\"msg_type\":\"combine\"}",
                    new TypeToken<PushMessage<JSONObject>>() {}.getType());
            assertEquals(PushMessage.Command.combine, push.getCommand());
        }
        // A one-slot array lets the reading thread's lambda hand its result back.
        JsonUtil.ObjectMap[] map = new JsonUtil.ObjectMap[1];
        // The two objects in the array are merged into one map: {"a":1,"b":"x"} and {"c":2.5} give
        // a=1, b=x, c=2.5. The 1 stays an integer and is not printed as 1.0.
        Thread read = new Thread(() -> map[0] = gson.fromJson("[{\"a\":1,\"b\":\"x\"},{\"c\":2.5}]", JsonUtil.ObjectMap.class));
        read.setDaemon(true); // a read that never ends is left behind
        read.start();
        // Waits at most five seconds. If the read never returns, map[0] stays null and the
        // assertion fails on "null" instead of hanging the run.
        read.join(5000);
        assertEquals("{a=1, b=x, c=2.5}", String.valueOf(map[0] == null ? null : map[0].getValues()));
    }

    /**
     * The class is compared first, so a call that succeeded fails on a null class and never
     * reaches getMessage on null. The error is returned so callers can read its getResult data.
     */
    private ErrorResultException expect(Observable<?> call, Class<? extends ErrorResultException> type, String message) {
        Object[] result = run(call);
        Throwable error = (Throwable) result[1];
        assertEquals(type, error == null ? null : error.getClass());
        assertEquals(message, error.getMessage());
        return (ErrorResultException) error;
    }

    /**
     * A failure is rethrown as AssertionError and fails the test. The value returned is the last
     * one onNext delivered.
     */
    private Object await(Observable<?> call) {
        Object[] result = run(call);
        if (result[1] != null) {
            throw new AssertionError((Throwable) result[1]);
        }
        return result[0];
    }

    /** Subscribes and runs the main looper (where replies are delivered) until the call ends. */
    private Object[] run(Observable<?> call) {
        // Slot 0 holds the last value, slot 1 the error, slot 2 the done flag. A call that neither
        // completes nor fails within ten seconds returns with slot 2 still null.
        final Object[] result = new Object[3];
        call.subscribe(new Subscriber<Object>() {
            @Override public void onNext(Object value) { result[0] = value; }
            @Override public void onCompleted() { result[2] = true; }
            @Override public void onError(Throwable e) { result[1] = e; result[2] = true; }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[2] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding gives the network threads a turn between passes over the main looper.
            Thread.yield();
        }
        return result;
    }

    /**
     * Sends a POST with no body to one of the server's control paths. Any answer other than 200
     * fails the test.
     */
    private void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
