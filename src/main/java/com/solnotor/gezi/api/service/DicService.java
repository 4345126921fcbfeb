package com.solnotor.gezi.api.service;

import com.solnotor.gezi.api.entity.Bank;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import unnamed.ApiResponse;
import rx.Observable;

/**
 * 字典数据接口
 */
public interface DicService {

    /**
     * 查询特定字典数据
     */
    @GET("meta/dict")
    Observable<ApiResponse<List<Object>>> rxGetDict(@Query("dict_type") String dictType);

    /**
     * 查询特定支持银行数据
     */
    @GET("meta/bank")
    Observable<ApiResponse<List<Bank>>> rxGetBank(@Query("business_type") String businessName);

}
