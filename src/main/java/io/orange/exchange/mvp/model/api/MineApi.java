package io.orange.exchange.mvp.model.api;

import java.util.ArrayList;
import java.util.List;

import io.orange.exchange.mvp.entity.BaseResponse;
import io.orange.exchange.mvp.entity.EmptyData;
import io.orange.exchange.mvp.entity.EmptyData1;
import io.orange.exchange.mvp.entity.request.BindNewPhoneVo;
import io.orange.exchange.mvp.entity.request.BindingAccountReqVO;
import io.orange.exchange.mvp.entity.request.BindingGoogleReqVO;
import io.orange.exchange.mvp.entity.request.CheckAccountVo;
import io.orange.exchange.mvp.entity.request.FaceIdVo;
import io.orange.exchange.mvp.entity.request.GetRandomCardVo;
import io.orange.exchange.mvp.entity.request.LoginBean;
import io.orange.exchange.mvp.entity.request.ModifyPwdVo;
import io.orange.exchange.mvp.entity.request.RebateListVo;
import io.orange.exchange.mvp.entity.request.RedEnvelopeVo;
import io.orange.exchange.mvp.entity.request.RegistBean;
import io.orange.exchange.mvp.entity.request.ResetPwdVo;
import io.orange.exchange.mvp.entity.request.SendVerifyCode;
import io.orange.exchange.mvp.entity.request.SetTransPwdvo;
import io.orange.exchange.mvp.entity.request.TransferVo;
import io.orange.exchange.mvp.entity.request.VerifyCodeRes;
import io.orange.exchange.mvp.entity.request.VersionInfo;
import io.orange.exchange.mvp.entity.request.WithdrawOpenGoogle;
import io.orange.exchange.mvp.entity.request.WithdrawOt;
import io.orange.exchange.mvp.entity.request.checkCodeReqVO;
import io.orange.exchange.mvp.entity.request.closeGoogleReqV;
import io.orange.exchange.mvp.entity.response.ActivityDetailResAll;
import io.orange.exchange.mvp.entity.response.AssetsInfo;
import io.orange.exchange.mvp.entity.response.BenchCurrencyInfoRes;
import io.orange.exchange.mvp.entity.response.BumpAllInfo;
import io.orange.exchange.mvp.entity.response.BumpAllInfoThirty;
import io.orange.exchange.mvp.entity.response.CertifySign;
import io.orange.exchange.mvp.entity.response.CheckPhoneSign;
import io.orange.exchange.mvp.entity.response.CoinInfo;
import io.orange.exchange.mvp.entity.response.GoogleInfo;
import io.orange.exchange.mvp.entity.response.IdCardInfo;
import io.orange.exchange.mvp.entity.response.ImageCode;
import io.orange.exchange.mvp.entity.response.InventInfonew;
import io.orange.exchange.mvp.entity.response.InventPoster;
import io.orange.exchange.mvp.entity.response.InventRecordvo;
import io.orange.exchange.mvp.entity.response.InviteReturnres;
import io.orange.exchange.mvp.entity.response.KycInfo;
import io.orange.exchange.mvp.entity.response.LkRecord;
import io.orange.exchange.mvp.entity.response.LoginVo;
import io.orange.exchange.mvp.entity.response.LuckMoneyRes;
import io.orange.exchange.mvp.entity.response.MyCardsInfo;
import io.orange.exchange.mvp.entity.response.NationalNew;
import io.orange.exchange.mvp.entity.response.OtcTransRecord;
import io.orange.exchange.mvp.entity.response.PowerInfo;
import io.orange.exchange.mvp.entity.response.PowerRecord;
import io.orange.exchange.mvp.entity.response.RandomCardRes;
import io.orange.exchange.mvp.entity.response.RebateRecord;
import io.orange.exchange.mvp.entity.response.RewardRecord;
import io.orange.exchange.mvp.entity.response.SendRedEnvelopeRes;
import io.orange.exchange.mvp.entity.response.SingleCoinBpInfo;
import io.orange.exchange.mvp.entity.response.TransRecord;
import io.orange.exchange.mvp.entity.response.UserInfo;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Account, security, identity, assets, invitation, red-packet, card and power endpoints of the
 * "mine" screens. Written in Java so that Kotlin callers can read the getters as properties
 * (userInfo, rebateRecords) as well as call them. Every method carries the same
 * "Domain-Name:orangex_host" header as the other API interfaces.
 */
