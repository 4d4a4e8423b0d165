/*
 * Declares the Retrofit endpoints for contract trading in three parallel families by path prefix:
 * contract/ for the live account, mncontract/ for the simulated one behind the Mock methods, and
 * fixedCont/exchange/ behind the Fixed methods. Reads are mostly GET requests with filters and
 * paging in the query string, returning BaseResponse. Most writes are POST requests with a request
 * object as body, returning EmptyData1<EmptyData>. Every method carries the same Domain-Name
 * header. Paths, and in places the HTTP method or wrapper, differ between families, so a caller
 * must pick the matching method.
 */
package io.orange.exchange.mvp.model.api

import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.EmptyData1
import io.orange.exchange.mvp.entity.request.BaseSymbolVO
import io.orange.exchange.mvp.entity.request.CancelOrderVo
import io.orange.exchange.mvp.entity.request.ContractDoorder
import io.orange.exchange.mvp.entity.request.FixAccountDoorderVo
import io.orange.exchange.mvp.entity.request.LosAndProfitVo
import io.orange.exchange.mvp.entity.request.UnwindVo
import io.orange.exchange.mvp.entity.response.FixUnwindRes
import io.orange.exchange.mvp.entity.response.RiskForCalculator
import io.orange.exchange.mvp.entity.response.UserStorage
import io.orange.exchange.websocket.response.SocketContractAccount
import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ContractApi {
    @GET("contract/userFk")
    @Headers("Domain-Name:orangex_host")
    fun getRisk(
        @Query("baseSymbol") baseSymbol: String,
        @Query("symbol") symbol: String?
    ): Observable<BaseResponse<RiskForCalculator>>

    /**
     * Returns the same RiskForCalculator type as getRisk, although it reads the fixed family's
     * user currency path.
     */
    @GET("fixedCont/exchange/userCurrency")
    @Headers("Domain-Name:orangex_host")
    fun getFixedUserCurrency(
        @Query("baseSymbol") baseSymbol: String,
        @Query("symbol") symbol: String?
    ): Observable<BaseResponse<RiskForCalculator>>

    /**
     * Paging uses pageNum and pageSize passed as strings, not the pageIndex parts of C2CApi. Every
     * list method here returns a page of UserStorage, whatever kind of record it lists.
     */
    @GET("fixedCont/exchange/myPositions")
    @Headers("Domain-Name:orangex_host")
    fun getFixedPositions(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    @GET("fixedCont/exchange/orderHistory")
    @Headers("Domain-Name:orangex_host")
    fun getFixedOrderHistory(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    /**
     * Adds a cfdLimitPriceOrderStatus filter on top of paging, passed through as given, which the
     * plain list endpoints lack.
     */
    @GET("fixedCont/exchange/limitOrderHistory")
    @Headers("Domain-Name:orangex_host")
    fun getFixedLimitHistory(
        @Query("baseSymbol") baseSymbol: String,
        @Query("cfdLimitPriceOrderStatus") cfdLimitPriceOrderStatus: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    @GET("fixedCont/exchange/myLimitList")
    @Headers("Domain-Name:orangex_host")
    fun getFixedLimitList(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    /**
     * Live-account counterpart of getFixedPositions and getMockPositions, with the same query
     * shape.
     */
    @GET("contract/myPositions")
    @Headers("Domain-Name:orangex_host")
    fun getPositions(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>


    /**
     * Takes the same status filter as getFixedLimitHistory, for the live account.
     */
    @GET("contract/limitHistoryList")
    @Headers("Domain-Name:orangex_host")
    fun getLimitHistory(
        @Query("baseSymbol") baseSymbol: String,
        @Query("cfdLimitPriceOrderStatus") cfdLimitPriceOrderStatus: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    @GET("contract/unwind/list")
    @Headers("Domain-Name:orangex_host")
    fun getUnwindList(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    @GET("contract/limitList")
    @Headers("Domain-Name:orangex_host")
    fun getLimitList(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    /**
     * Sends baseSymbol in the request body by POST, while getFixedAccount gets the same TickerBean
     * type by GET with query parameters. The result type comes from the websocket response
     * package.
     */
    @POST("contract/account")
    @Headers("Domain-Name:orangex_host")
    fun getAccount(@Body body: BaseSymbolVO): Observable<BaseResponse<SocketContractAccount.TickerBean>>

    /**
     * symbol is required here, unlike the nullable symbol of the risk lookups.
     */
    @GET("fixedCont/exchange/account")
    @Headers("Domain-Name:orangex_host")
    fun getFixedAccount(
        @Query("baseSymbol") baseSymbol: String,
        @Query("symbol") symbol: String
    ): Observable<BaseResponse<SocketContractAccount.TickerBean>>


    /**
     * The only unwind call that returns data, FixUnwindRes inside BaseResponse instead of
     * EmptyData1, so callers read a different wrapper.
     */
    @POST("fixedCont/exchange/unwind")
    @Headers("Domain-Name:orangex_host")
    fun unwindFixedPosition(@Body body: UnwindVo): Observable<BaseResponse<FixUnwindRes>>

    /**
     * Carries no order identifier, only the BaseSymbolVO scope, as does cancelAllFixedOrders
     * below.
     */
    @POST("fixedCont/exchange/unwindAllOrder")
    @Headers("Domain-Name:orangex_host")
    fun unwindAllFixedOrders(@Body body: BaseSymbolVO): Observable<EmptyData1<EmptyData>>

    @POST("fixedCont/exchange/cancelAllOrder")
    @Headers("Domain-Name:orangex_host")
    fun cancelAllFixedOrders(@Body body: BaseSymbolVO): Observable<EmptyData1<EmptyData>>

    /**
     * Identifies the order through CancelOrderVo, the same request type used by cancelOrder and
     * cancelMockOrder.
     */
    @POST("fixedCont/exchange/cancel")
    @Headers("Domain-Name:orangex_host")
    fun cancelFixedOrder(@Body body: CancelOrderVo): Observable<EmptyData1<EmptyData>>

    /**
     * Takes the same LosAndProfitVo as modifyStopProfit and modifyMockStopProfit, so one request
     * object serves all three families.
     */
    @POST("fixedCont/exchange/modify")
    @Headers("Domain-Name:orangex_host")
    fun modifyFixedStopProfit(@Body body: LosAndProfitVo): Observable<EmptyData1<EmptyData>>


    /**
     * applyMockContract takes the same ContractDoorder, while applyFixedContract needs a
     * FixAccountDoorderVo and returns BaseResponse instead of EmptyData1.
     */
    @POST("contract/apply")
    @Headers("Domain-Name:orangex_host")
    fun applyContract(@Body body: ContractDoorder): Observable<EmptyData1<EmptyData>>


    /**
     * Takes the same UnwindVo as unwindFixedPosition but returns EmptyData1 with no payload.
     */
    @POST("contract/unwind")
    @Headers("Domain-Name:orangex_host")
    fun unwindPosition(@Body body: UnwindVo): Observable<EmptyData1<EmptyData>>

    /**
     * Scoped only by BaseSymbolVO, like unwindAllFixedOrders and unwindAllMock.
     */
    @POST("contract/oneKeyUnwind")
    @Headers("Domain-Name:orangex_host")
    fun unwindAll(@Body body: BaseSymbolVO): Observable<EmptyData1<EmptyData>>

    @POST("contract/cancle/oneKeyCancelOrder")
    @Headers("Domain-Name:orangex_host")
    fun cancelAllOrders(@Body body: BaseSymbolVO): Observable<EmptyData1<EmptyData>>

    @POST("contract/modifyLoseAndProfit")
    @Headers("Domain-Name:orangex_host")
    fun modifyStopProfit(@Body body: LosAndProfitVo): Observable<EmptyData1<EmptyData>>

    @POST("contract/cancle/order")
    @Headers("Domain-Name:orangex_host")
    fun cancelOrder(@Body body: CancelOrderVo): Observable<EmptyData1<EmptyData>>

    /**
     *  获取模拟交易 风险
     */
    @GET("mncontract/userFk")
    @Headers("Domain-Name:orangex_host")
    fun getMockRisk(
        @Query("baseSymbol") baseSymbol: String,
        @Query("symbol") symbol: String?
    ): Observable<BaseResponse<RiskForCalculator>>

    /**
     * Each mncontract method mirrors a contract method with the same parameters and result type,
     * so switching to the simulated account is a one-for-one swap.
     */
    @GET("mncontract/myPositions")
    @Headers("Domain-Name:orangex_host")
    fun getMockPositions(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>


    @GET("mncontract/limitHistoryList")
    @Headers("Domain-Name:orangex_host")
    fun getMockLimitHistory(
        @Query("baseSymbol") baseSymbol: String,
        @Query("cfdLimitPriceOrderStatus") cfdLimitPriceOrderStatus: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    @GET("mncontract/unwind/list")
    @Headers("Domain-Name:orangex_host")
    fun getMockUnwindList(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    @GET("mncontract/limitList")
    @Headers("Domain-Name:orangex_host")
    fun getMockLimitList(
        @Query("baseSymbol") baseSymbol: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<BaseResponse<ArrayList<UserStorage>>>

    /**
     * Like getAccount, it sends its scope in the body by POST, where the fixed family uses GET.
     */
    @POST("mncontract/account")
    @Headers("Domain-Name:orangex_host")
    fun getMockAccount(@Body body: BaseSymbolVO): Observable<BaseResponse<SocketContractAccount.TickerBean>>


    @POST("mncontract/unwind")
    @Headers("Domain-Name:orangex_host")
    fun unwindMockPosition(@Body body: UnwindVo): Observable<EmptyData1<EmptyData>>

    @POST("mncontract/oneKeyUnwind")
    @Headers("Domain-Name:orangex_host")
    fun unwindAllMock(@Body body: BaseSymbolVO): Observable<EmptyData1<EmptyData>>

    @POST("mncontract/cancle/oneKeyCancelOrder")
    @Headers("Domain-Name:orangex_host")
    fun cancelAllMockOrders(@Body body: BaseSymbolVO): Observable<EmptyData1<EmptyData>>

    @POST("mncontract/modifyLoseAndProfit")
    @Headers("Domain-Name:orangex_host")
    fun modifyMockStopProfit(@Body body: LosAndProfitVo): Observable<EmptyData1<EmptyData>>

    @POST("mncontract/cancle/order")
    @Headers("Domain-Name:orangex_host")
    fun cancelMockOrder(@Body body: CancelOrderVo): Observable<EmptyData1<EmptyData>>

    @POST("mncontract/apply")
    @Headers("Domain-Name:orangex_host")
    fun applyMockContract(@Body body: ContractDoorder): Observable<EmptyData1<EmptyData>>

    /**
     * Returns BaseResponse<EmptyData> rather than EmptyData1, so callers read a different wrapper
     * than for the live and simulated apply calls.
     */
    @POST("fixedCont/exchange/apply")
    @Headers("Domain-Name:orangex_host")
    fun applyFixedContract(@Body body: FixAccountDoorderVo): Observable<BaseResponse<EmptyData>>


}
