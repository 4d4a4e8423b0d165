/*
 * Declares the OTC trading HTTP API as a Retrofit interface, covering currencies, payment methods,
 * adverts (goods), orders, appeals, bank statements and quick-pay orders. Each method returns an
 * RxJava Observable, and every one sends the same Domain-Name header. Endpoints that return data
 * wrap it in BaseResponse, while action-only endpoints return EmptyData1 wrapping EmptyData. Paths
 * come under two prefixes, ownotc/otc and currency/otc. Multipart methods expect the caller to
 * build each RequestBody or MultipartBody.Part, and nullable parts are left out of the request.
 */
package io.orange.exchange.mvp.model.api

import io.boxex.exchange.mvp.entity.response.OrderSuc as OrderSuccess2
import io.boxex.exchange.mvp.entity.response.OtcQuickOrderDetail as OtcOrder
import io.boxex.exchange.mvp.entity.response.OtcQuickOrderDetail
import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.EmptyData1
import io.orange.exchange.mvp.entity.request.OffAdvVo
import io.orange.exchange.mvp.entity.request.OwnOtcPaymentModReqVO
import io.orange.exchange.mvp.entity.request.PublishAdVo
import io.orange.exchange.mvp.entity.request.QryGoodsVo
import io.orange.exchange.mvp.entity.request.QryUserGoodsVo
import io.orange.exchange.mvp.entity.request.StartStopGoodsVo
import io.orange.exchange.mvp.entity.request.StatementAuditReqVO
import io.orange.exchange.mvp.entity.response.AdvCoinfigRes
import io.orange.exchange.mvp.entity.response.AdvResVo
import io.orange.exchange.mvp.entity.response.CancelOtcOrderVo
import io.orange.exchange.mvp.entity.response.OTCCurrency
import io.orange.exchange.mvp.entity.response.OrderListVo
import io.orange.exchange.mvp.entity.response.OtcNoVo
import io.orange.exchange.mvp.entity.response.OtcOrderDetail
import io.orange.exchange.mvp.entity.response.OtcPayAway
import io.orange.exchange.mvp.entity.response.OtcPayInfo
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.mvp.entity.response.OtccreateOrderVo
import io.orange.exchange.mvp.entity.response.UserqryGoodsVo
import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every method repeats the Domain-Name header, so a new endpoint must copy it to send the same
 * header value as the others.
 */
interface OtcApi {

    /**
     * The enable filter goes into the query string exactly as given, as a String, and not as a
     * boolean.
     */
    @GET("ownotc/otc/currency/getOtcCurrencyList")
    @Headers("Domain-Name:orangex_host")
    fun getCurrencyList(@Query("enable") enable: String): Observable<BaseResponse<ArrayList<OTCCurrency>>>

    /**
     * The payment list comes back as a raw String inside BaseResponse, so any further parsing is
     * left to the caller.
     */
    @GET("ownotc/otc/qryOwnOtcPaymentList")
    @Headers("Domain-Name:orangex_host")
    fun getOwnPaymentList(@Query("orderNum") orderNum: String): Observable<BaseResponse<String>>

    /**
     * The POST carries no body, so the server takes the whole request from the path and headers
     * alone.
     */
    @POST("ownotc/otc/pay/list")
    @Headers("Domain-Name:orangex_host")
    fun getPayList(): Observable<BaseResponse<ArrayList<OtcPayAway>>>

    /**
     * The statement audit, payment update, goods add, start/stop and take-down calls all post a
     * JSON body and get back EmptyData1, so callers only learn whether the call succeeded.
     */
    @POST("ownotc/otc/statementAudit")
    @Headers("Domain-Name:orangex_host")
    fun auditStatement(@Body statementAuditReqVO: StatementAuditReqVO): Observable<EmptyData1<EmptyData>>

    @POST("ownotc/otc/pay/udpPay")
    @Headers("Domain-Name:orangex_host")
    fun updatePay(@Body payModReq: OwnOtcPaymentModReqVO): Observable<EmptyData1<EmptyData>>

    @POST("ownotc/otc/goods/addGoods")
    @Headers("Domain-Name:orangex_host")
    fun addGoods(@Body publishAdVo: PublishAdVo): Observable<EmptyData1<EmptyData>>

    @POST("ownotc/otc/goods/startStopGoods")
    @Headers("Domain-Name:orangex_host")
    fun startStopGoods(@Body startStopGoodsVo: StartStopGoodsVo): Observable<EmptyData1<EmptyData>>