public interface MineApi {

    // ---------------------------------------------------------------- login / register

    /** 获取图片验证码 */
    @GET("buc/user/login/imageCode")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ImageCode>> getImageCode();

    /** 发送短信或邮箱验证码 */
    @POST("buc/user/login/sendVerifyCode")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> sendVerifyCode(@Body SendVerifyCode dto);

    /** 发送验证码（交易密码） */
    @POST("buc/user/info/sendMessage")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> sendMessage(@Body SendVerifyCode dto);

    /** 注册 */
    @POST("buc/user/login/register")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> register(@Body RegistBean dto);

    /** 登录 */
    @POST("buc/user/login/login")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<LoginVo>> loginUser(@Body LoginBean dto);

    /** 锁屏后重新登录 */
    @POST("buc/user/login/login")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<LoginVo>> login(@Body LoginBean dto);

    /** 退出登录 */
    @POST("buc/user/login/logout")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> logout(@Body CheckAccountVo dto);

    /** 校验验证码（忘记密码） */
    @POST("buc/user/login/checkCode")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<VerifyCodeRes>> checkCode(@Body checkCodeReqVO dto);

    /** 重置密码 */
    @POST("buc/user/login/resetPwd")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> resetPwd(@Body ResetPwdVo dto);

    /** 修改登录密码 */
    @POST("buc/user/info/modifyPwd")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> modifyPwd(@Body ModifyPwdVo dto);

    /** 设置或关闭手势密码 */
    @Multipart
    @POST("buc/user/info/gesture")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<EmptyData>> setGesture(@Part("type") RequestBody type,
                                                   @Part("password") RequestBody password);

    // ---------------------------------------------------------------- user info

