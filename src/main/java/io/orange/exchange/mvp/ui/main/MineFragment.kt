/*
 * Shows the user's asset screen: a USDT total with a CNY estimate, four sub-account rows in a
 * RecyclerView, and entry buttons for deposit, withdraw, records, transfer, orders, OTC and copy
 * trading. setupFragmentComponent must run before initData, because initData reads requestApi and
 * appComponent and may start a request. requestUserInfoMine fetches AssetsInfo, caches totalAmount
 * and totalCnyPrice, and rebuilds mAssetList through updateMineInfo. The cached totals, the
 * iv_assests_visi selected state and the persisted "ishide" preference together decide whether
 * amounts are shown or masked. Event-bus subscribers refresh, reset or recolor the screen on
 * login, logout and theme posts.
 */
package io.orange.exchange.mvp.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.AssetAdapter
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.entity.LoginOut
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.response.AssetsInfo
import io.orange.exchange.mvp.entity.response.KycInfo
import io.orange.exchange.mvp.entity.response.MineAsset
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.ui.contract.HangAndHistoryActivity
import io.orange.exchange.mvp.ui.mine.ChargeCoinActivity
import io.orange.exchange.mvp.ui.mine.CoinRecordActivity
import io.orange.exchange.mvp.ui.mine.FollowBillActivity
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.mvp.ui.mine.TransAssetActivity
import io.orange.exchange.mvp.ui.mine.TransPwdActivity
import io.orange.exchange.mvp.ui.mine.WithdrawActivity
import io.orange.exchange.mvp.ui.otc.OTCNewAcytivity
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.fragment_mine_new.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import java.util.concurrent.TimeUnit

class MineFragment : ExchangeBaseFragment<IPresenter>() {
    /**
     * Assigned in setupFragmentComponent; any request issued before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestApi: MineApi
    private lateinit var mainActivity: MainActivity
    /**
     * Seeded from UserManager in initData and replaced on each successful getUserInfo; the
     * withdraw click reads transPassState from it.
     */
    private var userInfo: UserInfo? = null
    private lateinit var appComponent: AppComponent
    /**
     * Last USDT total from the asset response, 0.0 before any response or when totalAsserts is
     * null; the visibility toggle reformats it without refetching.
     */
    private var totalAmount = 0.0
    /**
     * Derived as totalAmount times cnyPrice; kept so unmasking can redraw the CNY line from cache.
     */
    private var totalCnyPrice = 0.0
    private var assetsInfo: AssetsInfo? = null
    private var isShowAssetInfo: Boolean = false
    /**
     * Created in initAssetRecyclerView, so loginOut and updateMineInfo require initData to have
     * run first.
     */
    private lateinit var assetAdapter: AssetAdapter
    companion object {
        fun newInstance(): MineFragment {
            return MineFragment().apply {

            }
        }
    }

