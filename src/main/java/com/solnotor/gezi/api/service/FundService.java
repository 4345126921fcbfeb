/*
 * Declares fund catalogue endpoints for listings, details, hot funds, search, banners and
 * recommendations; several return an untyped ApiResponse<Object>, and some come in both Call and
 * rx.Observable form. The full-data download is marked @Streaming, so Retrofit hands back the body
 * without buffering it, and the caller must read and close the ResponseBody. The version check is
 * a HEAD request typed Call<Void>, so any result comes only from the status and headers.
 */
package com.solnotor.gezi.api.service;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import unnamed.ApiResponse;
import unnamed.FundSearchItem;
import unnamed.SearchBody;
import unnamed.SearchResultBody;
import rx.Observable;

/**
 * 基金相关接口
 */
public interface FundService {

    /**
     * 基金展厅列表接口
     *
     * @param fundType 基金类型
     */
    @GET("fundinfo/show")
    Call<ApiResponse<Object>> getFundShow(@Query("fundtype") String fundType);

    /**
     * 基金展厅列表接口
     *
     * @param fundType 基金类型
     */
    @GET("fundinfo/show")
    Observable<ApiResponse<Object>> rxGetFundShow(@Query("fundtype") String fundType);

    /**
     * Takes no parameters and returns theme/frame as an untyped payload that the caller must
     * interpret.
     */
    @GET("theme/frame")
    Observable<ApiResponse<Object>> rxGetHomeData();


    /**
     * 基金展厅详情接口，参数是基金ID
     *
     * @param fundId 基金ID
     */
    @GET("fundinfo/detail/{fund_id}")
    Call<ApiResponse<Object>> getFundDetail(@Path("fund_id") String fundId);

    /**
     * 基金展厅详情接口，参数是基金ID
     */
    @GET("fundinfo/detail/{fund_id}")
    Observable<ApiResponse<Object>> rxGetFundDetail(@Path("fund_id") String fundId);


    /**
     * 基金搜索-热门基金接口.
     */
    @GET("fundinfo/search/hots")
    Observable<ApiResponse<List<FundSearchItem>>> rxGetHotFund();

    /**
     * 基金搜索-结果接口
     */
    @POST("fundinfo/search/result")
    Observable<ApiResponse<SearchResultBody>> rxSearchFund(@Body SearchBody searchBody);

    /**
     * 获取轮播图
     */
    @GET("fundinfo/banner")
    Observable<ApiResponse<ArrayList<Object>>> rxGetBanner();

    /**
     * 理财专区精品推荐列表
     */
    @GET("fundinfo/discovery")
    Observable<ApiResponse<ArrayList<Object>>> rxGetDiscoverFund();

    /**
     * download all fund data.
     */
    @GET("fundinfo/search/download")
    @Streaming
    Call<ResponseBody> downloadAllFundData();

    /**
     * get fund data version
     */
    @HEAD("fundinfo/search/version")
    Call<Void> getFundDataVersion();
}
