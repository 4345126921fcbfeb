/*
 * Calls two debug GET endpoints; their leading slashes resolve from the host root and drop any
 * path in the base URL.
 */
package com.solnotor.gezi.api.service;

import retrofit2.http.GET;

import unnamed.ApiResponse;
import rx.Observable;

/**
 * debug 请求接口
 */
public interface DebugService {
    @GET("/debug/clear")
    Observable<ApiResponse> rxDebugClear();

    @GET("/debug/delete_pay_pass")
    Observable<ApiResponse> rxDebugPayClear();
}
