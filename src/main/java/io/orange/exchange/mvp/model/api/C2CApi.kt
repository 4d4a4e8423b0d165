/*
 * Declares the Retrofit endpoints used by the C2C screens: coin list, order creation and
 * confirmation, order state, bank cards, merchant settings, payment details and order history.
 * Every method carries the same Domain-Name header and returns an RxJava Observable of the parsed
 * response. Multipart methods send each field as its own RequestBody part, and the others send
 * only the path value.
 */
package io.orange.exchange.mvp.model.api

import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.mvp.entity.response.C2CCoin
import io.orange.exchange.mvp.entity.response.C2COrderHistory
import io.orange.exchange.mvp.entity.response.C2COrderId
import io.orange.exchange.mvp.entity.response.C2CPayInfo
import io.orange.exchange.mvp.entity.response.Merchant
import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface C2CApi {
    @Headers("Domain-Name:orangex_host")
    @POST("mobile/c2c/tradeOrder/currencys")
    fun getCurrencies(): Observable<BaseResponse<ArrayList<C2CCoin>>>

    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("mobile/c2c/tradeOrder/add")
    fun createOrder(
        @Part("coinId") coinId: RequestBody,
        @Part("tradeType") tradeType: RequestBody,
        @Part("price") price: RequestBody,
        @Part("amounts") amounts: RequestBody,
        @Part("symbol") symbol: RequestBody,
        @Part("bankId") bankId: RequestBody?,
        @Part("payPassword") payPassword: RequestBody
    ): Observable<C2COrderId>

    @Headers("Domain-Name:orangex_host")
    @POST("mobile/c2c/tradeOrder/tradeTrue/{tradeNo}")
    fun confirmTrade(@Path("tradeNo") tradeNo: String?): Observable<BaseResponse<EmptyData>>

    /**
     * The whole state change travels as one part named orderStateDto, and the caller sets its
     * content and media type when creating the RequestBody.
     */
    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("mobile/c2c/order/state")
    fun updateOrderState(@Part("orderStateDto") orderStateDto: RequestBody): Observable<BaseResponse<EmptyData>>

    @Headers("Domain-Name:orangex_host")
    @POST("pubotc/own/otc/banks")
    fun getOwnBanks(): Observable<BaseResponse<ArrayList<Bank>>>

    /**
     * Parts are declared pageSize first, then pageIndex, which is the reverse of getOrderHistory,
     * so callers must follow each signature.
     */
    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("currency/otc/banks")
    fun getBanks(
        @Part("pageSize") pageSize: RequestBody,
        @Part("pageIndex") pageIndex: RequestBody
    ): Observable<BaseResponse<ArrayList<Bank>>>

    /**
     * bankCode is the only optional field and is left out of the form when null.
     */
    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("mobile/c2c/bank/addBank")
    fun addBank(
        @Part("bankAccountName") bankAccountName: RequestBody,
        @Part("bankName") bankName: RequestBody,
        @Part("bankCardNo") bankCardNo: RequestBody,
        @Part("bankProName") bankProName: RequestBody,
        @Part("bankCityName") bankCityName: RequestBody,
        @Part("bankBranchName") bankBranchName: RequestBody,
        @Part("bankCode") bankCode: RequestBody?
    ): Observable<BaseResponse<EmptyData>>

    @Headers("Domain-Name:orangex_host")
    @POST("mobile/c2c/bank/del/{bankId}")
    fun deleteBank(@Path("bankId") bankId: String): Observable<BaseResponse<EmptyData>>

    @Headers("Domain-Name:orangex_host")
    @POST("mobile/c2c/tradeOrder/getPayInfo/{tradeNo}")
    fun getPayInfo(@Path("tradeNo") tradeNo: String?): Observable<BaseResponse<C2CPayInfo>>

    /**
     * Both parts are nullable and dropped when null, so the request can go out with neither field.
     */
    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("mobile/c2c/tradeOrder/conf")
    fun getMerchant(
        @Part("coinId") coinId: RequestBody?,
        @Part("symbol") symbol: RequestBody?
    ): Observable<BaseResponse<Merchant>>

    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("mobile/c2c/tradeOrder/list")
    fun getOrderHistory(
        @Part("pageIndex") pageIndex: RequestBody,
        @Part("pageSize") pageSize: RequestBody
    ): Observable<BaseResponse<ArrayList<C2COrderHistory>>>
}
