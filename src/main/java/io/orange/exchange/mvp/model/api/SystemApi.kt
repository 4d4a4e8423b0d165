/*
 * Declares the Retrofit endpoints the app uses at the system level: maintenance status, version
 * checks, the list of available hosts, a server health probe, device activation, banners, activity
 * popups and coin lists. Each method returns an RxJava Observable that sends its request when
 * subscribed. Calls on fixed paths carry the Domain-Name header and mostly return
 * BaseResponse-wrapped data. The @Url methods take a full address from the caller and return their
 * payload unwrapped.
 */
package io.orange.exchange.mvp.model.api

import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.EmptyData1
import io.orange.exchange.mvp.entity.response.AppVersion
import io.orange.exchange.mvp.entity.response.DeviceInfo
import io.orange.exchange.mvp.entity.response.HomeActivityVo
import io.orange.exchange.mvp.entity.response.HomeData
import io.orange.exchange.mvp.entity.response.MainCoin
import io.orange.exchange.mvp.entity.response.ServiceHost
import io.orange.exchange.mvp.entity.response.StopService
import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface SystemApi {

    /**
     * 检查是否存在客户端维护
     */
    @GET
    fun getStopService(@Url url: String): Observable<StopService>


    /**
     * 检查应用版本更新
     */
    @GET("support/versionUpdate/androidUpdate")
    @Headers("Domain-Name:orangex_host")
    fun checkAppVersion(
        @Query("versionInfo") versionInfo: String,
        @Query("versionCode") versionCode: String,
    ): Observable<BaseResponse<AppVersion>>

    /**
     * 获取可用域名列表
     */
    @GET
    fun getServiceHosts(@Url url: String): Observable<ArrayList<ServiceHost>>

    /**
     * 测试服务器是否可用
     */
    @GET("buc/getTest")
    @Headers("Domain-Name:orangex_host")
    fun testServer(): Observable<BaseResponse<EmptyData>>

    /**
     * 发送设备信息
     */
    @POST("buc/user/info/active")
    @Headers("Domain-Name:orangex_host")
    fun activateDevice(@Body dto: DeviceInfo): Observable<EmptyData1<EmptyData>>

    /**
     * 获取首页信息
     */
    @GET("support/banner/all/app/banner")
    @Headers("Domain-Name:orangex_host")
    fun getHomeBanners( ): Observable<BaseResponse<HomeData>>

    /**
     * 获取启动页信息
     */
    @GET("support/banner/all/app/banner")
    @Headers("Domain-Name:orangex_host")
    fun getAppBanners( ): Observable<BaseResponse<HomeData>>
    /**
     * 获取可用的活动UI弹窗
     */
    @Headers("Domain-Name:orangex_host")
    @POST("activity/activity/available/popup")
    fun getAvailableActivityPopups( ): Observable<BaseResponse<ArrayList<HomeActivityVo>>>

    /*  *
    阅读前端已阅读次数+1
     */
    @Headers("Domain-Name:orangex_host")
    @GET("activity/activity/activityReadCount")
    fun markActivityRead(@Query("activityId") activityId: String): Observable<EmptyData1<EmptyData>>


    /**
     * 获取合约交易的币
     */
    @GET("fixedCont/exchange/currency")
    @Headers("Domain-Name:orangex_host")
    fun getExchangeCurrencies(@Query("baseSymbol") baseSymbol: String): Observable<BaseResponse<ArrayList<MainCoin>>>

    /**
     * 获取合约交易的币
     */
    @GET("contract/cfd/contractCurrency")
    @Headers("Domain-Name:orangex_host")
    fun getContractCurrencies(@Query("baseSymbol") baseSymbol: String): Observable<BaseResponse<ArrayList<MainCoin>>>

    /**
     * 获取合约交易币种
     */
    @GET("mncontract/cfd/contractCurrency")
    @Headers("Domain-Name:orangex_host")
    fun getSimulatedContractCurrencies(@Query("baseSymbol") baseSymbol: String): Observable<BaseResponse<ArrayList<MainCoin>>>


    /**
     * Sends a POST with no body to the address the caller supplies and parses the reply straight
     * into a single MainCoin. A relative string here is resolved against the client's base URL,
     * while an absolute one is used as given.
     */
    @POST
    fun postCoinInfo(@Url url: String): Observable<MainCoin>

}
