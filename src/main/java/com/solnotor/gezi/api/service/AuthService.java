/*
 * Declares the Retrofit endpoints for logging in and out, requesting and checking SMS or voice
 * codes, registering, and setting login, pay and gesture passwords, each returned as an
 * rx.Observable of ApiResponse. Paths marked ?_method=PUT are sent as POST requests that carry a
 * _method=PUT query parameter. Calls without a type argument get a raw ApiResponse whose payload
 * is untyped.
 */
package com.solnotor.gezi.api.service;

import com.solnotor.gezi.api.body.GestureBody;
import com.solnotor.gezi.api.entity.Login;
import com.solnotor.gezi.api.entity.SMS;
import com.solnotor.gezi.api.entity.VerificationEntity;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import unnamed.ApiResponse;
import unnamed.ChangePasswordBody;
import unnamed.LoginBody;
import unnamed.RegisterRequest;
import unnamed.PhoneCodeBody;
import rx.Observable;

/**
 * 当前用户 登陆，注册，登出和密码相关接口
 */
public interface AuthService {

    @POST("auth/login/pass?_method=PUT")
    Observable<ApiResponse<Login>> rxLogin(@Body LoginBody loginBody);

    @GET("auth/logout")
    Observable<ApiResponse> rxLogout();

    @GET("auth/code/sms")
    Observable<ApiResponse<VerificationEntity>> rxGetSMSCode(@Query("phone_number") String phoneNumber, @Query("business_type") String type);

    @GET("auth/code/sms")
    Observable<ApiResponse<VerificationEntity>> rxGetSMSCode(@Query("phone_number") String phoneNumber, @Query("business_type") String type, @Query("verify_code") String code);

    @GET("auth/code/voice")
    Observable<ApiResponse<VerificationEntity>> rxGetVoiceCode(@Query("phone_number") String phoneNumber, @Query("business_type") String type);

    @GET("auth/code/voice")
    Observable<ApiResponse<VerificationEntity>> rxGetVoiceCode(@Query("phone_number") String phoneNumber, @Query("business_type") String type, @Query("verify_code") String code);

    /**
     * 发送验证码
     */
    @POST("auth/code/sms")
    Observable<ApiResponse<SMS>> rxPostCode(@Body PhoneCodeBody smsLoginBody);

    /**
     * 验证验证码
     */
    @POST("auth/code/sms?_method=PUT")
    Observable<ApiResponse<Login>> rxPutSMSCode(@Body PhoneCodeBody smsLoginBody);

    @POST("auth/regist")
    Observable<ApiResponse<Login>> rxRegister(@Body RegisterRequest registerRequest);

    @POST("user/account/login_password?_method=PUT")
    Observable<ApiResponse<Login>> rxPostNewLoginPwd(@Body ChangePasswordBody changePasswordBody);

    /**
     * rxPostVerifyGestpwd below posts to the same path with the same LoginBody type.
     */
    @POST("user/verify/loginpwd")
    Observable<ApiResponse> rxPostVerifyLoginpwd(@Body LoginBody loginBody);

    @POST("user/account/pay_password?_method=PUT")
    Observable<ApiResponse<Login>> rxPutTransPwd(@Body ChangePasswordBody changePasswordBody);

    /**
     * Same path as rxLogin, but without the _method override and with a ChangePasswordBody.
     */
    @POST("auth/login/pass")
    Observable<ApiResponse<Login>> rxPostLoginPwd(@Body ChangePasswordBody changePasswordBody);

    /**
     * Gesture settings go to user/profile, the same path UserService uses for profile updates.
     */
    @POST("user/profile?_method=PUT")
    Observable<ApiResponse<Login>> rxPutGesturePass(@Body GestureBody gestureBody);

    @POST("user/verify/loginpwd")
    Observable<ApiResponse> rxPostVerifyGestpwd(@Body LoginBody loginBody);
}