    /** 获取用户信息 */
    @GET("buc/user/info/userInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<UserInfo>> getUserInfo();

    /** 登录后获取用户信息 */
    @GET("buc/user/info/userInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<UserInfo>> fetchUserInfo();

    /** 获取个人资料 */
    @GET("buc/user/info/userInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<UserInfo>> getPersonInfo();

    /** 修改昵称、简介和头像 */
    @Multipart
    @POST("buc/user/info/updatePersonInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> updatePersonInfo(@Part("nickName") RequestBody nickName,
                                                       @Part("resume") RequestBody resume,
                                                       @Part MultipartBody.Part files);

    // ---------------------------------------------------------------- security

    /** 校验原手机号 */
    @POST("buc/user/info/checkAccount")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<CheckPhoneSign>> checkAccount(@Body CheckAccountVo dto);

    /** 绑定新手机号 */
    @POST("buc/user/info/bindNewPhone")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> bindNewPhone(@Body BindNewPhoneVo dto);

    /** 绑定手机号 */
    @POST("buc/user/info/bindingAccount")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> bindingAccount(@Body BindingAccountReqVO dto);

    /** 绑定邮箱 */
    @POST("buc/user/info/bindingAccount")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> bindAccount(@Body BindingAccountReqVO dto);

    /** 获取谷歌验证器密钥 */
    @POST("buc/user/google/info")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<GoogleInfo>> getGoogleInfo(@Body VersionInfo dto);

    /** 绑定谷歌验证器 */
    @POST("buc/user/google/bind")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> bindGoogle(@Body BindingGoogleReqVO dto);

    /** 解绑谷歌验证器 */
    @POST("buc/user/google/close")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> closeGoogle(@Body closeGoogleReqV dto);

    /** 提币开启谷歌验证 */
    @POST("buc/user/google/open")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> withdrawOpenGoogle(@Body WithdrawOpenGoogle dto);

    /** 设置交易密码 */
    @POST("buc/user/info/setTransPwd")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> setTransPwd(@Body SetTransPwdvo dto);

    // ---------------------------------------------------------------- identity (KYC)

    /** 国家列表 */
    @GET("buc/user/kyc/countryList")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<List<NationalNew>>> getNationals(@Query("keyword") String keyword);

    /** 国家列表 */
    @GET("buc/user/kyc/countryList")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<List<NationalNew>>> getCountryList(@Query("keyword") String keyword);

    /** 国家及区号列表 */
    @GET("buc/user/kyc/countryList")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<List<NationalNew>>> getNationalList(@Query("keyword") String keyword);

    /** 实名认证 */
    @Multipart
    @POST("buc/user/kyc/realNameAuth")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> realNameAuth(@Part("countryId") RequestBody countryId,
                                                   @Part("realName") RequestBody realName,
                                                   @Part("surname") RequestBody surname,
                                                   @Part("idNum") RequestBody idNum,
                                                   @Part("idType") RequestBody idType,
                                                   @Part List<MultipartBody.Part> files);

    /** 实名认证（新） */
    @Multipart
    @POST("buc/user/kyc/realNameAuth")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> submitRealName(@Part("countryId") RequestBody countryId,
                                                     @Part("realName") RequestBody realName,
                                                     @Part("surname") RequestBody surname,
                                                     @Part("idNum") RequestBody idNum,
                                                     @Part("idType") RequestBody idType,
                                                     @Part List<MultipartBody.Part> files);

    /** 获取已认证的身份证信息 */
    @POST("buc/user/kyc/idCardInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<IdCardInfo>> getIdCardInfo(@Body CheckAccountVo dto);

    /** KYC 各级权限 */
    @POST("buc/user/kyc/kycInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<KycInfo>>> getKycInfoList(@Body CheckAccountVo dto);

    /** KYC 各级权限 */
    @POST("buc/user/kyc/kycInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<KycInfo>>> getKycInfo(@Body CheckAccountVo dto);

    /** 上传身份证正反面 */
    @Multipart
    @POST("buc/user/kyc/uploadIdCard")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> uploadIdCard(@Part("name") RequestBody name,
                                                   @Part("cardNum") RequestBody cardNum,
                                                   @Part MultipartBody.Part front,
                                                   @Part MultipartBody.Part back);

    /** 上传认证视频 */
    @Multipart
    @POST("buc/user/kyc/uploadVideo")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> uploadVideo(@Part MultipartBody.Part files);

    /** 人脸识别签名 */
    @POST("buc/user/kyc/certifySign")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<CertifySign>> getCertifySign(@Body FaceIdVo dto);

    /** 人脸识别签名（OTC） */
    @POST("buc/user/kyc/certifySign")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<CertifySign>> getCertifySign(@Body WithdrawOt dto);

    // ---------------------------------------------------------------- assets

    /** 资产总览 */
    @GET("buc/user/asset/info")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<AssetsInfo>> getAssetsInfo(@Query("baseSymbol") String baseSymbol);

    /** 充币币种 */
    @GET("buc/user/asset/coins")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<CoinInfo>>> getCoinsInfo();

    /** 充币地址 */
    @GET("buc/user/asset/chargeAddress")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<String>> getChargeAddress(@Query("coinId") String coinId,
                                                      @Query("series") String series,
                                                      @Query("symbol") String symbol);

    /** 资金划转（跟单合约、OTC） */
    @POST("buc/user/asset/transfer")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> transferAsset(@Body TransferVo dto);

    /** 资金划转（合约） */
    @POST("contract/cfd/transfer")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> transferContractAsset(@Body TransferVo dto);

    /** 划转记录 */
    @GET("buc/user/asset/transRecords")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<TransRecord>>> getTransRecords(@Query("pageNum") String pageNum,
                                                                     @Query("pageSize") String pageSize);

    /** 跟单划转记录 */
    @GET("fixedCont/exchange/transRecords")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<TransRecord>>> getFollowTransRecords(@Query("pageNum") String pageNum,
                                                                           @Query("pageSize") String pageSize);

    /** OTC 划转记录 */
    @GET("ownotc/otc/transRecords")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<OtcTransRecord>>> getOtcTransRecords(@Query("pageNum") String pageNum,
                                                                           @Query("pageSize") String pageSize);

    /** 首页基准币种 */
    @GET("support/currency/bench")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<List<BenchCurrencyInfoRes>>> getBenchCurrencies();

    // ---------------------------------------------------------------- liquidation info

    /** 爆仓币种 */
    @GET("support/blast/coinList")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<List<String>>> getBlastCoinList();

    /** 全网爆仓信息 */
    @GET("support/blast/allInfo")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<BumpAllInfo>> getBumpAllInfo(@Query("timeType") String timeType);

    /** 近三十日爆仓信息 */
    @GET("support/blast/allInfoThirty")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<BumpAllInfoThirty>> getBumpAllInfoThirty(@Query("symbol") String symbol);

    /** 单币种爆仓信息 */
    @GET("support/blast/singleCoin")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<SingleCoinBpInfo>> getSingleCoinBpInfo(@Query("symbol") String symbol);

    // ---------------------------------------------------------------- invitation and posters

    /** 邀请信息 */
    @POST("buc/user/invite/info")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InventInfonew>> getInventInfo(@Body CheckAccountVo dto);

    /** 邀请信息（跟单页） */
    @POST("buc/user/invite/info")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InventInfonew>> getInviteInfo(@Body CheckAccountVo dto);

    /** 邀请返佣 */
    @POST("buc/user/invite/return")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InviteReturnres>> getInviteReturn(@Body CheckAccountVo dto);

    /** 邀请记录 */
    @POST("buc/user/invite/records")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<InventRecordvo>>> inventRecords(@Body RebateListVo dto);

    /** 返佣记录 */
    @GET("buc/user/invite/rebateRecords")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<RebateRecord>>> getRebateRecords();

    /** 邀请海报 */
    @GET("support/poster/list")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InventPoster>> getProfitPoster(@Query("type") String type);

    /** 合约盈亏海报 */
    @GET("support/poster/list")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InventPoster>> getInvitePoster(@Query("type") String type);

    /** 跟单盈亏海报 */
    @GET("support/poster/list")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InventPoster>> getPosters(@Query("type") String type);

    /** 活动海报 */
    @GET("support/poster/list")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InventPoster>> requestPosters(@Query("type") String type);

    /** 卡片海报 */
    @GET("activity/card/poster")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<InventPoster>> getCardPoster(@Query("type") String type,
                                                         @Query("cardId") String cardId);

    // ---------------------------------------------------------------- red packets

    /** 红包信息 */
    @GET("activity/redEnvelope/info")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<LuckMoneyRes>> getRedEnvelopeInfo(@Query("symbol") String symbol);

    /** 发红包 */
    @POST("activity/redEnvelope/send")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<SendRedEnvelopeRes>> sendRedEnvelope(@Body RedEnvelopeVo dto);

    /** 红包记录 */
    @GET("activity/redEnvelope/records")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<LkRecord>> getLuckMoneyRecord(@Query("pageNum") String pageNum,
                                                          @Query("pageSize") String pageSize);

    // ---------------------------------------------------------------- activity cards

    /** 集卡活动详情 */
    @GET("activity/card/detail")
    @Headers("Domain-Name:orangex_host")
    Observable<ActivityDetailResAll> getActivityDetail();

    /** 抽卡 */
    @POST("activity/card/random")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<RandomCardRes>> getRandomCard(@Body GetRandomCardVo dto);

    /** 我的卡片 */
    @GET("activity/card/myCards")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<MyCardsInfo>> getMyCards(@Query("period") String period);

    /** 合成卡片 */
    @GET("activity/card/synthesize")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> synthesizeCards(@Query("period") String period);

    /** 领取奖励 */
    @GET("activity/card/receiveReward")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> receiveCardReward(@Query("period") String period);

    /** 奖励记录 */
    @GET("activity/card/rewardRecords")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<List<RewardRecord>>> getRewardRecordList(@Query("pageNum") String pageNum,
                                                                     @Query("pageSize") String pageSize);

    // ---------------------------------------------------------------- computing power

    /** 算力信息 */
    @GET("activity/power/info")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<PowerInfo>> getPowerInfo();

    /** 算力记录 */
    @GET("activity/power/records")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<PowerRecord>>> getPowerList(@Query("pageNum") String pageNum,
                                                                  @Query("pageSize") String pageSize);

    /** 充提记录 */
    @GET("buc/user/asset/coinRecords")
    @Headers("Domain-Name:orangex_host")
    Observable<BaseResponse<ArrayList<io.orange.exchange.mvp.entity.response.RecordLog>>> getCoinRecords(@Query("coinId") String coinId,
                                                                  @Query("series") String series,
                                                                  @Query("symbol") String symbol,
                                                                  @Query("type") String type,
                                                                  @Query("pageNum") String pageNum,
                                                                  @Query("pageSize") String pageSize);

    /** 提币 */
    @POST("buc/user/asset/withdraw")
    @Headers("Domain-Name:orangex_host")
    Observable<EmptyData1<EmptyData>> withdraw(@Body io.orange.exchange.mvp.entity.request.WithdrawVo dto);
}