    /**
     * Stores the component and builds the MineApi Retrofit service that every request in this
     * fragment goes through.
     */
    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }


    /**
     * Always holds four rows whose last argument is the row type 0 to 3; updateMineInfo replaces
     * the reference with a new list, while resetAssetData clears and refills whichever list it
     * currently points to, possibly the one the adapter holds.
     */
    var mAssetList: ArrayList<MineAsset> = arrayListOf()
    override fun onStart() {
        super.onStart()
    }
    /**
     * Inflates without attaching to container; the framework adds the returned view.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanate: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine_new, container, false)
    }

    /**
     * Order matters: placeholders are filled before the RecyclerView is built so the adapter
     * starts with four zero rows, and the adapter exists before any click or event handler can use
     * it.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanctate: Bundle?) {
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            rootView.setBackgroundColor(resources.getColor(R.color.home_blacktop_night))
        } else {
            rootView.setBackgroundColor(resources.getColor(R.color.home_blacktop))
        }
        // The cast requires this fragment to be hosted by MainActivity, otherwise it throws
        // ClassCastException.
        mainActivity = (requireActivity() as MainActivity)
        userInfo = UserManager.getInstance().getUserInfo()
        // Only the profile is fetched here; asset totals are fetched in onResume, which follows
        // initData.
        if (UserManager.getInstance().isLogin()) {
            requestUserInfo()
        }
        // Four "0.0" rows keep the list laid out before the first response and for logged-out
        // users.
        resetAssetData()
        initAssetRecyclerView(mAssetList)
        initClickEvent()
        initWidget()
    }

    /**
     * Bound to this fragment's lifecycle; on success the profile is stored both in the field and
     * in UserManager, and either outcome stops the refresh spinner, with errors first passed to
     * the shared rxErrorHandler.
     */
    private fun requestUserInfo() {
        requestApi.getUserInfo()
            .compose(RxUtils.bindToLifecycle(this, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(t: UserInfo) {
                    userInfo = t
                    refreshLayout.finishRefresh()
                    UserManager.getInstance().updateUserInfo(t)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                }

            })
    }


    /**
     * Placeholder rows carry isHide false regardless of the "ishide" preference.
     */
    private fun resetAssetData() {
        mAssetList.clear()
        mAssetList.add(MineAsset("0.0", "0.0", "0.0", false, 0))
        mAssetList.add(MineAsset("0.0", "0.0", "0.0", false, 1))
        mAssetList.add(MineAsset("0.0", "0.0", "0.0", false, 2))
        mAssetList.add(MineAsset("0.0", "0.0", "0.0", false, 3))
    }

    /**
     * Requests assets quoted in USDT, bound to the host activity's lifecycle, so the host must
     * implement IView. The response updates the header totals and then the four rows.
     */
    private fun requestUserInfoMine() {
        requestApi.getAssetsInfo("USDT")
            .compose(RxUtils.bindToLifecycle(activity as IView, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<AssetsInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(assetsinfo: AssetsInfo) {
                    refreshLayout.finishRefresh()
                    // A null totalAsserts yields 0.00, so the header shows zero instead of
                    // failing.
                    totalAmount = if (assetsinfo.totalAsserts == null) {
                        0.00
                    } else {
                        assetsinfo.totalAsserts!!.toDouble()
                    }
                    // The CNY line is hidden whenever cnyPrice is null or empty, matching
                    // totalCnyPrice staying 0.0 below.
                    if (assetsinfo.cnyPrice.isNullOrEmpty()) {
                        tv_totalassets1.visibility = View.GONE
                    } else {
                        tv_totalassets1.visibility = View.VISIBLE
                    }
                    totalCnyPrice = if (assetsinfo.cnyPrice.isNullOrEmpty()) {
                        0.00
                    } else {
                        // CNY estimate is totalAsserts times cnyPrice, for example 100 × 7.2 =
                        // 720.0. It stays 0.0 when cnyPrice is null or empty.
                        totalAmount * assetsinfo.cnyPrice!!.toDouble()
                    }
                    // When the eye toggle is selected the values stay masked, but the totals above
                    // are still cached for a later unmask. Otherwise the USDT total uses the
                    // stored "usdtprecise" precision, 6 if unset.
                    if (iv_assests_visi.isSelected) {
                        tv_totalassets.text = "******"
                        tv_totalassets1.text = "******"
                    } else {
                        tv_totalassets.text = MoneyFormatter.formatWithPrecision(
                            totalAmount,
                            SharedPrefUtils.getInt(mContext, "usdtprecise", 6)
                        )
                        tv_totalassets1.text =
                            "≈" + MoneyFormatter
                                .formatFourDecimalsTruncated(totalCnyPrice) + " CNY"

                    }

                    // Rows are rebuilt from the same response after the header is drawn.
                    updateMineInfo(assetsinfo)

                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    // Only stops the spinner when a pull-to-refresh is actually in progress.
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    }
                }

            })
    }


    /**
     * Applies the custom font to the header amounts and wires pull-to-refresh and the OTC entry.
     */
    @SuppressLint("CheckResult")
    private fun initClickEvent() {
        FontUtils.setTypeface(tv_totalassets, requireActivity())
        FontUtils.setTypeface(tv_totalassets1, requireActivity())
        FontUtils.setTypeface(tv_usdt, requireActivity())
        refreshLayout.setOnRefreshListener {
            // A logged-out pull ends the spinner at once, since no request would finish it; a
            // logged-in pull refreshes assets only, not the profile.
            if (UserManager.getInstance().isLogin()) {
                requestUserInfoMine()
            } else {
                refreshLayout.finishRefresh()
            }


        }
        // OTC opens only for logged-in users; others are sent to login.
        tv_otc.setOnClickListener {
            if (!UserManager.getInstance().isLogin()) {
                routeToLogin()
            } else {
                OTCNewAcytivity.launch(requireActivity())
            }

        }
    }

    override fun useEventBus(): Boolean {

        return true
    }

    /**
     * Receives a posted UserInfo and refreshes assets; the posted object is not stored, so the
     * userInfo field updates on the next requestUserInfo.
     */
    @Subscriber
    private fun loginSuccess(userInfo: UserInfo) {
        requestUserInfoMine()

    }

    /**
     * Recolors only refreshLayout; changeTheme receives the same post and recolors rootView.
     */
    @Subscriber
    private fun isnightVersion(isNightVersion: IsNightVersion) {
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.home_blacktop_night))
        } else {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.home_blacktop))
        }
    }

    /**
     * Showing a fragment through hide/show does not call onResume, so assets are refreshed here
     * when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && UserManager.getInstance().isLogin()) {
            requestUserInfoMine()
        }
    }

    /**
     * Every resume while logged in refetches both assets and profile, keeping transPassState and
     * KYC level current for the withdraw check.
     */
    override fun onResume() {
        super.onResume()
        if (UserManager.getInstance().isLogin()) {
            requestUserInfoMine()
            requestUserInfo()
        }
    }

    /**
     * On logout the header keeps its masked text if masking is on, otherwise shows zeros; rows go
     * back to the four placeholders and the adapter is given the list again because resetAssetData
     * mutated it.
     */
    @Subscriber
    private fun loginOut(loginOut: LoginOut) {
        if (iv_assests_visi.isSelected) {
            tv_totalassets.text = "******"
            tv_totalassets1.text = "******"
        } else {
            tv_totalassets.text = "0.0000"
            tv_totalassets1.text = "≈0.00 CNY"
        }
        resetAssetData()
        assetAdapter.setNewData(mAssetList)
    }




    /**
     * Builds a fresh four-row list in fixed order: type 0 from subAccountInfoVO, 1 from
     * cfdSubAccountInfoVO, 2 from cfdFixedSubAccountInfoVO, 3 from otcSubAccountInfoVO. A missing
     * sub-account gives null amounts for that row, and every row takes its isHide from the
     * "ishide" preference.
     */
    private fun updateMineInfo(assetsInfo: AssetsInfo) {

        val arrAsset: ArrayList<MineAsset> = arrayListOf()
        arrAsset.add(
            MineAsset(
                assetsInfo.subAccountInfoVO?.totalAmount,
                assetsInfo.subAccountInfoVO?.availableAmount,
                assetsInfo.subAccountInfoVO?.frozenAmount,
                SharedPrefUtils.getBoolean("ishide"),
                0
            )
        )
        arrAsset.add(
            MineAsset(
                assetsInfo.cfdSubAccountInfoVO?.totalAmount,
                assetsInfo.cfdSubAccountInfoVO?.availableAmount,
                assetsInfo.cfdSubAccountInfoVO?.frozenAmount,
                SharedPrefUtils.getBoolean("ishide"),
                1
            )
        )
        arrAsset.add(
            MineAsset(
                assetsInfo.cfdFixedSubAccountInfoVO?.totalAmount,
                assetsInfo.cfdFixedSubAccountInfoVO?.availableAmount,
                assetsInfo.cfdFixedSubAccountInfoVO?.frozenAmount,
                SharedPrefUtils.getBoolean("ishide"),
                2
            )
        )
        arrAsset.add(
            MineAsset(
                assetsInfo.otcSubAccountInfoVO?.totalAmount,
                assetsInfo.otcSubAccountInfoVO?.availableAmount,
                assetsInfo.otcSubAccountInfoVO?.frozenAmount,
                SharedPrefUtils.getBoolean("ishide"),
                3
            )
        )
        mAssetList = arrAsset
        assetAdapter.setNewData(mAssetList)

    }

    /**
     * Sets a vertical list and handles taps on row children; the row object is read from the
     * adapter's own data by position.
     */
    private fun initAssetRecyclerView(list: ArrayList<MineAsset>) {
        val circleLayoutManager = FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvAsset.layoutManager = circleLayoutManager
        assetAdapter = AssetAdapter()
        assetAdapter.setOnItemChildClickListener { adapter, view, position ->
            val mineAsset = adapter.data[position] as MineAsset
            when (view.id) {
                // Flips only this row's flag in memory; it is not persisted and the header is
                // untouched.
                R.id.tv_isHide, R.id.ivHideOrShow -> {
                    mineAsset.isHide=!mineAsset.isHide
                    assetAdapter.notifyDataSetChanged()
                }
                R.id.tvFollowOrder -> {
                    // Copy trading needs both a login and a cached profile; the row position is
                    // passed through to FollowBillActivity.
                    if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserInfo() != null) {
                        //跳转跟单
                        FollowBillActivity.start(requireActivity(),position)
                    } else {
                        routeToLogin()
                    }


                }
            }
        }
        rvAsset.adapter = assetAdapter
        assetAdapter.setNewData(list)
    }
    /**
     * Wires the action buttons and the mask toggle, then restores the persisted mask state.
     */
    @SuppressLint("CheckResult")
    private fun initWidget() {

        FontUtils.setTypeface(tv_totoalassets, requireContext())
        // throttleFirst passes only the first click in each 500 ms window, so a double tap cannot
        // open a screen twice.
        assets_chargecoin.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                routeToLogin()
            } else {
                ChargeCoinActivity.start(requireActivity())
            }
        }
        // Withdraw path: login is required, then a set transaction password, then a KYC check
        // fetched from the server; only if all pass does WithdrawActivity open.
        tvWithDrawCoin.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                routeToLogin()
            } else {
                if (UserManager.getInstance().getUserInfo()?.kycLevel != null) {
                    when (UserManager.getInstance().getUserInfo()?.kycLevel) {
                        "KYC_LEVEL_1" -> {
                        }
                        "KYC_LEVEL_2" -> {
                        }
                        "KYC_LEVEL_3" -> {
                        }
                    }
                }
                // A null or false transPassState skips the KYC request and shows the set-password
                // popup below.
                if (userInfo?.transPassState != null && userInfo?.transPassState!!) {
                    val observable = requestApi.getKycInfoList(CheckAccountVo("", "", ""))
                    observable.compose(RxUtils.bindToLifecycle(requireActivity() as IView, false))
                        .map(ResponseDataFunction())
                        .subscribe(object : ErrorHandleSubscriber<ArrayList<KycInfo>>(appComponent.rxErrorHandler()) {
                            override fun onNext(t: ArrayList<KycInfo>) {

                                // Each array holds withdraw, contract and otc permissions at
                                // indexes 0, 1 and 2, set true when any KycInfo of that level has
                                // the flag equal to 1; other kycSettingType values are ignored,
                                // and only index 0 is read afterwards.
                                val kyc0Lev = arrayOf(false,false,false)
                                val kyc1Lev = arrayOf(false,false,false)
                                val kyc2Lev = arrayOf(false,false,false)
                                val kyc3Lev = arrayOf(false,false,false)
                                for (it in t) {
                                        when (it.kycSettingType) {
                                            "KYC_LEVEL_1" -> {
                                                if(it.withdraw==1){
                                                    kyc1Lev[0]=true
                                                }
                                                if(it.contract==1){
                                                    kyc1Lev[1]=true
                                                }
                                                if(it.otc==1){
                                                    kyc1Lev[2]=true
                                                }

                                            }
                                            "KYC_LEVEL_2"-> {
                                                if(it.withdraw==1){
                                                    kyc2Lev[0]=true
                                                }
                                                if(it.contract==1){
                                                    kyc2Lev[1]=true
                                                }
                                                if(it.otc==1){
                                                    kyc2Lev[2]=true
                                                }
                                            }
                                            "KYC_LEVEL_3"-> {
                                                if(it.withdraw==1){
                                                    kyc3Lev[0]=true
                                                }
                                                if(it.contract==1){
                                                    kyc3Lev[1]=true
                                                }
                                                if(it.otc==1){
                                                    kyc3Lev[2]=true
                                                }
                                            }
                                            "KYC_LEVEL_0"-> {
                                                if(it.withdraw==1){
                                                    kyc0Lev[0]=true
                                                }
                                                if(it.contract==1){
                                                    kyc0Lev[1]=true
                                                }
                                                if(it.otc==1){
                                                    kyc0Lev[2]=true

                                                }
                                            }

                                        }
                                }
                                // The user's level is checked against the level one below it:
                                // LEVEL_1 maps to LEVEL_0, LEVEL_2 to LEVEL_1, LEVEL_3 to LEVEL_2,
                                // unless realNameState is 2, which keeps LEVEL_3. A null or
                                // unknown level stays LEVEL_0. For a LEVEL_2 user, kyc1Lev[0]
                                // decides: with no LEVEL_1 entry having withdraw 1, the limit
                                // popup is shown.
                                var cusKycLev = "KYC_LEVEL_0"
                                when (UserManager.getInstance().getUserInfo()?.kycLevel) {
                                    "KYC_LEVEL_0" -> cusKycLev="KYC_LEVEL_0"
                                    "KYC_LEVEL_1" -> cusKycLev= "KYC_LEVEL_0"
                                    "KYC_LEVEL_2" -> cusKycLev= "KYC_LEVEL_1"
                                    "KYC_LEVEL_3" -> {
                                        cusKycLev= "KYC_LEVEL_2"
                                        if(UserManager.getInstance().getUserInfo()?.realNameState==2){
                                            cusKycLev= "KYC_LEVEL_3"
                                        }

                                     }

                                }
                                // Each failing check shows the limit popup and returns from
                                // onNext, so WithdrawActivity is never launched.
                                if(cusKycLev=="KYC_LEVEL_0"&&!kyc0Lev[0]){
                                    showKycLimitPopup()
                                    return
                                }
                                if(cusKycLev=="KYC_LEVEL_1"&&!kyc1Lev[0]){
                                    showKycLimitPopup()
                                    return
                                }
                                if(cusKycLev=="KYC_LEVEL_2"&&!kyc2Lev[0]){
                                    showKycLimitPopup()
                                    return
                                }
                                if(cusKycLev=="KYC_LEVEL_3"&&!kyc3Lev[0]){
                                    showKycLimitPopup()
                                    return
                                }
                                WithdrawActivity.launch(requireActivity())
                            }

                        })
                    // The KYC result arrives asynchronously, so the click handler ends here to
                    // keep the password popup from also appearing.
                    return@subscribe
                }
                showSetTransPassWordPopup()
            }

        }
        tv_chargerecord.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                routeToLogin()
            } else {
                // mContext must be a FragmentActivity for this cast; the fixed arguments are
                // passed through unchanged.
                CoinRecordActivity.launch(mContext as FragmentActivity, "", "", "", "1")

            }
        }
        tvTrans.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                routeToLogin()
            } else {
                val userInfo = UserManager.getInstance().getUserInfo()
                // Passes 1 only when isTeacher is exactly true; false or a null profile gives 0.
                val i = if (userInfo?.isTeacher == true) {
                    1
                } else {
                    0
                }
                TransAssetActivity.launch(requireActivity(), i)
            }
        }
        tvHangorder.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                routeToLogin()
            } else {
                HangAndHistoryActivity.start(requireActivity(), 0)
            }
        }

        // Every row's isHide is inverted rather than set, so a row toggled on its own beforehand
        // ends up opposite to the others.
        iv_assests_visi.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
           if(!assetAdapter.data.isNullOrEmpty()){
               for (i in 0 until assetAdapter.data.size){
                   var it= assetAdapter.data[i]
                   it.isHide=!it.isHide
               }
               assetAdapter.notifyDataSetChanged()
           }
            // Selected means masked; the new state is persisted under "ishide", which
            // updateMineInfo later reads for each row.
            iv_assests_visi.isSelected = !iv_assests_visi.isSelected

            if      (iv_assests_visi.isSelected) {
                tv_totalassets.text = "******"
                tv_totalassets1.text = "******"
                SharedPrefUtils.putBoolean2("ishide", true)
            } else {
                // Unmasking redraws from the cached totals of the last asset response, without a
                // new request.
                tv_totalassets.text = MoneyFormatter.formatWithPrecision(
                    totalAmount,
                    SharedPrefUtils.getInt(mContext, "usdtprecise", 6)
                )
                tv_totalassets1.text =
                    "≈" + MoneyFormatter
                        .formatFourDecimalsTruncated(totalCnyPrice) + " CNY"
                SharedPrefUtils.putBoolean2("ishide", false)
            }

        }
        // Restores the persisted mask at setup by flipping the toggle from its default unselected
        // state, so it must run once only.
        if (SharedPrefUtils.getBoolean("ishide")) {
            iv_assests_visi.isSelected = !iv_assests_visi.isSelected

            tv_totalassets.text = "******"
            tv_totalassets1.text = "******"

        }

    }

    /**
     * Data pushed through setData is ignored.
     */
    override fun setData(data: Any?) {

    }


    /**
     * Builds a centered popup from popup_follow_unwind_new and fills its texts; view lookups use
     * safe calls, so a missing id leaves that text unset. Confirm opens IdentityActivity, and both
     * buttons end by calling b() on the popup.
     */
    @SuppressLint("SetTextI18n")
    private fun showKycLimitPopup() {
        val mPopup = QuickPopupBuilder.a(this)
            .a(R.layout.popup_follow_unwind_new)
            .a(QuickPopupConfig().d(Gravity.CENTER).g(true))
            .c()
        val tvSure: TextView? = mPopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.d()?.findViewById(R.id.tvDesc)
        tvSure?.text = getString(R.string.goandsee)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.otckyclimit1)
        tvSure?.setOnClickListener {
            IdentityActivity.start(requireActivity())
            mPopup?.b()
        }
        tvCancel?.setOnClickListener {
            mPopup?.b()
        }


    }

    /**
     * Same popup layout with real-name texts; confirm opens IdentityActivity, and both buttons
     * call b() on the popup.
     */
    private fun showRealNamePopup() {
        val mPopup = QuickPopupBuilder.a(this)
            .a(R.layout.popup_follow_unwind_new)
            .a(QuickPopupConfig().d(Gravity.CENTER))
            .c()
        val tvSure: TextView? = mPopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.d()?.findViewById(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_certifycation)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.withdraw_remind)
        tvSure?.setOnClickListener {
            IdentityActivity.start(requireActivity())
            mPopup.b()
        }
        tvCancel?.setOnClickListener {
            mPopup.b()
        }
    }

    /**
     * Shown from the withdraw path when no transaction password is set; confirm opens
     * TransPwdActivity, and both buttons call b() on the popup.
     */
    private fun showSetTransPassWordPopup() {
        val mPopup = QuickPopupBuilder.a(this)
            .a(R.layout.popup_follow_unwind_new)
            .a(QuickPopupConfig().d(Gravity.CENTER))
            .c()
        val tvSure: TextView? = mPopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.d()?.findViewById(R.id.tvDesc)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.had_not_trans_password)
        tvSure?.text = getString(R.string.setting)
        tvSure?.setOnClickListener {
            TransPwdActivity.start(requireActivity())
            mPopup.b()
        }
        tvCancel?.setOnClickListener {
            mPopup.b()
        }
    }


    /**
     * Runs on the same IsNightVersion post as isnightVersion, recoloring rootView with the
     * mineblacktop colors.
     */
    @Subscriber
    private fun changeTheme(loginOut: IsNightVersion) {
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            rootView.setBackgroundColor(resources.getColor(R.color.mineblacktop_night))
        } else {
            rootView.setBackgroundColor(resources.getColor(R.color.mineblacktop))
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }

}
