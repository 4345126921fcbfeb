/*
 * Exposes user/capital twice: as a Call for direct execute or enqueue, and as an rx.Observable,
 * which needs an RxJava call adapter.
 */
package com.solnotor.gezi.api.service;

import com.solnotor.gezi.api.entity.Holding;

import retrofit2.Call;
import retrofit2.http.GET;

import unnamed.ApiResponse;
import rx.Observable;

/**
 * 资产相关数据接口
 */
public interface AssetsService {
    @GET("user/capital")
    Call<ApiResponse<Holding>> getHolding();

    @GET("user/capital")
    Observable<ApiResponse<Holding>> rxGetHolding();
}