    @POST("ownotc/otc/goods/offOneGoods")
    @Headers("Domain-Name:orangex_host")
    fun offOneGoods(@Body offAdvVo: OffAdvVo): Observable<EmptyData1<EmptyData>>

    @GET("ownotc/otc/goods/qryOneGoods")
    @Headers("Domain-Name:orangex_host")
    fun getOneGoods(@Query("goodsId") goodsId: String): Observable<BaseResponse<AdvResVo>>


    /**
     * The same qryGoods path is also used by queryGoodsByUser, with a different request body type
     * and with the response read as OtcTransOrder instead of AdvResVo.
     */
    @POST("ownotc/otc/goods/qryGoods")
    @Headers("Domain-Name:orangex_host")
    fun queryGoods(@Body qryGoodsVo: QryGoodsVo): Observable<BaseResponse<ArrayList<AdvResVo>>>

    @POST("ownotc/otc/goods/qryUserGoods")
    @Headers("Domain-Name:orangex_host")
    fun queryUserGoods(@Body qryUserGoodsVo: QryUserGoodsVo): Observable<BaseResponse<ArrayList<AdvResVo>>>


    @GET("ownotc/otc/priceByGoodsNo")
    @Headers("Domain-Name:orangex_host")
    fun getPriceByGoodsNo(@Query("goodsNo") goodsNo: String): Observable<BaseResponse<String>>


    @POST("ownotc/otc/createOrder")
    @Headers("Domain-Name:orangex_host")
    fun createOrder(@Body otccreateOrderVo: OtccreateOrderVo): Observable<BaseResponse<OtcOrderDetail>>

    @GET("ownotc/otc/orderInfo")
    @Headers("Domain-Name:orangex_host")
    fun getOrderInfo(@Query("orderNum") orderNum: String?, @Query("isSelf") isSelf: String?): Observable<BaseResponse<OtcOrderDetail>>

    /**
     * payOrder and payCoin post the same OtcNoVo body and differ only in their path.
     */
    @POST("ownotc/otc/payOrder")
    @Headers("Domain-Name:orangex_host")
    fun payOrder(@Body orderNo: OtcNoVo): Observable<EmptyData1<EmptyData>>

    @POST("ownotc/otc/payCoin")
    @Headers("Domain-Name:orangex_host")
    fun payCoin(@Body coinVo: OtcNoVo): Observable<EmptyData1<EmptyData>>

    @POST("ownotc/otc/cancelOrder")
    @Headers("Domain-Name:orangex_host")
    fun cancelOrder(@Body cancelOtcOrderVo: CancelOtcOrderVo): Observable<EmptyData1<EmptyData>>

    @POST("ownotc/otc/orderList")
    @Headers("Domain-Name:orangex_host")
    fun listOrders(@Body orderListVo: OrderListVo): Observable<BaseResponse<ArrayList<OtcOrderDetail>>>

    @POST("ownotc/otc/goods/qryGoods")
    @Headers("Domain-Name:orangex_host")
    fun queryGoodsByUser(@Body qryGoodsVo: UserqryGoodsVo): Observable<BaseResponse<ArrayList<OtcTransOrder>>>

    /**
     * Each form field is a separate multipart part, so numbers such as orderPrice and quantity
     * must already be converted to RequestBody text by the caller.
     */
    @Multipart
    @POST("currency/otc/apay/createPrePaymentBill")
    @Headers("Domain-Name:orangex_host")
    fun createPrePaymentBill(@Part("coinName") coinName: RequestBody,
                             @Part("currencyName") currencyName: RequestBody,
                             @Part("orderPrice") orderPrice: RequestBody,
                             @Part("tradeType") tradeType: RequestBody,
                             @Part("quantity") quantity: RequestBody,
                             @Part("paymentProductCode") paymentProductCode: RequestBody): Observable<BaseResponse<OrderSuccess2>>


    @Multipart
    @Headers("Domain-Name:orangex_host")
    @POST("currency/otc/apay/cancelTakeOrder")
    fun cancelTakeOrder(@Part("merchantOrderCode") merchantOrderCode: RequestBody): Observable<BaseResponse<EmptyData>>


