package com.solnotor.gezi.api.service;

import retrofit2.http.GET;

import unnamed.ApiResponse;
import unnamed.bac;

/**
 * debug 请求接口
 */
public interface DebugService {
    /**
     * The leading slash makes Retrofit resolve these paths from the host root, dropping any path
     * in the base URL.
     */
    @GET("/debug/clear")
    bac<ApiResponse> rxDebugClear();

    @GET("/debug/delete_pay_pass")
    bac<ApiResponse> rxDebugPayClear();
}
