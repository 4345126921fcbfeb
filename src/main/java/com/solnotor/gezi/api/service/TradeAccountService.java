package com.solnotor.gezi.api.service;

import com.solnotor.gezi.api.entity.Bank;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import unnamed.ApiResponse;
import unnamed.bac;

/**
 * 账户相关接口
 */
public interface TradeAccountService {

    /**
     * 获取已绑定交易账户列表
     */
    @GET("user/account/trade")
    bac<ApiResponse<List<Bank>>> rxGetTradeAccount();

    /**
     * This uses the same path as rxGetTradeAccount, returned as a plain Retrofit Call. Change both
     * together.
     */
    @GET("user/account/trade")
    Call<ApiResponse<List<Bank>>> getTradeAccount();
}
