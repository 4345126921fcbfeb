/*
 * Fetches the bound trade-account list from user/account/trade as a list of Bank, in both
 * rx.Observable and plain Call form.
 */
package com.solnotor.gezi.api.service;

import com.solnotor.gezi.api.entity.Bank;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import unnamed.ApiResponse;
import rx.Observable;

/**
 * 账户相关接口
 */
public interface TradeAccountService {

    /**
     * 获取已绑定交易账户列表
     */
    @GET("user/account/trade")
    Observable<ApiResponse<List<Bank>>> rxGetTradeAccount();

    @GET("user/account/trade")
    Call<ApiResponse<List<Bank>>> getTradeAccount();
}
