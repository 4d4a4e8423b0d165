/*
 * Declares the Retrofit endpoints for copy trading: looking up and searching teachers, opening and
 * editing follow accounts, placing follow orders, reading positions and follower lists, and paging
 * through account ledgers. Retrofit turns each method into an HTTP call whose result arrives as an
 * RxJava Observable, and nothing is sent until that Observable is subscribed. Calls that return
 * data wrap it in BaseResponse, while some write actions return EmptyData1<EmptyData> instead.
 * Most paths fall under fixedCont/follow, which mostly uses GET query parameters, or followOrder,
 * which uses POST JSON bodies; ledger paths sit under contract, mncontract, buc, mobile and
 * pubotc.
 */
package io.orange.exchange.mvp.model.api

import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.EmptyData1
import io.orange.exchange.mvp.entity.request.AccountDetailDto
import io.orange.exchange.mvp.entity.request.AccountInfoDto
import io.orange.exchange.mvp.entity.request.AllTeacherDto
import io.orange.exchange.mvp.entity.request.BaseSymbolVO
import io.orange.exchange.mvp.entity.request.FollowAmoutVo
import io.orange.exchange.mvp.entity.request.FollowOrderDto
import io.orange.exchange.mvp.entity.request.FollowRecordDto
import io.orange.exchange.mvp.entity.request.FollowRegisterDto
import io.orange.exchange.mvp.entity.request.LoginTokenDto
import io.orange.exchange.mvp.entity.request.MaxAndMinDto
import io.orange.exchange.mvp.entity.request.SeachTeacherVo
import io.orange.exchange.mvp.entity.request.TeacherSearch
import io.orange.exchange.mvp.entity.request.UnwindFollowDto
import io.orange.exchange.mvp.entity.response.AccountInfo
import io.orange.exchange.mvp.entity.response.FollowBill
import io.orange.exchange.mvp.entity.response.FollowNoticesNew
import io.orange.exchange.mvp.entity.response.FollowRecord
import io.orange.exchange.mvp.entity.response.FollowRecordNew
import io.orange.exchange.mvp.entity.response.FollowRegister
import io.orange.exchange.mvp.entity.response.FollowShareVo
import io.orange.exchange.mvp.entity.response.InventFollowDetail
import io.orange.exchange.mvp.entity.response.LoginToken
import io.orange.exchange.mvp.entity.response.MaxAndMinLimit
import io.orange.exchange.mvp.entity.response.MyContractAccountRespVO
import io.orange.exchange.mvp.entity.response.OtcBillVo
import io.orange.exchange.mvp.entity.response.PositionDetailRespVO
import io.orange.exchange.mvp.entity.response.Teacher
import io.orange.exchange.mvp.entity.response.TeacherFollowStorageNew
import io.orange.exchange.mvp.entity.response.TeacherFollower
import io.orange.exchange.mvp.entity.response.TeacherInfo
import io.orange.exchange.mvp.entity.response.TeacherInfoNew
import io.orange.exchange.mvp.entity.response.TeacherNew
import io.orange.exchange.mvp.entity.response.UserFollowStorage
import io.orange.exchange.mvp.entity.response.UserFollowStorageNew
import io.orange.exchange.mvp.entity.response.UserOrder
import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every method here carries the same Domain-Name header with the value orangex_host, so whatever
 * the Retrofit client does with that header applies to all of them alike. Path strings have no
 * leading slash, so Retrofit resolves them relative to the client's base URL.
 */
interface FollowApi {
    /**
     * The BaseSymbolVO is serialized as the JSON body. The result carries only the EmptyData1
     * wrapper, so callers learn success or failure from it and get no account object back.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("fixedCont/follow/createFollowAccount")
    fun createFollowAccount(@Body dto: BaseSymbolVO): Observable<EmptyData1<EmptyData>>


    /**
     * 老师申请
     */
    @Headers("Domain-Name:orangex_host")
    @POST("fixedCont/follow/teacherApplyFor")
    fun applyForTeacher(): Observable<EmptyData1<EmptyData>>

    /**
     * The only inputs are the shared header and the fixed path, since the method takes no
     * parameters; the response is read as a single MyContractAccountRespVO.
     */
    @GET("fixedCont/follow/queryMyContractAccount")
    @Headers("Domain-Name:orangex_host")
    fun getMyContractAccount( ):Observable<BaseResponse<MyContractAccountRespVO>>

