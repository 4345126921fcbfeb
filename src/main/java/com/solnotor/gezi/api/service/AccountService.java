/*
 * Declares three Retrofit POST endpoints under user/account, each sending an AccountBody as the
 * JSON request body and returning an rx.Observable.
 */
package com.solnotor.gezi.api.service;

import com.solnotor.gezi.api.body.AccountBody;
import com.solnotor.gezi.api.entity.Account;
import com.solnotor.gezi.api.entity.Bank;

import retrofit2.http.Body;
import retrofit2.http.POST;

import unnamed.ApiResponse;
import rx.Observable;

/**
 * 账户认证
 */
public interface AccountService {

    /**
     * 认证
     */
    @POST("user/account/auth")
    Observable<ApiResponse<Account>> rxPostAuth(@Body AccountBody accountBody);

    @POST("user/account/open")
    Observable<ApiResponse<Account>> rxPostOpen(@Body AccountBody accountBody);

    /**
     * Takes the same body type as auth and open, but the payload is parsed as Bank instead of
     * Account.
     */
    @POST("user/account/card")
    Observable<ApiResponse<Bank>> rxPostCard(@Body AccountBody accountBody);
}
