/*
 * Declares user-related endpoints for profile and info reads and updates, avatar upload,
 * regular-trade listing and deletion, and favourite funds. Profile, info and avatar calls each
 * appear twice, once as rx.Observable and once as Call, with identical paths and bodies, so a
 * change to one should be mirrored in the other. Profile and info updates are POSTs with a
 * _method=PUT query, while regular-trade deletion uses a real PUT with a JSON body. Adding and
 * removing favourites are GET requests driven by query parameters.
 */
package com.solnotor.gezi.api.service;

import com.solnotor.gezi.api.entity.RegularTrade;
import com.solnotor.gezi.api.entity.User;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

import unnamed.AipIdBody;
import unnamed.ApiResponse;
import unnamed.ChooptDictBody;
import unnamed.FundItem;
import unnamed.UserInfoBody;
import unnamed.UserProfileBody;
import rx.Observable;

/**
 * User related service.
 */
public interface UserService {
    //=============================================rx requests===================================

    @PUT("trade/regular/delete")
    Observable<ApiResponse> rxDeleteRegularItem(@Body AipIdBody aipIdBody);

    /**
     * 定期交易产品列表
     */
    @GET("trade/regular/list")
    Observable<ApiResponse<List<RegularTrade>>> rxGetRegularList();

    /**
     * rx请求用户信息 for rx
     */
    @GET("user/profile")
    Observable<ApiResponse<User>> rxGetProfile();

    /**
     * 修改用信息
     *
     * @param userProfileBody 用户信息体
     */
    @POST("user/profile?_method=PUT")
    Observable<ApiResponse<User>> rxPutProfile(@Body UserProfileBody userProfileBody);

    /**
     * 用户头像自定义字段的用户信息
     */
    @GET("user/info")
    Observable<ApiResponse<User.UserInfoEntity>> rxGetUserInfo();

    /**
     * rx修改用户自定义信息
     */
    @POST("user/info?_method=PUT")
    Observable<ApiResponse<User.UserInfoEntity>> rxPutUserInfo(@Body UserInfoBody userInfo);

    /**
     * Retrofit builds the part's Content-Disposition as form-data; name="..." around this string,
     * so the escaped quotes close the name early and produce name="upload"; filename="avatar",
     * which adds a filename to the part; the RequestBody's media type supplies Content-Type.
     */
    @Multipart
    @POST("user/avatar/upload")
    Observable<ApiResponse<User.UserInfoEntity>> rxPostAvatar(@Part("upload\"; filename=\"avatar\" ") RequestBody requestBody);

    //=============================================normal request======================================
    @GET("user/profile")
    Call<ApiResponse<User>> getProfile();

    /**
     * 修改用信息
     *
     * @param userProfileBody 用户信息体
     */
    @POST("user/profile?_method=PUT")
    Call<ApiResponse<User>> putProfile(@Body UserProfileBody userProfileBody);

    /**
     * 用户头像自定义字段的用户信息
     */
    @GET("user/info")
    Call<ApiResponse<User.UserInfoEntity>> getUserInfo();

    /**
     * 修改用户自定义信息
     */
    @POST("user/info?_method=PUT")
    Call<ApiResponse<User.UserInfoEntity>> putUserInfo(@Body UserInfoBody userInfo);

    /**
     * Uses the same part-name string as rxPostAvatar; the two must change together to keep the
     * filename in the header.
     */
    @Multipart
    @POST("user/avatar/upload")
    Call<ApiResponse<User.UserInfoEntity>> postAvatar(@Part("upload\"; filename=\"avatar\" ") RequestBody requestBody);

    /***
     * 理财自选
     *********************************************** 理财自选 *********************************************
     */

    /**
     * 添加自选基金
     */
    @GET("fundinfo/choice/pick")
    Observable<ApiResponse<FundItem>> rxAddFavorite(@Query("fund_code") String fundCode, @Query("fund_name") String fundName);

    /**
     * 移除自选基金
     */
    @GET("fundinfo/choice/throw")
    Observable<ApiResponse> rxDeleteFavorite(@Query("fund_code") String fundCode);

    /**
     * 查询用户已自选基金信息
     */
    @GET("fundinfo/choice/query")
    Observable<ApiResponse<List<FundItem>>> rxGetUserFavorites();

    /**
     * 批量更新或添加用户自选基金
     */
    @POST("fundinfo/choice/update")
    Observable<ApiResponse> rxUpdateFavorites(@Body ChooptDictBody fundNames);
}