    /**
     * 根据老师ID查询老师信息NEW
     */
    @GET("fixedCont/follow/queryContractAccount")
    @Headers("Domain-Name:orangex_host")
    fun queryContractAccount(
        @Query("customerId") customerId: String,
    ): Observable<BaseResponse<TeacherInfoNew>>

    /**
     * 查询带单团队数据
     */
    @GET("fixedCont/follow/queryContractFollowInfo")
    @Headers("Domain-Name:orangex_host")
    fun queryContractFollowInfo(
        @Query("teacherId") teacherId: String,
    ): Observable<BaseResponse<MaxAndMinLimit>>

    /**
     * Sends POST with an AllTeacherDto body to the followOrder path and yields Teacher items,
     * while getAllTeachers below is a GET under fixedCont that yields TeacherNew. The two
     * therefore return different models and are not interchangeable.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/assets/real/community/queryAllSendRealAccount")
    fun queryAllTeachers(@Body dto: AllTeacherDto): Observable<BaseResponse<ArrayList<Teacher>>>

    /**
     * Takes no paging or filter arguments, so whatever list the server returns for this path comes
     * back in a single response.
     */
    @GET("fixedCont/follow/queryAllSendRealAccount")
    @Headers("Domain-Name:orangex_host")
    fun getAllTeachers( ): Observable<BaseResponse<ArrayList<TeacherNew>>>

    /**
     * The FollowAmoutVo body carries the change, and like createFollowAccount the reply is only an
     * EmptyData1 status wrapper.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("fixedCont/follow/edit/amount")
    fun editFollowAmount(@Body dto: FollowAmoutVo): Observable<EmptyData1<EmptyData>>

    /**
     * 查询当前跟单老师信息用于分享
     */
    @GET("fixedCont/follow/shareFollow")
    @Headers("Domain-Name:orangex_host")
    fun  getShareFollow(
        @Query("teacherId") teacherId: String,
        ): Observable<BaseResponse<FollowShareVo>>

    /**
     * Takes no parameters, so the request sends nothing beyond the header and the path.
     */
    @GET("fixedCont/follow/inviteFollowDetail")
    @Headers("Domain-Name:orangex_host")
    fun getInviteFollowDetail(): Observable<BaseResponse<InventFollowDetail>>

    /**
     * Returns BaseResponse<EmptyData> rather than EmptyData1<EmptyData>, so callers must read its
     * status through the BaseResponse wrapper, as they do for submitFollowOrder.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/real/contract/followerPositiveSell")
    fun closeFollowerPosition(@Body dto: UnwindFollowDto): Observable<BaseResponse<EmptyData>>

    /**
     * 根据老师ID查询老师服务信息
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/real/contract/dataStatistics")
    fun getTeacherStatistics(@Body dto: AccountDetailDto): Observable<BaseResponse<TeacherInfo>>

    /**
     * 根据老师ID查询真实账户
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/assets/real/community/queryRealAccount")
    fun queryRealAccounts(@Body dto: AccountInfoDto): Observable<BaseResponse<ArrayList<AccountInfo>>>

    /**
     * Takes its filters from a TeacherSearch body under followOrder. The fixedCont search,
     * searchTeachers, uses a SeachTeacherVo body and returns TeacherNew items instead of Teacher.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/assets/real/community/queryTeacherPageByNickName")
    fun searchTeachersByNickName(@Body request: TeacherSearch): Observable<BaseResponse<ArrayList<Teacher>>>

    /**
     * Sends POST to fixedCont/follow/followOpt with a JSON body. updateFollowStatus targets the
     * same path with GET and query parameters, so the two differ only in how the inputs travel.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("fixedCont/follow/followOpt")
    fun submitFollowOrder(@Body dto: FollowOrderDto): Observable<BaseResponse<EmptyData>>

    /**
     * Shares its path and FollowRecordDto body with queryCurrentTeacherFollowers; only the element
     * type that the JSON is parsed into differs (FollowRecord here, TeacherFollower there).
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/real/followContract/qryCurrentFollower")
    fun queryCurrentFollowers(@Body request: FollowRecordDto): Observable<BaseResponse<ArrayList<FollowRecord>>>

    /**
     * 获取当前带单的NEW
     */
    @GET("fixedCont/follow/queryContractCurrentFollowList")
    @Headers("Domain-Name:orangex_host")