    /**
     * A null appealType is left out of the form, and null entries in imgs are skipped, so an
     * appeal can be sent with no images at all.
     */
    @Multipart
    @POST("currency/otc/appeal/appealSend")
    @Headers("Domain-Name:orangex_host")
    fun sendAppeal(@Part("uuexNum") uuexNum: RequestBody,
                   @Part("reason") reason: RequestBody,
                   @Part("appealType") appealType: RequestBody?,
                   @Part imgs: List<MultipartBody.Part?>): Observable<BaseResponse<EmptyData>>


    @Multipart
    @POST("currency/otc/appeal/appealCancel")
    @Headers("Domain-Name:orangex_host")
    fun cancelAppeal(@Part("uuexNum") uuexNum: RequestBody): Observable<BaseResponse<EmptyData>>


    /**
     * The part named "file" carries the fileName argument, while the image bytes travel in imgs.
     */
    @Multipart
    @POST("ownotc/otc/uploadBankFile")
    @Headers("Domain-Name:orangex_host")
    fun uploadBankFile(@Part("file") fileName: RequestBody,
                       @Part("orderNum") orderNum: RequestBody,
                       @Part imgs: List<MultipartBody.Part?>): Observable<EmptyData1<EmptyData>>


    /**
     * fileUrls is sent as one RequestBody, so any joining of several URLs has to be done before
     * the call.
     */
    @Multipart
    @POST("currency/otc/submitBankStatement")
    @Headers("Domain-Name:orangex_host")
    fun submitBankStatement(@Part("fileUrls") fileNameUrls: RequestBody,
                            @Part("orderNum") orderNum: RequestBody): Observable<BaseResponse<String>>


    /**
     * All three query values are required non-null Strings and are sent exactly as given.
     */
    @GET("ownotc/otc/goods/qrySet")
    @Headers("Domain-Name:orangex_host")
    fun getAdvConfig(@Query("legalCurrency") legalCurrency: String, @Query("symbol") symbol: String, @Query("type") type: String): Observable<BaseResponse<AdvCoinfigRes>>

    /**
     * Paging values and the status filter go as multipart form parts, not as query parameters.
     */
    @Multipart
    @Headers("Domain-Name:orangex_host")
    @POST("currency/otc/apay/orderList")
    fun listApayOrders(@Part("pageNum") pageNum: RequestBody,
                       @Part("pageSize") pageSize: RequestBody,
                       @Part("orderStatus") orderStatus: RequestBody): Observable<BaseResponse<java.util.ArrayList<OtcOrder>>>


    /**
     * A null merchantOrderCode leaves the multipart request with no parts.
     */
    @Multipart
    @Headers("Domain-Name:orangex_host")
    @POST("currency/otc/apay/orderDetail")
    fun getApayOrderDetail(@Part("merchantOrderCode") merchantOrderCode: RequestBody?): Observable<BaseResponse<OtcQuickOrderDetail>>


    /**
     * Every text field is required, while a null qrCodePicture simply leaves the image part out of
     * the form.
     */
    @Multipart
    @Headers("Domain-Name:orangex_host")
    @POST("ownotc/otc/pay/addPay")
    fun addPay(@Part("account") account: RequestBody,
               @Part("realName") realName: RequestBody,
               @Part("paymentType") paymentType: RequestBody,
               @Part("currency") currency: RequestBody,
               @Part("bankName") bankName: RequestBody,
               @Part("bankAddress") bankAddress: RequestBody,
               @Part("payPassword") payPassword: RequestBody,
               @Part qrCodePicture: MultipartBody.Part?
    ): Observable<EmptyData1<EmptyData>>


    /**
     * getPaymentByOrder reads through GET with a query parameter, whereas markPaymentByOrder posts
     * to the same path as multipart, so the HTTP method decides which of the two calls the server
     * gets.
     */
    @GET("ownotc/otc/paymentByOrder")
    @Headers("Domain-Name:orangex_host")
    fun getPaymentByOrder(@Query("orderNum") orderNum: String): Observable<BaseResponse<OtcPayInfo>>


    @POST("ownotc/otc/paymentByOrder")
    @Headers("Domain-Name:orangex_host")
    @Multipart
    fun markPaymentByOrder(@Part("orderNum") orderNum: RequestBody): Observable<BaseResponse<String>>

    /**
     * A null orderNum is left out of the query string, so the request then goes out with no
     * parameters.
     */
    @GET("ownotc/otc/getContract")
    @Headers("Domain-Name:orangex_host")
    fun getContract(@Query("orderNum") orderNum: String?): Observable<BaseResponse<String>>
}
