/*
 * Declares advertisement and promotion-activity GET endpoints as rx.Observable calls.
 */
package com.solnotor.gezi.api.service;

import retrofit2.http.GET;
import retrofit2.http.Query;

import unnamed.ApiResponse;
import unnamed.PromotionItem;
import rx.Observable;

/**
 * application related service api
 */
public interface GlobalService {

    /**
     * Width and height become query parameters; the overload below also sends count.
     */
    @GET("ad/get")
    Observable<ApiResponse<Object>> rxGetAdvertisement(@Query("width") int width, @Query("height") int height);


    @GET("ad/get")
    Observable<ApiResponse<Object>> rxGetAdvertisement(@Query("count") int count, @Query("width") int width, @Query("height") int height);

    /**
     * 理财专区活动接口
     */
    @GET("ojg/activity/action")
    Observable<ApiResponse<PromotionItem>> rxGetActivity();
}