    fun queryContractCurrentFollows(
        @Query("pageNumber") pageNumber: String,
        @Query("pageSize") pageSize: String,
    ): Observable<BaseResponse<ArrayList<FollowRecordNew>>>



    /**
     * Uses the followOrder contract path and returns UserFollowStorage. queryFollowPositionDetails
     * uses the followContract path with the same body type and returns UserOrder.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/real/contract/qryPositionDetail")
    fun queryPositionDetails(@Body request: FollowRecordDto): Observable<BaseResponse<ArrayList<UserFollowStorage>>>

    /**交易明细
     *
     */
    @GET("fixedCont/follow/queryPositionDetail")
    @Headers("Domain-Name:orangex_host")
    fun queryPositionDetailList(
        @Query("pageNumber") pageNumber: String,
        @Query("pageSize") pageSize: String,
        @Query("isClosePosition") isClosePosition : String,
        @Query("symbolBase") symbolBase: String,
    ): Observable<BaseResponse<ArrayList<PositionDetailRespVO>>>

    /**
     * 查询当前是否用跟单账户
     */
    @GET("fixedCont/follow/hasFollowAccount")
    @Headers("Domain-Name:orangex_host")
    fun hasFollowAccount(): Observable<BaseResponse<Boolean>>

    /**
     * 获取当前带单老师跟随带单的流水
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/real/contract/qryCurrentFollower")
    fun queryCurrentTeacherFollowers(@Body request: FollowRecordDto): Observable<BaseResponse<ArrayList<TeacherFollower>>>


    /**
     * The FollowRegisterDto body is posted to the buc user path, and the reply is parsed as a
     * FollowRegister.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/buc/user/info/register")
    fun registerFollow(@Body dto: FollowRegisterDto): Observable<BaseResponse<FollowRegister>>


    /**
     * 查询当前记录
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/real/followContract/qryPositionDetail")
    fun queryFollowPositionDetails(@Body request: FollowRecordDto): Observable<BaseResponse<ArrayList<UserOrder>>>

    /**
     * 历史仓位
     */
    @GET("fixedCont/follow/queryTeacherHistoryPositions")
    @Headers("Domain-Name:orangex_host")
    fun queryTeacherHistoryPositions(
        @Query("customerId") customerId: String,
        @Query("symbolBase") symbolBase: String,
    ): Observable<BaseResponse<ArrayList<UserFollowStorageNew>>>

    /**
     * Calls the same GET path with the same customerId and symbolBase queries as
     * queryTeacherHistoryPositions. It differs only in parsing the list as TeacherFollowStorageNew
     * instead of UserFollowStorageNew.
     */
    @GET("fixedCont/follow/queryTeacherHistoryPositions")
    @Headers("Domain-Name:orangex_host")
    fun queryTeacherHistoryPositionsNew(
        @Query("customerId") customerId: String,
        @Query("symbolBase") symbolBase: String,
    ): Observable<BaseResponse<ArrayList<TeacherFollowStorageNew>>>

    /**
     * 查询当前仓位
     */
    @GET("fixedCont/follow/queryTeacherPositions")
    @Headers("Domain-Name:orangex_host")
    fun queryTeacherPositions(
        @Query("pageNumber") pageNumber: String,
        @Query("pageSize") pageSize: String,
        @Query("customerId") customerId: String,
        @Query("symbolBase") symbolBase: String,
    ): Observable<BaseResponse<ArrayList<UserFollowStorageNew>>>

    /**
     * 历史记录
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/bac/real/contract/dealHistory")
    fun queryDealHistory(@Body request: FollowRecordDto): Observable<BaseResponse<ArrayList<UserFollowStorage>>>

    /**
     * 接收最新十条带单开单通知
     */
    @Headers("Domain-Name:orangex_host")
    @GET("fixedCont/follow/queryRecentTenProfits")
    fun queryRecentTenProfits(): Observable<BaseResponse<ArrayList<FollowNoticesNew>>>


    /**
     * 发送
     */
    @Headers("Domain-Name:orangex_host")
    @GET("fixedCont/follow/followOpt")
    fun updateFollowStatus(
        @Query("fixedAmount") fixedAmount: String,
        @Query("teaCustomerId") teaCustomerId: String,
        @Query("followStatus") followStatus: String,
    ): Observable<EmptyData1<EmptyData>>

    /**
     * Limits are requested with a JSON MaxAndMinDto body here, while queryTeacherLimitAmount and
     * queryContractFollowInfo return the same MaxAndMinLimit type through a multipart form and a
     * GET query.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/buc/user/account/queryLimitAmout")
    fun queryLimitAmount(@Body dto: MaxAndMinDto): Observable<BaseResponse<MaxAndMinLimit>>

    /**
     * Because the method is multipart, callers must wrap customerId in an OkHttp RequestBody
     * themselves, choosing its media type, before calling.
     */
    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("mobile/cfd/follow/qryTeaLimitAmount")
    fun queryTeacherLimitAmount(
        @Part("customerId") customerId: RequestBody,
    ): Observable<BaseResponse<MaxAndMinLimit>>

    /**
     * 获取跟单账户的流水
     */
    @Headers("Domain-Name:orangex_host")
    @Multipart
    @POST("mobile/cfd/follow/qryFollowLogs")
    fun queryFollowLogs(
        @Part("customerId") customerId: RequestBody?,
        @Part("accountLogType") accountLogType: RequestBody,
        @Part("from") from: RequestBody,
        @Part("limit") limit: RequestBody,
    ): Observable<BaseResponse<ArrayList<FollowBill>>>


    /**
     * 获取跟单账户的流水
     */
    @GET("fixedCont/follow/qryFollowLogs")
    @Headers("Domain-Name:orangex_host")
    fun queryFollowLogsByType(
        @Query("accountLogType") accountLogType: String,
        @Query("pageNumber") pageNumber: String,
        @Query("pageSize") pageSize: String,
    ): Observable<BaseResponse<ArrayList<FollowBill>>>

    /**
     * 获取用户真实合约账户流水记录
     */
    @GET("contract/cfd/accountLog")
    @Headers("Domain-Name:orangex_host")
    fun queryContractAccountLog(
        @Query("accountLogType") accountLogType: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String,
    ): Observable<BaseResponse<ArrayList<FollowBill>>>

    /**
     * 获取用户模拟合约账户流水记录
     */
    @GET("mncontract/cfd/accountLog")
    @Headers("Domain-Name:orangex_host")
    fun querySimulatedAccountLog(
        @Query("accountLogType") accountLogType: String?,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String,
    ): Observable<BaseResponse<ArrayList<FollowBill>>>

    /**
     * When accountLogType is null, Retrofit leaves that query parameter out of the URL, so only
     * pageNum and pageSize are sent. The same holds for the simulated-account log above. Paging
     * uses pageNum here, while the fixedCont endpoints use pageNumber.
     */
    @GET("buc/user/accountLog")
    @Headers("Domain-Name:orangex_host")
    fun queryAccountLog(
        @Query("accountLogType") accountLogType: String?,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String,
    ): Observable<BaseResponse<ArrayList<FollowBill>>>


    /**
     * The SeachTeacherVo body is posted to fixedCont/follow/queryTeachers, and the reply is a list
     * of TeacherNew, the same model that getAllTeachers returns.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("fixedCont/follow/queryTeachers")
    fun searchTeachers(@Body dto: SeachTeacherVo): Observable<BaseResponse<ArrayList<TeacherNew>>>


    /**
     * OTC ledger entries are parsed into the same FollowBill type as the contract and follow
     * ledgers, so one list model can show every ledger.
     */
    @Headers("Domain-Name:orangex_host")
    @POST("pubotc/otc/getAccountLogs")
    fun getOtcAccountLogs(@Body vo: OtcBillVo): Observable<BaseResponse<ArrayList<FollowBill>>>

    /**
     * 用token登录
     */
    @Headers("Domain-Name:orangex_host")
    @POST("followOrder/buc/user/login/loginToken")
    fun loginWithToken(@Body dto: LoginTokenDto): Observable<BaseResponse<LoginToken>>
}
