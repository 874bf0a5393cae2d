/*
 * Collects the app's calls to its server as static methods. Each call builds an ordered list of
 * name/value parameters and hands it, with a version constant and a method-name constant, to the
 * shared sClient, which returns the raw answer text. Most operations come in a raw ...Str form and
 * a Map form that parses that text into "code", "message" and, on code "0", the payload, either
 * inline or through toMap. Some flows need their calls in order: bindcard before bindcardAdvance,
 * and the card-paid invest before investAdvance and checkInvest. Shared state is the static
 * client, plus baseUrl, which esaemobRegister passes to a separate helper.
 */
package com.android.jalnoren.server;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.utils.ClientToServerTools;
import com.zenbeno.model.DeviceInfoModel;
import com.zenbeno.model.bean.DeviceInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every field and method is static, so callers always go through the class
 * name and all of them share one client.
 */
public class ServerProxy {
    static final long SEARCH_STRANGER = 0xFFFFFFFFFL;
    /**
     * Field names that getOwnerData asks for when its items argument is null. Each entry becomes
     * its own "item" parameter, in this order, so adding a name here widens that default request
     * for every caller that passes null.
     */
    static final String[] OWNER_DATA_ALL = {
            "accProfit", "accProfitHuoqi", "accProfitOnion", "accProfitExp", "accProfitSinaHuoji",
            "amountAll", "amountBalance", "amountQueue", "amountHuoqi", "amountRedeem", "amountOnion", "withdrawFee",
            "todayOnion", "todayProfit", "weekProfit", "expMoney",
            "cardInfo",
            "mobile", "nickname", "sex", "bigAvatar", "thumbAvatar",
            "name", "title", "leagueCount", "idCard", "level", "acmOnion", "monthProfit",
            "amountWithdrawLock", "redeemingMoney",
            "voucherMoney","huo2dingMoney","myInvestMoney","voucherTicket",
            "invest","usefulRedeem","myTotalProfit","dayRedeem","onceRedeem"  ,"nextRoiDays" ,"nextRoi"
    };
    /**
     * Every entry here also appears in OWNER_DATA_ALL, so this array can be passed as the items
     * argument of getOwnerData to request this smaller set of fields.
     */
    public static final String[] STRANGER_DATA = {
            "mobile", "nickname", "thumbAvatar", "name", "title", "leagueCount", "level", "sex"
    };
    public static boolean debug_url = false;
    /**
     * In the shown code this is read only by esaemobRegister, which passes it to
     * ClientToServerTools instead of going through sClient, so changing it does not move the other
     * requests.
     */
    public static String baseUrl = "https://m.app-server.example/aop-open/router?";
    public static String serverURL_test_tls = "http://10.12.104.5:19990/aop-open/router?v=1.0.0&method=test.tls.authen&";
    /**
     * Interface version strings. Every postRequest call below pairs one of these with a method
     * name, so moving an operation to a newer interface means changing the constant at its call
     * site.
     */
    public static final String V_1_0 = "1.0.0";
    public static final String V_1_2 = "1.2";
    public static final String V_2_0 = "2.0";
    public static final String V_2_1 = "2.1";
    public static final String V_2_2 = "2.2";
    public static final String V_2_3 = "2.3";
    public static final String V_2_4 = "2.4";
    public static final String V_2_5 = "2.5";
    public static final String V_2_6 = "2.6";
    public static final String V_2_7 = "2.7";
    public static final String V_2_7_100 = V_2_7 + ".100";
    public static final String V_2_7_104 = V_2_7 + ".104";
    public static final String V_2_7_1_0 = V_2_7 + ".1.0";
    public static final String V_2_8 = "2.8";
    public static final String V_3_0 = "3.0";
    public static final String V_3_2 = "3.2";
    public static final String V_3_3 = "3.3";
    public static final String V_3_4 = "3.4";

    /**
     * Server method names, passed as the second argument of postRequest; checkWithdrawCouponStr
     * sends this one under version 2.0.
     */
    public static final String method_checkWithdrawCoupon = "ala.onion.user.withdraw.check";
   
    public static final String method_searchAds = "ala.onion.ads.shade";
    public static final String method_searchFlashAds = "ala.onion.ads.flash";
    public static final String method_getBanner = "ala.onion.banner";
    /**
     * Sent by registerToServerStr under V_2_7; registerToServer wraps that same text with
     * toMapWithNewVersion.
     */
    public static final String method_register = "ala.onion.user.add";

    public static final String method_queryPartner = "ala.onion.easemob.partner";
    public static final String method_uploadAvatar = "ala.onion.user.avatar";

    /**
     * The _2_5 suffix is only part of the names: queryMission and awardMissionOnion send these
     * with V_2_8, while fulfilInvestMissionStr and fulfilWithdrawMissionStr use V_2_5.
     */
    public static final String  method_queryMission_2_5     = "ala.onion.freshermission.check" ;      //查询新手任务状态
    public static final String  method_fulfilInvest     = "ala.onion.freshermission.investinfo" ;      //完成投资新手任务
    public static final String  method_awardMissionOnion_2_5     = "ala.onion.freshermission.awardUpdate" ;      //新手任务奖励
    public static final String  method_fulfilWithdraw  ="ala.onion.freshermission.withdrawinfo";    //完成提现新手任务
    public static final String  method_queryCoupon =  "ala.onion.ticket.list";                    //查询优惠券列表
    public static final String  method_checkUsingCoupon  =  "ala.onion.ticket.inuse";             //判断是否有使用中的优惠券
    public static final String  method_startCoupon =  "ala.onion.ticket.start";                   //启用优惠券
    public static final String  method_getCoupon =  "ala.onion.ticketpkg.use";                   //使用优惠券礼包
    public static final String  method_queryCouponPackage      = "ala.onion.ticketpkg.detail";     //查询优惠券礼包
    public static final String  method_checkCouponInfo      = "ala.onion.ticket.detail";     //查询优惠券详情

    /**
     * Sent by queryShareDesc under V_2_1; the Map it returns holds the answer's "data" as a
     * JSONObject.
     */
    public static final String  method_queryShareDesc      = "ala.onion.config.tmp.i18";     //查询分享文案
    public static final String  method_queryAddress      = "ala.onion.shop.user.query.address";
    public static final String  method_updateAddress  = "ala.onion.shop.user.update.address";
    public static final String  method_buy  = "ala.onion.shop.user.buy";
    public static final String  method_queryGoods  = "ala.onion.shop.query.goods";
    public static final String  method_shopList  = "ala.onion.shop.user.shoplist";

    /**
     * Red-packet operations; sendRedBag, checkRedBag and recRedBag each delegate to their Str
     * form, so both forms always send the same parameters.
     */
    public static final String  method_senRedBag  = "ala.onion.redpackets.user.send";
    public static final String  method_isRedBagExist  = "ala.onion.redpackets.user.check.receive";
    public static final String  method_recRedBag  = "ala.onion.redpackets.user.receive";

    /**
     * Sent by sendPK with a "number" and by goPK with an "id", both under V_1_0.
     */
    public static final String  method_sendPK  = "ala.onion.pk.user.send";
    public static final String  method_goPK  = "ala.onion.pk.user.go";

    /**
     * Sent by queryPkOpts under V_3_2; its answer's "data" is read as an int, not an object.
     */
    public static final String  method_queryPkOpts  = "ala.onion.pk.user.opts";

    public static final String  method_checkNoticeCoupon  = "ala.onion.messagecenter.ticketmessage";
    public static final String  method_checkNoticeActivity  = "ala.onion.messagecenter.activitymessage";

    /**
     * Message-centre queries: queryUserMsg and getSystemMsg both post method_queryUserMsg, and
     * queryUnreadMsg goes through queryUnreadMsgStr.
     */
    public static final String  method_queryUserMsg  = "ala.onion.messagecenter.usermessage";
    public static final String  method_queryUnreadMsg  = "ala.onion.messagecenter.unreadnum.alltype";

    /**
     * Not posted through sClient: esaemobRegister gives this name to ClientToServerTools together
     * with baseUrl and V_1_0.
     */
    public static final String  method_easemobRegister  = "ala.onion.easemob.registry";
    public static final String  method_investProject  = "ala.onion.query.user.invest";
    public static final String  method_investProjectSecond  = "ala.onion.query.user.invest.bytime";
    public static final String  method_investProjectSummary  = "ala.onion.query.user.invest.summary";

    public static final String  method_tradeDetail  = "ala.onion.query.user.list";

    public static final String  method_queryWithDraw  = "ala.onion.query.user.withdraw";     //查询提现记录
    public static final String  method_config  = "ala.onion.user.config";
    public static final String  method_onionWithDraw  = "ala.onion.exchange.onion";     //洋葱兑换
    public static final String  method_userInfo       = "ala.onion.query.user.general";     //查询用户信息
    public static final String  method_searchUser     = "ala.onion.query.user.general.phone";     //按手机号查询用户信息
    public static final String  method_authen         = "ala.onion.user.info";             //实名认证
    public static final String  method_checkUpdateVer =   "ala.onion.version";              //检查版本更新
    public static final String  method_invest_status =   "ala.onion.query.user.investstatus";              //检查投资的状态

    /**
     * Login goes out under V_2_7 through loginToServerStr, logout under V_1_0 with an empty
     * parameter list.
     */
    public static final String  method_login            = "ala.onion.authen.login";
    public static final String  method_logout           = "ala.onion.authen.logout";
    public static final String  method_captchaNew        = "ala.onion.mobile.captcha.new";
    public static final String  method_captcha          = "ala.onion.mobile.captcha";
    public static final String  method_clientId         = "ala.onion.user.clientId";

    /**
     * The registration check sends only "captcha"; the forget-password check below also sends
     * "mobile". Both use V_2_7.
     */
    public static final String  METHOD_IS_CAPTCHA_RIGHT         = "ala.onion.user.check.captcha";             //检查输入的验证码(注册)是否正确
    public static final String  METHOD_IS_FORGET_PWD_CAPTCHA_RIGHT         = "ala.onion.user.check.captcha.forget";             //检查输入的验证码(忘记密码)是否正确
    
    /**
     * Posted by getImSign under V_2_6 with no parameters.
     */
    public static final String  METHOD_IM_SIGN         = "ala.onion.tecentim.tls.authen";//获取IM签名

    /**
     * authPassword posts this under V_3_2 with the key "Password" spelled with a capital P.
     */
    public static final String METHOD_AUTH_PASSWORD = "ala.onion.authen.check.password";
    /**
     * Both steps of a mobile change, checkOldPhone and changePhone, send these under V_2_7_104.
     */
    public static final String METHOD_CHANGE_PHONE = "ala.onion.changemobile.change";
    public static final String METHOD_CHECK_OLD_PHONE = "ala.onion.changemobile.checkold";
    /**
     * Used by uploadDeviceInfo, whose parameter keys match the ones feedbackIdea adds for the same
     * device fields.
     */
    public static final String METHOD_DEVICE_INFO = "ala.onion.authen.record.device.info";
    public static final String METHOD_FORGET_PASSWORD = "ala.onion.user.password.forget";
    public static final String METHOD_GET_HOME_LINKS = "ala.onion.config.frontpage.links";
    public static final String METHOD_GET_ONLINE_GIF = "ala.onion.emoticon.user.query";
    /**
     * Posted by getOwnerData, whose "item" list falls back to OWNER_DATA_ALL when no items are
     * given.
     */
    public static final String METHOD_GET_OWNER_DATA = "ala.onion.query.user.simpledata";
    public static final String METHOD_GET_OWNER_STATUS = "ala.onion.query.user.status";
    public static final String METHOD_GET_PRODUCT_INFO = "ala.onion.prod.query.config";
    public static final String METHOD_GET_PRODUCT_INVEST_RECORD = "ala.onion.product.invest.record";
    public static final String METHOD_GET_PRODUCT_LIST = "ala.onion.prod.list";
    public static final String METHOD_GET_PRODUCT_QUESTION = "ala.onion.prod.query.info";
    public static final String METHOD_GET_PROFIT_TICKET = "ala.onion.user.profitTicket.query";
    public static final String METHOD_GET_REDEEM_EXPLAIN = "ala.onion.withdraw_redemption.desc";
    public static final String METHOD_GET_REDEEM_RECORD_LIST_BY_TIME = "ala.onion.redemption.listDetail";
    public static final String METHOD_GET_REDEEM_RECORD_SUMMARY = "ala.onion.redemption.list";
    public static final String METHOD_GET_SINGLE_INVEST_RECORD_DETAIL = "ala.onion.user.invest.detail.item";
    public static final String METHOD_GET_SYSTEM_NOTICE = "ala.onion.query.announcement";
    /**
     * queryInvestRecordsStr posts this summary call with "type", "pageNo" and "pageSize" under
     * V_3_0.
     */
    public static final String METHOD_GET_USER_HUOQI_SUMMARY = "ala.onion.query.user.huoqi.summary";
    public static final String METHOD_GET_USER_HUOQI_SUMMARY_BY_DATE = "ala.onion.query.user.huoqi.day";
    public static final String METHOD_GET_VOICE_AUTH = "ala.onion.mobile.captcha.app.sound";
    public static final String METHOD_GET_VOUCHER_TICKET = "ala.onion.user.voucherticket.list";
    public static final String METHOD_HUO2DING_AMOUNT = "ala.onion.prod.huotoding.amount.query";
    public static final String METHOD_HUO2DING_RECORD = "ala.onion.user.huoToDing.record";
    public static final String METHOD_HUOQI_NOONION = "ala.onion.prod.query.huoqi.noOnion.config";
    public static final String METHOD_HUO_2_DING = "ala.onion.user.huo2ding";
    public static final String METHOD_HUO_2_DING_CHECK_COUPON = "ala.onion.user.huo2ding.checkticket";
    public static final String METHOD_IDEA_FEEDBACK = "ala.onion.user.feedback";
    public static final String METHOD_INVEST = "ala.onion.user.invest";
    public static final String METHOD_INVEST_CHECK = "ala.onion.user.invest.check";
    public static final String METHOD_ISREGISTER = "ala.onion.query.mobile.ismember";
    public static final String METHOD_NEW_YEAR_REDBAG = "ala.onion.redpackets.user.door";
    public static final String METHOD_PRODUCT_INFO = "ala.onion.config.product.info";
    public static final String METHOD_PROFIT_DETAIL = "ala.onion.query.user.profit.detail";
    public static final String METHOD_QUERY_ASSET_LIST = "ala.onion.web.asset.list";
    public static final String METHOD_QUERY_BANNER = "ala.onion.query.banner";
    public static final String METHOD_QUERY_EXP_MONEY = "ala.onion.expmoney.getlist";
    public static final String METHOD_QUERY_USER_ACCOUNT_LIST = "ala.onion.user.account.list";
    public static final String METHOD_QUERY_USER_FIXED_ACCOUNT = "ala.onion.user.account.dingqi";
    public static final String METHOD_QUERY_USER_OVER_RECORDS = "ala.onion.user.dingqi.overrecord";
    public static final String METHOD_QUERY_USER_SINGLE_INVEST = "ala.onion.user.invest.detail";
    public static final String METHOD_READ_MSG = "ala.onion.messagecenter.read.messageactivity";
    /**
     * redeemMoney posts METHOD_REDEEM under V_2_7, while checkRedeemLimit posts
     * METHOD_REDEEM_CHECK under V_3_2 with only the amount.
     */
    public static final String METHOD_REDEEM = "ala.onion.redemption.apply";
    public static final String METHOD_REDEEM_CHECK = "ala.onion.redemption.warning";
    public static final String METHOD_REDEEM_PROCESS = "ala.onion.query.user.redeem.progress";
    public static final String METHOD_RESET_PASSWORD = "ala.onion.user.password.reset";
    public static final String METHOD_SET_DINGQI_OVERTIME_PROCESS = "ala.onion.user.dingqi.endtype";
    /**
     * changeBankCard posts this name under V_3_4 with only a returnUrl.
     */
    public static final String METHOD_SINA_CHARGECARD = "ala.onion.user.syt.show.cardinfo";
    /**
     * The notify methods below each send only the "actionId" they are given.
     */
    public static final String METHOD_SINA_NOTIFY_PASSWORD = "ala.onion.user.syt.payPassword.finish";
    public static final String METHOD_SINA_NOTIFY_RECHARGE = "ala.onion.user.syt.charge.finish";
    public static final String METHOD_SINA_NOTIFY_SIGN_DEAL = "ala.onion.user.syt.authorizeWithhold.finish";
    public static final String METHOD_SINA_NOTIFY_WITHDRAW = "ala.onion.user.withdraw.finish";
    public static final String METHOD_SINA_QUERY_INVEST_STATUS = "ala.onion.user.syt.charge.check";
    public static final String METHOD_SINA_RECHARGE = "ala.onion.user.syt.charge.request";
    public static final String METHOD_SINA_SET_PASSWORD = "ala.onion.user.syt.payPassword.set";
    public static final String METHOD_SINA_SIGN_DEAL = "ala.onion.user.syt.authorizeWithhold.set";
    public static final String METHOD_SINA_WITHDRAW = "ala.onion.user.withdraw";
    public static final String METHOD_UPLOAD_IM_TIMES = "ala.onion.im.operate";
    public static final String METHOD_USE_EXP_MONEY = "ala.onion.expmoney.putinuse";
    public static final String METHOD_QUERY_CARD = "ala.onion.user.card.query";
    public static final String METHOD_QUERY_BOUND_CARDS = "ala.onion.user.card.list";
    public static final String METHOD_QUERY_ROI_HISTORY = "ala.onion.query.roi.history";
    public static final String METHOD_QUERY_PROFIT_PREDICT = "ala.onion.query.profit.predict";
    /**
     * Card-payment group, all parsed by toMap: bindcard then bindcardAdvance to bind a card, and
     * invest(amount, onion, balance, card, password) then investAdvance and checkInvest to pay
     * with it.
     */
    public static final String  method_checkNewCoupon  =  "ala.onion.ticket.new";               //查询新洋葱券
    public static final String  method_bankOffservice  = "ala.onion.bank.offservice";           //银行卡是否在停用时间
    public static final String  method_bindcardTips  = "ala.onion.bank.tips";                   //绑卡银行提示
    public static final String  method_bindcard  = "ala.onion.user.bindcard";                   //绑卡(发送验证码)
    public static final String  method_bindcardAdvance  = "ala.onion.user.bindcard.advance";     //绑卡确认
    public static final String  method_investCard  = "ala.onion.user.invest.card";              //卡支付投资(发送验证码)
    public static final String  method_investAdvance  = "ala.onion.user.invest.card.advance";    //卡支付投资确认
    public static final String  method_checkInvest  = "ala.onion.user.invest.card.check";       //查询卡支付投资状态
    public static final String  method_investProjectDetail  = "ala.onion.query.user.invest.project";   //投资成功的项目详情
    public static final String  method_isRealName  = "ala.onion.query.mobile.isrealname";       //手机号是否已实名
    public static final String  method_withdraw  = "ala.onion.user.withdraw.apply";           //提现到银行卡
    public static final String  method_addInviter  = "ala.onion.user.inviter.add";              //设置邀请人

    /**
     * The single client behind every postRequest call here; swapping this instance changes the
     * transport for every method at once. The Map forms treat an empty returned string as no
     * answer and skip parsing.
     */
    private static IAlaClient sClient = new UrlConnAlaClient();

    public static String captchaNewFromServerStr(String mobile) {
        // Asks for a new captcha for this mobile under V_2_0; captchaNewFromServer sends the same
        // request and wraps the text with toMap.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("mobile", mobile));
        String str = sClient.postRequest(V_2_0, method_captchaNew, params);
        return str;
    }

    public static String isCaptchaRight(String captcha) {
        // Only the captcha is sent, so which registration the server checks it against is not
        // carried in this request.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("captcha", captcha));
        String str = sClient.postRequest(V_2_7, METHOD_IS_CAPTCHA_RIGHT, params);
        return str;
    }

    public static String isForgetPwdCaptchaRight(String mobile, String captcha) {
        // Same check as isCaptchaRight but for the forget-password flow, so the mobile is sent as
        // well.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("captcha", captcha));
        params.add(new IAlaClient.AlaParam("mobile", mobile));
      
        String str = sClient.postRequest(V_2_7, METHOD_IS_FORGET_PWD_CAPTCHA_RIGHT, params);
        return str;
    }

    public static String registerToServerStr(String mobile, String identify, String password,
            String recomendMobile, String deviceId) {
        // The captcha arrives as identify and is sent as "captcha". The order of the add calls is
        // the order the list reaches sClient: captcha, mobile, password, optional recommender,
        // device id, fixed "android" channel, then the three manifest-derived fields.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("captcha", identify));
        params.add(new IAlaClient.AlaParam("mobile", mobile));
        params.add(new IAlaClient.AlaParam("password", password));
        // Stays empty unless a recommender is given, so only referred sign-ups get the "&Rec"
        // suffix in the channel fields below.
        String rec = "";
        if (!TextUtils.isEmpty(recomendMobile)) {
            params.add(new IAlaClient.AlaParam("recomendMobile", recomendMobile));
            rec = "&Rec";
        }
        // The device id is added whether or not a recommender was given.
        params.add(new IAlaClient.AlaParam("deviceId", deviceId));
        params.add(new IAlaClient.AlaParam("registrationchannel", "android"));
        ApplicationInfo appInfo;
        // Reads the channel id from the app's own manifest metadata; if the package lookup throws
        // NameNotFoundException, the three channel parameters are left out and the request is
        // still sent.
        try {
            appInfo = AlaApplication.getInstance().getPackageManager()
                    .getApplicationInfo(AlaApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            String id = appInfo.metaData.getString("UMENG_CHANNEL");
            // TextUtils.isEmpty covers both a missing key (null) and an empty value, and either
            // falls back to the fixed id in the code.
            if (TextUtils.isEmpty(id)) {
                id = "360";
            }
            params.add(new IAlaClient.AlaParam("androiddownload", id));
            // Example: channel id "abc" with a recommender gives androiddownload "abc",
            // marketingactivity "abc&Rec" and source "androidabc&Rec"; without one, "abc", "abc"
            // and "androidabc".
            params.add(new IAlaClient.AlaParam("marketingactivity", id + rec));
            params.add(new IAlaClient.AlaParam("source", "android" + id + rec));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Sent under V_2_7 whether or not the metadata step succeeded.
        String str = sClient.postRequest(V_2_7, method_register, params);
        return str;
    }

    public static String loginToServerStr(String mobile, String password, String osVersion,
            String appVersion) {
        // Sends mobile, password, OS version and app version under V_2_7; loginToServer parses the
        // text with toMapWithNewVersion.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("mobile", mobile));
        params.add(new IAlaClient.AlaParam("password", password));
        params.add(new IAlaClient.AlaParam("osVersion", osVersion));
        params.add(new IAlaClient.AlaParam("appVersion", appVersion));

        String str = sClient.postRequest(V_2_7, method_login, params);
        return str;
    }

    public static String isRegister(String phoneNum) {
        // Asks under V_2_4 whether the mobile already belongs to a member; the raw answer is
        // returned unparsed.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("mobile", phoneNum));
        String str = sClient.postRequest(V_2_4, METHOD_ISREGISTER, params);
        return str;
    }

    public static String logoutStr() {
        // Sends no parameters, only the version and the method name.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        String str = sClient.postRequest(V_1_0, method_logout, params);
        return str;
    }

    public static int esaemobRegister() {
        // Goes through ClientToServerTools with baseUrl instead of sClient. Returns the integer
        // "code" of the answer, or 1 when the answer is empty or has no readable integer code, so
        // 1 is also what callers see when nothing could be read.
        String requestResult = ClientToServerTools.easemobRegisterApi(baseUrl, V_1_0,
                method_easemobRegister);
        System.out.println(requestResult);
        // Default kept when the body is empty or parsing fails; getInt also throws, and leaves
        // this value, when "code" is missing or not numeric.
        int code = 1;
        if (!"".equals(requestResult)) {
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                code = resultObject.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    public static Map<String, Object> uploadClientId(String clientId, String os) {
        // Unlike most Map forms, this one parses even an empty answer; the JSONException that
        // follows is caught and the map comes back empty. Only "code" and "message" are stored,
        // never a payload.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("clientId", clientId));
        params.add(new IAlaClient.AlaParam("os", os));
        String requestResult = sClient.postRequest(V_1_0, method_clientId, params);
        JSONObject resultObject;
        try {
            resultObject = new JSONObject(requestResult);
            map.put("code", resultObject.getString("code"));
            map.put("message", resultObject.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    
    public static String uploadClientIdStr(String clientId, String os) {
    	// Same request as uploadClientId, returning the raw text; the map created here is never
    	// filled.
    	Map<String, Object> map = new HashMap<>();
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("clientId", clientId));
    	params.add(new IAlaClient.AlaParam("os", os));
    	String requestResult = sClient.postRequest(V_1_0, method_clientId, params);
    	return requestResult;
    }

    
    public static Map<String, Object> getTradeDetailList(Integer type,long recordid,Integer amount) {
        // type and amount are Integer objects turned into text with toString, so they must not be
        // null; recordid is sent as decimal text.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("type", type.toString()));
        params.add(new IAlaClient.AlaParam("recordid", String.valueOf(recordid)));
        params.add(new IAlaClient.AlaParam("amount", amount.toString()));
        String requestResult = sClient.postRequest(V_2_0, method_tradeDetail, params);
        System.out.println(requestResult);
        // Prints the raw answer, then skips parsing when it is empty and returns an empty map.
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                // "code" is stored as a String, so success is tested against the text "0". If
                // "data" is not a JSON array, getJSONArray throws and the map keeps only code and
                // message.
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static Map<String, Object> queryInvestProjectSummary(Integer type,long recordid,Integer amount) {
        // Same parameter handling as getTradeDetailList, but under V_2_1 and the summary method.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("type", type.toString()));
        params.add(new IAlaClient.AlaParam("recordid", String.valueOf(recordid)));
        params.add(new IAlaClient.AlaParam("amount", amount.toString()));
        String requestResult = sClient.postRequest(V_2_1, method_investProjectSummary, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                // recordid may be missing from the response; it is then stored as "".
                map.put("recordid",resultObject.optString("recordid"));
                // "recordid" was stored before this test, so it is present for any parsed answer,
                // while "data" is added only on success.
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    /**
     * 调用接口(版本2.1) 返回json字符串
     */
    public static  String queryInvestProjectSummaryStr(Integer type,long recordid,Integer amount){
    	// Same request as queryInvestProjectSummary; the caller parses the text itself.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("type", type.toString()));
        params.add(new IAlaClient.AlaParam("recordid", String.valueOf(recordid)));
        params.add(new IAlaClient.AlaParam("amount", amount.toString()));
        String requestResult = sClient.postRequest(V_2_1, method_investProjectSummary, params);
        return requestResult;
    }
    
    /**
     * 调用接口(版本2.1) 返回json字符串
     */
    public static  String queryInvestProjectSecondStr(Integer type,long recordid,Integer amount,long time){
    	// Adds a "time" value to the summary's three parameters and posts the per-time method;
    	// queryInvestProjectSecond wraps this text with toMap.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("type", type.toString()));
        params.add(new IAlaClient.AlaParam("recordid", String.valueOf(recordid)));
        params.add(new IAlaClient.AlaParam("amount", amount.toString()));
        params.add(new IAlaClient.AlaParam("time", String.valueOf(time)));
        String requestResult = sClient.postRequest(V_2_1, method_investProjectSecond, params);
        return requestResult;
    }
    
    public static  String checkUpdateVersionStr(String osVersion,String appVersion){
    	// Sent under V_1_0; checkUpdateVersion parses the same text with toMap, which copies every
    	// top-level field of a code "0" answer.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("osVersion", osVersion));
    	params.add(new IAlaClient.AlaParam("appVersion", appVersion));
    	String requestResult = sClient.postRequest(V_1_0, method_checkUpdateVer, params);
        return requestResult;
    }
    
    public static  String authenStr(String realName,String userId){
    	// realName goes out as "name" and userId as "socialId"; authen wraps this text with toMap.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("name", realName));
    	params.add(new IAlaClient.AlaParam("socialId", userId));
    	String requestResult = sClient.postRequest(V_1_0, method_authen, params);
        return requestResult;
    }
    
    public static Map<String, Object> config(String configName,String configValue) {
        // Keeps only "code" and "message"; no payload is read even on success.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("configName", configName));
        params.add(new IAlaClient.AlaParam("configValue", configValue));
        String requestResult = sClient.postRequest(V_1_0, method_config, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    public static  String configStr(String configName,String configValue){
    	// Same request as config, returning the raw text.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("configName", configName));
    	params.add(new IAlaClient.AlaParam("configValue", configValue));
    	String requestResult = sClient.postRequest(V_1_0, method_config, params);
        return requestResult;
    }
    public static  String getWithDrawInfo(long rid){
    	// Same request as queryWithDraw; rid is sent as decimal text under V_2_3.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("rid", String.valueOf(rid)));
    	String requestResult = sClient.postRequest(V_2_3, method_queryWithDraw, params);
        return requestResult;
    }
     
    
    public static Map<String, Object> queryWithDraw(long rid) {
        // On code "0", "data" is read as a single JSONObject; any other shape throws and leaves
        // only code and message.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("rid", String.valueOf(rid)));
        String requestResult = sClient.postRequest(V_2_3, method_queryWithDraw, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String withdrawOnion(String onion,String password){
    	// The list carries password first, then onion, both as given; the raw answer is returned.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("password", password));
    	params.add(new IAlaClient.AlaParam("onion", onion));
    	String requestResult = sClient.postRequest(V_1_0, method_onionWithDraw, params);
        return requestResult;
    }
    
    public static Map<String, Object> getUserInfo(long itemNum,Long[] userId) {
        // Sends itemNum once as "item" and one "userId" per element: {3L, 8L} yields userId=3 and
        // userId=8. Each element is unboxed to long, so neither the array nor an element may be
        // null. On success "data" must be an array.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("item", String.valueOf(itemNum)));
        for (long id : userId) {
            params.add(new IAlaClient.AlaParam("userId", String.valueOf(id)));
        }
        
        String requestResult = sClient.postRequest(V_1_0, method_userInfo, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static Map<String, Object> searchUser(long itemNum,String phone) {
        // Looks a user up by phone under V_2_3; unlike getUserInfo, "data" is one JSONObject and
        // the answer is not printed.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("item", String.valueOf(itemNum)));
        params.add(new IAlaClient.AlaParam("phone", phone));
       
        String requestResult = sClient.postRequest(V_2_3, method_searchUser, params);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    /**
     * Same request as searchUser, returning the raw text.
     */
    public static  String searchUserStr(long itemNum,String phone){
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("item", String.valueOf(itemNum)));
        params.add(new IAlaClient.AlaParam("phone", phone));
    	String requestResult = sClient.postRequest(V_2_3, method_searchUser, params);
        return requestResult;
    }

    public static Map<String, Object> queryPartner(long localVersion) {
        // Gets its text from queryPartnerStr, so both forms send the same request; on success
        // "data" must be an array.
        Map<String, Object> map = new HashMap<>();
        String requestResult = queryPartnerStr(localVersion);
        if (!"".equals(requestResult)) {
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if ("0".equals(code)) {
                    map.put("data", resultObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    public static String queryPartnerStr(long localVersion) {
        // localVersion is sent as decimal text under V_1_0.
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("localVersion", String.valueOf(localVersion)));
        String requestResult = sClient.postRequest(V_1_0, method_queryPartner, params);
        return requestResult;
    }
    
    public static Map<String, Object> uploadAvatar(String photo) {
        // Gets its text from uploadAvatarStr; on success "data" is read as a String, not an
        // object.
        Map<String, Object> map = new HashMap<>();
        
        String requestResult = uploadAvatarStr(photo);
        System.out.println(requestResult);
        if (!"".equals(requestResult)) {
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if ("0".equals(code)) {
                    map.put("data", resultObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }
    
    public static  String uploadAvatarStr(String photo){
    	// The photo is sent as one string value under "photo"; how it is encoded is up to the
    	// caller.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("photo", photo));
    	String requestResult = sClient.postRequest(V_1_0, method_uploadAvatar, params);
        return requestResult;
    }
    
    public static  String setAddr(int id,String name,String mobile,String address,int type){
    	// Same five fields and order as updateAddress: id, name, mobile, address, type.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("id", String.valueOf(id)));
    	params.add(new IAlaClient.AlaParam("name", name));
    	params.add(new IAlaClient.AlaParam("mobile", mobile));
    	params.add(new IAlaClient.AlaParam("address", address));
    	params.add(new IAlaClient.AlaParam("type", String.valueOf(type)));
    	String requestResult = sClient.postRequest(V_1_0, method_updateAddress, params);
        return requestResult;
    }
    
    
    public static Map<String, Object> updateAddress(int id,String name,String mobile,String address,int type) {
        // On success "data" is read as one JSONObject.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("id", String.valueOf(id)));
        params.add(new IAlaClient.AlaParam("name", name));
        params.add(new IAlaClient.AlaParam("mobile", mobile));
        params.add(new IAlaClient.AlaParam("address", address));
        params.add(new IAlaClient.AlaParam("type", String.valueOf(type)));
        String requestResult = sClient.postRequest(V_1_0, method_updateAddress, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String buyGood(String pwd,String gid,String aid,int number,String words){
    	// Takes gid and aid as strings, while buy takes them as longs; both send gid, aid, number,
    	// words and password in that order.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("gid", gid));
    	params.add(new IAlaClient.AlaParam("aid", aid));
    	params.add(new IAlaClient.AlaParam("number", String.valueOf(number)));
        params.add(new IAlaClient.AlaParam("words", words));
        params.add(new IAlaClient.AlaParam("password", pwd));
    	String requestResult = sClient.postRequest(V_1_0, method_buy, params);
        return requestResult;
    }
    
    public static Map<String, Object> buy(String pwd,long gid,long aid,int number,String words) {
        // Same request as buyGood after turning the numeric ids into text; on success "data" is
        // one JSONObject.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("gid", String.valueOf(gid)));
        params.add(new IAlaClient.AlaParam("aid", String.valueOf(aid)));
        params.add(new IAlaClient.AlaParam("number", String.valueOf(number)));
        params.add(new IAlaClient.AlaParam("words", words));
        params.add(new IAlaClient.AlaParam("password", pwd));
        String requestResult = sClient.postRequest(V_1_0, method_buy, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static Map<String, Object> queryGoods(String v,long version) {
        // Only "version" is sent, under V_1_2; on success "data" is one JSONObject.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("version", String.valueOf(version)));
        String requestResult = sClient.postRequest(V_1_2, method_queryGoods, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String queryGoodList(long version){
    	// Same request as queryGoods, returning the raw text.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("version", String.valueOf(version)));
        String requestResult = sClient.postRequest(V_1_2, method_queryGoods, params);
        return requestResult;
    }
    
    /**
     * 查询任务
     */
    public static  String queryMission(){
    	// Posted with no parameters under V_2_8.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_2_8, method_queryMission_2_5, params);
        return requestResult;
    }
    /**
     * 完成投资任务
     */
    public static  String fulfilInvestMissionStr(){
    	// Posted with no parameters under V_2_5; fulfilInvestMission wraps this text with toMap.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_2_5, method_fulfilInvest, params);
        return requestResult;
    }
    
    public static  String awardMissionOnion(int type){
    	// type is sent as decimal text under V_2_8.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("type", String.valueOf(type)));
        String requestResult = sClient.postRequest(V_2_8, method_awardMissionOnion_2_5, params);
        return requestResult;
    }
    
    /**
     * 查询优惠券列表
     */
    public static  String queryCouponList(){
    	// Posted with no parameters under V_2_0; queryCoupon wraps this text with toMap.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_2_0, method_queryCoupon, params);
        return requestResult;
    }
    /**
     * 查询是否有使用中(启用)的优惠券
     */
    public static  String checkUsingCouponStr(){
    	// Posted with no parameters; checkUsingCoupon wraps this text with toMap.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_2_0, method_checkUsingCoupon, params);
        return requestResult;
    }
    /**
     * 启用优惠券
     */
    public static  String startCouponStr(String id){
    	// The coupon id is sent as given; startCoupon converts its long id to text before calling
    	// here.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("id", id));
        String requestResult = sClient.postRequest(V_2_0, method_startCoupon, params);
        return requestResult;
    }
    /**
     * 查询优惠券详情
     */
    public static  String getCouponDetail(String id){
    	// checkCouponInfo converts its long id to text and calls this method.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	 params.add(new IAlaClient.AlaParam("id", id));
        String requestResult = sClient.postRequest(V_2_0, method_checkCouponInfo, params);
        return requestResult;
    }
    /**
     * 提现时检查优惠券
     */
    public static  String checkWithdrawCouponStr(String amount){
    	// amount is sent as the caller's text, unconverted.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	 params.add(new IAlaClient.AlaParam("amount", amount));
        String requestResult = sClient.postRequest(V_2_0, method_checkWithdrawCoupon, params);
        return requestResult;
    }

    public static  String userCouponPackage(String id, String targetInvest){
    	// Sends id as "pkgId" with targetInvest under V_2_1, the same request getCoupon makes with
    	// numeric arguments; the map created here is never filled.
    	Map<String, Object> map = new HashMap<>();
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("pkgId", id));
    	params.add(new IAlaClient.AlaParam("targetInvest", targetInvest));
        String requestResult = sClient.postRequest(V_2_1, method_getCoupon, params);
        return requestResult;
    }

    public static Map<String, Object> getCoupon(long id, int targetInvest) {
        // Keeps only "code" and "message" of the answer; the package contents are not read.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("pkgId", String.valueOf(id)));
        params.add(new IAlaClient.AlaParam("targetInvest", String.valueOf(targetInvest)));
        String requestResult = sClient.postRequest(V_2_1, method_getCoupon, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }

    public static  String getCouponPackge(long id){
    	// Same request as queryCouponPackageDetail, returning the raw text.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("pkgId", String.valueOf(id)));
        String requestResult = sClient.postRequest(V_2_1, method_queryCouponPackage, params);
        return requestResult;
    }

    public static Map<String, Object> queryCouponPackageDetail(long id) {
        // On success "data" is either one JSONObject or, when the field is JSON null or absent,
        // the empty string.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("pkgId", String.valueOf(id)));
        String requestResult = sClient.postRequest(V_2_1, method_queryCouponPackage, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    // isNull is true for a missing key and for a JSON null, so callers get "" here
                    // rather than a caught JSONException that would leave "data" out.
                    if (resultObject.isNull("data")) {
                        map.put("data", "");
                    } else {
                        map.put("data", resultObject.getJSONObject("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String getAddrStr(){
    	// Same request as queryAddress, returning the raw text.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_1_0, method_queryAddress, params);
        return requestResult;
    }
    
    public static Map<String, Object> queryAddress() {
        // Posted with no parameters; on success "data" must be an array.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_1_0, method_queryAddress, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String queryShopListStr(){
    	// Same request as queryShopList, returning the raw text.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_1_0, method_shopList, params);
        return requestResult;
    }
    
    public static Map<String, Object> queryShopList() {
        // Posted with no parameters; on success "data" must be an array.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_1_0, method_shopList, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static Map<String, Object> sendRedBag(String pwd,int amount,long number,String words) {
        // The arguments are reordered for sendRedBagStr, which takes the password last:
        // sendRedBag(pwd, 100, 5, "hi") calls sendRedBagStr(100, 5, "hi", pwd).
        Map<String, Object> map = new HashMap<>();
        String requestResult = sendRedBagStr(amount,number,words,pwd);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public synchronized static  String sendRedBagStr(int amount,long number,String words,String pwd){
    	// Synchronized on the ServerProxy class, so two red-packet sends never run at once, and
    	// sendRedBag holds the same lock while its request runs. No other request here is
    	// synchronized, so none of them waits on this one.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("amount", String.valueOf(amount)));
    	params.add(new IAlaClient.AlaParam("number", String.valueOf(number)));
        params.add(new IAlaClient.AlaParam("words", words));
        params.add(new IAlaClient.AlaParam("password", pwd));
        String requestResult = sClient.postRequest(V_1_0, method_senRedBag, params);
        return requestResult;
    }
    
    public static Map<String, Object> checkRedBag(long id) {
        // The long id is turned into text before checkRedBagStr is called.
        Map<String, Object> map = new HashMap<>();
        String requestResult = checkRedBagStr(String.valueOf(id));
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String checkRedBagStr(String id){
    	// String.valueOf on a String returns it unchanged, except that a null id is sent as the
    	// text "null".
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("id", String.valueOf(id)));
        String requestResult = sClient.postRequest(V_1_0, method_isRedBagExist, params);
        return requestResult;
    }
    
public static Map<String, Object> recRedBag(long id) {
        // Gets its text from recRedBagStr; on success "data" is one JSONObject.
        Map<String, Object> map = new HashMap<>();
        String requestResult = recRedBagStr(id);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String recRedBagStr(long id){
    	// id is sent as decimal text under V_1_0.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("id", String.valueOf(id)));
        String requestResult = sClient.postRequest(V_1_0, method_recRedBag, params);
        return requestResult;
    }
    
    public static Map<String, Object> queryPkOpts() {
        // On success "data" is stored as an Integer from getInt; a non-numeric value throws and
        // leaves only code and message.
        Map<String, Object> map = new HashMap<>();
        String requestResult = queryPkOptsStr();
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getInt("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String queryPkOptsStr(){
    	// Posted with no parameters under V_3_2.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_3_2, method_queryPkOpts, params);
        return requestResult;
    }

    public static Map<String, Object> sendPK(int number) {
        // Gets its text from sendPKStr; on success "data" is one JSONObject.
        Map<String, Object> map = new HashMap<>();
        String requestResult = sendPKStr(number);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String sendPKStr(int number){
    	// number is sent as decimal text under V_1_0.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("number", String.valueOf(number)));
        String requestResult = sClient.postRequest(V_1_0, method_sendPK, params);
        return requestResult;
    }
    
public static Map<String, Object> goPK(long id) {
        // Gets its text from goPKStr; on success "data" is one JSONObject.
        Map<String, Object> map = new HashMap<>();
        String requestResult = goPKStr(id);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    public static  String goPKStr(long id){
    	// id is sent as decimal text under V_1_0.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("id", String.valueOf(id)));
        String requestResult = sClient.postRequest(V_1_0, method_goPK, params);
        return requestResult;
    }
    
    
    public static Map<String, Object> queryNoticeCoupon(int direction,long markId,int count) {
        // direction, markId and count page through the coupon notices under V_2_1; on success
        // "data" must be an array, and the answer is not printed.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("direction", String.valueOf(direction)));
        params.add(new IAlaClient.AlaParam("markId", String.valueOf(markId)));
        params.add(new IAlaClient.AlaParam("count", String.valueOf(count)));
        String requestResult = sClient.postRequest(V_2_1, method_checkNoticeCoupon, params);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    /**
     * 获取公告消息(2.5接口)
     */
    public static  String getNoticeMsg(int direction,String lastId,int count){
    	// Same method and version as queryNoticeActivity, but the markId arrives as text and is
    	// sent unconverted.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("direction", String.valueOf(direction)));
        params.add(new IAlaClient.AlaParam("markId", lastId));
        params.add(new IAlaClient.AlaParam("count", String.valueOf(count)));
        String requestResult = sClient.postRequest(V_2_5, method_checkNoticeActivity, params);
        return requestResult;
    }
    

    public static Map<String, Object> queryNoticeActivity(int direction,long markId,int count) {
        // Same request as getNoticeMsg with a numeric markId; on success "data" is one JSONObject
        // rather than an array.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("direction", String.valueOf(direction)));
        params.add(new IAlaClient.AlaParam("markId", String.valueOf(markId)));
        params.add(new IAlaClient.AlaParam("count", String.valueOf(count)));
        String requestResult = sClient.postRequest(V_2_5, method_checkNoticeActivity, params);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    /**
     * 获取用户消息(2.5接口)
     */
    public static  String getSystemMsg(int direction,String lastId,int count){
    	// Posts method_queryUserMsg, the same request as queryUserMsg, with the markId passed as
    	// text.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("direction", String.valueOf(direction)));
        params.add(new IAlaClient.AlaParam("markId", lastId));
        params.add(new IAlaClient.AlaParam("count", String.valueOf(count)));
        String requestResult = sClient.postRequest(V_2_5, method_queryUserMsg, params);
        return requestResult;
    }
    
    /*消息中心查询消息*/
    public static Map<String, Object> queryUserMsg(int direction,long markId,int count) {
        // On success "data" is one JSONObject.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        params.add(new IAlaClient.AlaParam("direction", String.valueOf(direction)));
        params.add(new IAlaClient.AlaParam("markId", String.valueOf(markId)));
        params.add(new IAlaClient.AlaParam("count", String.valueOf(count)));
        String requestResult = sClient.postRequest(V_2_5, method_queryUserMsg, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
    /*消息中心查询未读消息数*/
    public static Map<String, Object> queryUnreadMsg() {
        Map<String, Object> map = new HashMap<>();
        // Gets its text from queryUnreadMsgStr; on success "data" is one JSONObject.
        String requestResult = queryUnreadMsgStr();
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    public static  String queryUnreadMsgStr(){
    	// Posted with no parameters under V_2_5.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_2_5, method_queryUnreadMsg, params);
        return requestResult;
    }

    public static  String readMsg(String msgId){
    	// The message id is sent under the key "messageId" with V_2_6.
    	List<IAlaClient.AlaParam> params = new ArrayList<>();
    	params.add(new IAlaClient.AlaParam("messageId", msgId));
        String requestResult = sClient.postRequest(V_2_6, METHOD_READ_MSG, params);
        return requestResult;
    }
    
    public static Map<String, Object> queryShareDesc() {
        // Posted with no parameters under V_2_1; on success "data" is one JSONObject.
        Map<String, Object> map = new HashMap<>();
        List<IAlaClient.AlaParam> params = new ArrayList<>();
        String requestResult = sClient.postRequest(V_2_1, method_queryShareDesc, params);
        System.out.println(requestResult);
        if(!"".equals(requestResult)){
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(requestResult);
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                String code = map.get("code").toString();
                if("0".equals(code)){
                    map.put("data", resultObject.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        return map;
    }
    
   public static  String searchAdsStr(){
	   // Posted with no parameters under V_2_3; the raw text is returned.
	   List<IAlaClient.AlaParam> params = new ArrayList<>();
	   String requestResult = sClient.postRequest(V_2_3, method_searchAds, params);
	   return requestResult;
   }
   
   public static  String searchFlashAdStr(){
	   // searchFlashAds wraps this text with toMap.
	   List<IAlaClient.AlaParam> params = new ArrayList<>();
	   String requestResult = sClient.postRequest(V_2_3, method_searchFlashAds, params);
	   return requestResult;
   }

   public static  String queryInvestStatusStr(){
	     // Posted with no parameters under V_2_4.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_2_4, method_invest_status, params);
	     return requestResult;
   }

   public static  String queryExpMoney(){
	     // Posted with no parameters under V_2_5; useExpMoney sends the chosen "expid" under the
	     // same version.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_2_5, METHOD_QUERY_EXP_MONEY, params);
	     return requestResult;
   }

   public static  String useExpMoney(String expid){
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("expid", expid));
	     String requestResult = sClient.postRequest(V_2_5, METHOD_USE_EXP_MONEY, params);
	     return requestResult;
   }

   public static  String queryAssetList(int page, String lastRid){
	     // The page number is sent under "pageId" and lastRid as given.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("pageId", String.valueOf(page)));
	     params.add(new IAlaClient.AlaParam("lastRid", lastRid));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_QUERY_ASSET_LIST, params);
	     return requestResult;
   }

   public static  String getImSign(){
	     // Posted with no parameters under V_2_6; the raw answer is returned.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_2_6, METHOD_IM_SIGN, params);
	     return requestResult;
   }

   public static  String forgetPassword(String mobile, String captcha, String newPwd){
	     // Sends mobile, captcha and the new password under "newPassword", with V_2_7.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("mobile", mobile));
	     params.add(new IAlaClient.AlaParam("captcha", captcha));
	     params.add(new IAlaClient.AlaParam("newPassword", newPwd));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_FORGET_PASSWORD, params);
	     return requestResult;
   }

   public static  String resetPassword(String captcha, String oldPwd, String newPwd){
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("oldPassword", oldPwd));
	     params.add(new IAlaClient.AlaParam("captcha", captcha));
	     params.add(new IAlaClient.AlaParam("newPassword", newPwd));
	     String requestResult = sClient.postRequest(V_2_7_1_0, METHOD_RESET_PASSWORD, params);
	     return requestResult;
   }

   public static  String setSinaPayPassword(String returnUrl){
	     // Starts the pay-password setup with only a returnUrl; the matching notify method below
	     // reports completion with an actionId.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("returnUrl", returnUrl));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_SINA_SET_PASSWORD, params);
	     return requestResult;
   }

   public static  String notifySinaPayPassword(String actionId){
	     // actionId is sent as given under V_2_7.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("actionId", actionId));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_SINA_NOTIFY_PASSWORD, params);
	     return requestResult;
   }

   public static  String signSinaDeal(String returnUrl){
	     // Starts the withholding authorisation with a returnUrl; notifySinaDeal reports it with
	     // an actionId.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("returnUrl", returnUrl));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_SINA_SIGN_DEAL, params);
	     return requestResult;
   }

   public static  String notifySinaDeal(String actionId){
	     // actionId is sent as given under V_2_7.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("actionId", actionId));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_SINA_NOTIFY_SIGN_DEAL, params);
	     return requestResult;
   }

   public static  String rechargeSina(String money, String returnUrl){
	     // Sends money and returnUrl under V_2_8; notifyRechargeSina and querySinaInvestStatus
	     // take the actionId for the same flow.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("money", money));
	     params.add(new IAlaClient.AlaParam("returnUrl", returnUrl));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_SINA_RECHARGE, params);
	     return requestResult;
   }

   public static  String changeBankCard(String returnUrl){
	     // Posts the card-info method under V_3_4 with a returnUrl.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("returnUrl", returnUrl));
	     String requestResult = sClient.postRequest(V_3_4, METHOD_SINA_CHARGECARD, params);
	     return requestResult;
   }

   public static  String notifyRechargeSina(String actionId){
	     // actionId is sent as given under V_2_8.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("actionId", actionId));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_SINA_NOTIFY_RECHARGE, params);
	     return requestResult;
   }

   public static  String invest(String money, String password, String productType, String productId,
           String voucherTicketId, boolean needPassword){
	     // Sends money, password, product type and product id under V_3_0, then an optional
	     // voucher, then the flag.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("money", money));
	     params.add(new IAlaClient.AlaParam("password", password));
	     params.add(new IAlaClient.AlaParam("productType", productType));
	     params.add(new IAlaClient.AlaParam("productId", productId));
	     // The voucher key is left out entirely when voucherTicketId is null, rather than sent
	     // empty.
	     if (voucherTicketId != null) {
	         params.add(new IAlaClient.AlaParam("voucherTicketId", voucherTicketId));
	     }
	     String strPassword = "N";
	     if (needPassword) {
	         strPassword = "Y";
	     }
	     // needPassword is sent under the key "isBalanceEnough" as "Y" when true and "N" when
	     // false.
	     params.add(new IAlaClient.AlaParam("isBalanceEnough", strPassword));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_INVEST, params);
	     return requestResult;
   }

   public static  String querySinaInvestStatus(String actionId){
	     // actionId is sent as given under V_2_8.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("actionId", actionId));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_SINA_QUERY_INVEST_STATUS, params);
	     return requestResult;
   }

   public static  String withdrawSina(String money, String returnUrl){
	     // Sends money and returnUrl under V_2_7; notifyWithdrawSina reports the result with an
	     // actionId.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("money", money));
	     params.add(new IAlaClient.AlaParam("returnUrl", returnUrl));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_SINA_WITHDRAW, params);
	     return requestResult;
   }

   public static  String notifyWithdrawSina(String actionId){
	     // actionId is sent as given under V_2_7.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("actionId", actionId));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_SINA_NOTIFY_WITHDRAW, params);
	     return requestResult;
   }

   public static  String getOwnerStatus(){
	     // Posted with no parameters under V_2_7.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_2_7, METHOD_GET_OWNER_STATUS, params);
	     return requestResult;
   }

   /**
    * items 为 null 时查询全部字段
    */
   public static  String getOwnerData(String[] items, Long[] ids){
	     // Each field becomes its own "item" and each id its own "userId". Example: items
	     // {"mobile","level"} with ids {7L} sends item=mobile, item=level, userId=7; items null
	     // sends one "item" per OWNER_DATA_ALL entry.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     if (items == null) {
	         items = OWNER_DATA_ALL;
	     }
	     for (String item : items) {
	         params.add(new IAlaClient.AlaParam("item", item));
	     }
	     // ids may be null, in which case no "userId" is sent at all.
	     if (ids != null) {
	         for (Long id : ids) {
	             params.add(new IAlaClient.AlaParam("userId", String.valueOf(id)));
	         }
	     }
	     String requestResult = sClient.postRequest(V_2_7, METHOD_GET_OWNER_DATA, params);
	     return requestResult;
   }

   public static  String getHomeLinks(){
	     // Posted with no parameters under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_HOME_LINKS, params);
	     return requestResult;
   }

   public static  String getProductInfo(){
	     // Posted with no parameters under V_2_5; the two-argument overload below posts a
	     // different method under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_2_5, METHOD_PRODUCT_INFO, params);
	     return requestResult;
   }

   public static  String redeemMoney(String applyAmount, String password){
	     // applyAmount and password are sent as given under V_2_7.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("applyAmount", applyAmount));
	     params.add(new IAlaClient.AlaParam("password", password));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_REDEEM, params);
	     return requestResult;
   }

   public static  String checkRedeemLimit(String applyAmount){
	     // Sends only applyAmount, under V_3_2.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("applyAmount", applyAmount));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_REDEEM_CHECK, params);
	     return requestResult;
   }

   public static  String queryInvestRecordsStr(String type, String pageNo, int pageSize){
	     // pageNo arrives as text and pageSize as an int turned into decimal text.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("type", type));
	     params.add(new IAlaClient.AlaParam("pageNo", pageNo));
	     params.add(new IAlaClient.AlaParam("pageSize", String.valueOf(pageSize)));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_USER_HUOQI_SUMMARY, params);
	     return requestResult;
   }

   public static  String queryInvestRecordSummaryByDateStr(String type, String date, String lastid, String amount){
	     // All four values arrive as text and are sent unconverted under V_2_7.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("type", type));
	     params.add(new IAlaClient.AlaParam("date", date));
	     params.add(new IAlaClient.AlaParam("lastid", lastid));
	     params.add(new IAlaClient.AlaParam("amount", amount));
	     String requestResult = sClient.postRequest(V_2_7, METHOD_GET_USER_HUOQI_SUMMARY_BY_DATE, params);
	     return requestResult;
   }

   public static  String querySingleInvestRecordDetail(String buyId, String lastId, String count){
	     // buyId, lastId and count page through one purchase's records under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("buyId", buyId));
	     params.add(new IAlaClient.AlaParam("lastId", lastId));
	     params.add(new IAlaClient.AlaParam("count", count));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_SINGLE_INVEST_RECORD_DETAIL, params);
	     return requestResult;
   }

   public static  String queryRedeemRecordSummary(String lastId, int count){
	     // lastId is sent under the key "redemptionId" together with count.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("redemptionId", lastId));
	     params.add(new IAlaClient.AlaParam("count", String.valueOf(count)));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_GET_REDEEM_RECORD_SUMMARY, params);
	     return requestResult;
   }

   public static  String queryRedeemRecordListByTime(String redemptionId){
	     // redemptionId is sent as given under V_2_8.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("redemptionId", redemptionId));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_GET_REDEEM_RECORD_LIST_BY_TIME, params);
	     return requestResult;
   }

   public static  String getSystemNotice(){
	     // Posted with no parameters under V_2_8.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_2_8, METHOD_GET_SYSTEM_NOTICE, params);
	     return requestResult;
   }

   public static  String getProfitDetail(String day){
	     // day is sent as given under V_2_8.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("day", day));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_PROFIT_DETAIL, params);
	     return requestResult;
   }

   public static  String getRedeemProcess(String rid){
	     // rid arrives as text here, unlike getWithDrawInfo, which takes a long.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("rid", rid));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_REDEEM_PROCESS, params);
	     return requestResult;
   }

   public static  String checkOldPhone(String socialId, String captcha){
	     // Sends socialId and captcha under V_2_7_104.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("socialId", socialId));
	     params.add(new IAlaClient.AlaParam("captcha", captcha));
	     String requestResult = sClient.postRequest(V_2_7_104, METHOD_CHECK_OLD_PHONE, params);
	     return requestResult;
   }

   public static  String changePhone(String mobile, String captcha, String token){
	     // Sends captcha, the new mobile and a token under V_2_7_104, the same version as
	     // checkOldPhone.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("captcha", captcha));
	     params.add(new IAlaClient.AlaParam("mobile", mobile));
	     params.add(new IAlaClient.AlaParam("token", token));
	     String requestResult = sClient.postRequest(V_2_7_104, METHOD_CHANGE_PHONE, params);
	     return requestResult;
   }

   public static  String uploadDeviceInfo(DeviceInfoBean bean){
	     // Maps each DeviceInfoBean field to a lower-case key, such as deviceId to "deviceid", and
	     // appends the application's session id last; bean must not be null.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("os", bean.os));
	     params.add(new IAlaClient.AlaParam("deviceid", bean.deviceId));
	     params.add(new IAlaClient.AlaParam("brand", bean.brand));
	     params.add(new IAlaClient.AlaParam("cpuhardware", bean.cpuHardware));
	     params.add(new IAlaClient.AlaParam("cpuserial", bean.cpuSerial));
	     params.add(new IAlaClient.AlaParam("cpuspeed", bean.cpuSpeed));
	     params.add(new IAlaClient.AlaParam("cputype", bean.cpuType));
	     params.add(new IAlaClient.AlaParam("devicename", bean.deviceName));
	     params.add(new IAlaClient.AlaParam("display", bean.display));
	     params.add(new IAlaClient.AlaParam("firmversion", bean.firmVersion));
	     params.add(new IAlaClient.AlaParam("hardware", bean.hardware));
	     params.add(new IAlaClient.AlaParam("host", bean.host));
	     params.add(new IAlaClient.AlaParam("model", bean.model));
	     params.add(new IAlaClient.AlaParam("phonenumber", bean.phoneNumber));
	     params.add(new IAlaClient.AlaParam("product", bean.product));
	     params.add(new IAlaClient.AlaParam("rodevice", bean.roDevice));
	     params.add(new IAlaClient.AlaParam("romodel", bean.roModel));
	     params.add(new IAlaClient.AlaParam("roname", bean.roName));
	     params.add(new IAlaClient.AlaParam("screenres", bean.screenRes));
	     params.add(new IAlaClient.AlaParam("serialno", bean.serialNo));
	     params.add(new IAlaClient.AlaParam("wifimac", bean.wifiMac));
	     params.add(new IAlaClient.AlaParam("sessionid", AlaApplication.getInstance().getSessionId()));
	     String requestResult = sClient.postRequest(V_2_8, METHOD_DEVICE_INFO, params);
	     return requestResult;
   }

   public static  String getProductList(){
	     // Posted with no parameters under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_PRODUCT_LIST, params);
	     return requestResult;
   }

   public static  String queryUserAccounts(){
	     // Posted with no parameters under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_3_0, METHOD_QUERY_USER_ACCOUNT_LIST, params);
	     return requestResult;
   }

   public static  String getProductInfo(String productType, long productId){
	     // productId is sent as decimal text with the product type under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("productType", productType));
	     params.add(new IAlaClient.AlaParam("productId", String.valueOf(productId)));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_PRODUCT_INFO, params);
	     return requestResult;
   }

   public static  String getProductQuestion(String productType, long productId){
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("productType", productType));
	     params.add(new IAlaClient.AlaParam("productId", String.valueOf(productId)));
	     // Asks for three sections in one comma-joined "item" value, unlike getOwnerData, which
	     // repeats "item" once per field.
	     params.add(new IAlaClient.AlaParam("item", "introduction,question,description"));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_PRODUCT_QUESTION, params);
	     return requestResult;
   }

   public static  String getProductInvestRecord(String productType, long productId, long lastId){
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("productType", productType));
	     params.add(new IAlaClient.AlaParam("productId", String.valueOf(productId)));
	     params.add(new IAlaClient.AlaParam("lastId", String.valueOf(lastId)));
	     // The page size is fixed at 20, and lastId marks where the next page starts.
	     params.add(new IAlaClient.AlaParam("count", "20"));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_PRODUCT_INVEST_RECORD, params);
	     return requestResult;
   }

   public static  String querySingleInvestDetail(String buyId){
	     // buyId is sent as given under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("buyId", buyId));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_QUERY_USER_SINGLE_INVEST, params);
	     return requestResult;
   }

   public static  String queryUserFixedAccount(String productType, String productId, String lastId, String count){
	     // All four values are sent as text under V_3_2.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("productType", productType));
	     params.add(new IAlaClient.AlaParam("productId", productId));
	     params.add(new IAlaClient.AlaParam("lastId", lastId));
	     params.add(new IAlaClient.AlaParam("count", count));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_QUERY_USER_FIXED_ACCOUNT, params);
	     return requestResult;
   }

   public static  String queryUserOverRecords(String lastId, String count){
	     // lastId and count page through the records under V_3_2.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("lastId", lastId));
	     params.add(new IAlaClient.AlaParam("count", count));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_QUERY_USER_OVER_RECORDS, params);
	     return requestResult;
   }

   public static  String queryBanner(String source){
	     // source is sent as given under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("source", source));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_QUERY_BANNER, params);
	     return requestResult;
   }

   public static  String getProfitTicket(){
	     // Posted with no parameters under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_PROFIT_TICKET, params);
	     return requestResult;
   }

   public static  String getVoucherTicket(String pageNo){
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("pageNo", pageNo));
	     // The page size is fixed at 20; only pageNo changes between calls.
	     params.add(new IAlaClient.AlaParam("pageSize", String.valueOf(20)));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_GET_VOUCHER_TICKET, params);
	     return requestResult;
   }

   public static  String huo2Ding(String productType, long productId, String money, String password){
	     // Sends product type, product id as decimal text, money and password under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("productType", productType));
	     params.add(new IAlaClient.AlaParam("productId", String.valueOf(productId)));
	     params.add(new IAlaClient.AlaParam("money", money));
	     params.add(new IAlaClient.AlaParam("password", password));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_HUO_2_DING, params);
	     return requestResult;
   }

   public static  String huo2DingCheckCoupon(String money){
	     // Sends only money, under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("money", money));
	     String requestResult = sClient.postRequest(V_3_0, METHOD_HUO_2_DING_CHECK_COUPON, params);
	     return requestResult;
   }

   public static  String checkHuoqiOnion(){
	     // Posted with no parameters under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_3_0, METHOD_HUOQI_NOONION, params);
	     return requestResult;
   }

   public static  String setFixedOverTimeProcess(String buyId, String type){
	     // buyId and type are sent as given under V_3_2.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("buyId", buyId));
	     params.add(new IAlaClient.AlaParam("type", type));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_SET_DINGQI_OVERTIME_PROCESS, params);
	     return requestResult;
   }

   public static  String getRedeemExplain(int type){
	     // type is sent as decimal text under V_3_2.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("type", String.valueOf(type)));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_GET_REDEEM_EXPLAIN, params);
	     return requestResult;
   }

   public static  String getVoiceAuthCode(String phoneNum){
	     // The phone number is sent under "mobile" with V_3_2.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("mobile", phoneNum));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_GET_VOICE_AUTH, params);
	     return requestResult;
   }

   public static  String authPassword(String password){
	     // The key here is "Password" with a capital P, unlike the lower-case "password" of the
	     // other calls.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("Password", password));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_AUTH_PASSWORD, params);
	     return requestResult;
   }

   public static  String gethuo2dingRecord(){
	     // Posted with no parameters under V_3_0.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_3_0, METHOD_HUO2DING_RECORD, params);
	     return requestResult;
   }

   public static  String investCheck(String money, String productType, String productId){
	     // Sends money, product type and product id under V_3_2.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("money", money));
	     params.add(new IAlaClient.AlaParam("productType", productType));
	     params.add(new IAlaClient.AlaParam("productId", productId));
	     String requestResult = sClient.postRequest(V_3_2, METHOD_INVEST_CHECK, params);
	     return requestResult;
   }

   public static  String sendNewYearRedbag(int version){
	     // version is sent as decimal text under V_2_3.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("version", String.valueOf(version)));
	     String requestResult = sClient.postRequest(V_2_3, METHOD_NEW_YEAR_REDBAG, params);
	     return requestResult;
   }

   public static  String getHuo2DingAmount(){
	     // Posted with no parameters under V_3_3.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     String requestResult = sClient.postRequest(V_3_3, METHOD_HUO2DING_AMOUNT, params);
	     return requestResult;
   }

   public static  String getOnlineGif(String version){
	     // version arrives as text here and is sent under V_3_4.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("version", version));
	     String requestResult = sClient.postRequest(V_3_4, METHOD_GET_ONLINE_GIF, params);
	     return requestResult;
   }

   /**
    * 提交意见反馈, 附带图片(photo0, photo1, ...)和设备信息
    */
   public static  String feedbackIdea(String idea, ArrayList list){
	     // The opinion text goes first, then one entry per photo, then the device fields and
	     // session id.
	     List<IAlaClient.AlaParam> params = new ArrayList<>();
	     params.add(new IAlaClient.AlaParam("opinion", idea));
	     // Keys follow list positions, so two photos give "photo0" and "photo1"; each element is
	     // cast to String, so a non-String element throws ClassCastException.
	     for (int i = 0; i < list.size(); i++) {
	         String photoKey = "photo" + i;
	         String photoValue = (String) list.get(i);
	         params.add(new IAlaClient.AlaParam(photoKey, photoValue));
	     }
	     // Device fields come from the DeviceInfoModel singleton and use the same keys as
	     // uploadDeviceInfo.
	     DeviceInfoBean bean = DeviceInfoModel.getInstance().getDeviceInfo();
	     params.add(new IAlaClient.AlaParam("os", bean.os));
	     params.add(new IAlaClient.AlaParam("deviceid", bean.deviceId));
	     params.add(new IAlaClient.AlaParam("brand", bean.brand));
	     params.add(new IAlaClient.AlaParam("cpuhardware", bean.cpuHardware));
	     params.add(new IAlaClient.AlaParam("cpuserial", bean.cpuSerial));
	     params.add(new IAlaClient.AlaParam("cpuspeed", bean.cpuSpeed));
	     params.add(new IAlaClient.AlaParam("cputype", bean.cpuType));
	     params.add(new IAlaClient.AlaParam("devicename", bean.deviceName));
	     params.add(new IAlaClient.AlaParam("display", bean.display));
	     params.add(new IAlaClient.AlaParam("firmversion", bean.firmVersion));
	     params.add(new IAlaClient.AlaParam("hardware", bean.hardware));
	     params.add(new IAlaClient.AlaParam("host", bean.host));
	     params.add(new IAlaClient.AlaParam("model", bean.model));
	     params.add(new IAlaClient.AlaParam("phonenumber", bean.phoneNumber));
	     params.add(new IAlaClient.AlaParam("product", bean.product));
	     params.add(new IAlaClient.AlaParam("rodevice", bean.roDevice));
	     params.add(new IAlaClient.AlaParam("romodel", bean.roModel));
	     params.add(new IAlaClient.AlaParam("roname", bean.roName));
	     params.add(new IAlaClient.AlaParam("screenres", bean.screenRes));
	     params.add(new IAlaClient.AlaParam("serialno", bean.serialNo));
	     params.add(new IAlaClient.AlaParam("wifimac", bean.wifiMac));
	     params.add(new IAlaClient.AlaParam("sessionid", AlaApplication.getInstance().getSessionId()));
	     // Sent under V_3_4.
	     String requestResult = sClient.postRequest(V_3_4, METHOD_IDEA_FEEDBACK, params);
	     return requestResult;
   }

   public static Map<String, Object> searchFlashAds() {
       // Same request as searchFlashAdStr; toMap copies every top-level field of a code "0"
       // answer.
       return toMap(searchFlashAdStr());
   }

   public static Map<String, Object> checkUpdateVersion(String osVersion, String appVersion) {
       // Same request as checkUpdateVersionStr, parsed with toMap.
       return toMap(checkUpdateVersionStr(osVersion, appVersion));
   }

   public static String fulfilWithdrawMissionStr() {
       // Posted with no parameters under V_2_5; the raw text is returned.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       return sClient.postRequest(V_2_5, method_fulfilWithdraw, params);
   }

   public static String queryCardStr() {
       // queryCard wraps this same text with toMap.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       return sClient.postRequest(V_2_0, METHOD_QUERY_CARD, params);
   }

   public static String queryBoundCardList() {
       // Posted with no parameters under V_2_0.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       return sClient.postRequest(V_2_0, METHOD_QUERY_BOUND_CARDS, params);
   }

   public static String queryRoiHistoryStr() {
       // Posted with no parameters under V_2_0.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       return sClient.postRequest(V_2_0, METHOD_QUERY_ROI_HISTORY, params);
   }

   public static String queryProfitPredictStr() {
       // Posted with no parameters under V_2_0.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       return sClient.postRequest(V_2_0, METHOD_QUERY_PROFIT_PREDICT, params);
   }

   /**
    * Withdraws money to the bound card, confirmed by the pay password.
    */
   public static String withdraw(String money, String password) {
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       // money and password are sent as given under V_2_0.
       params.add(new IAlaClient.AlaParam("money", money));
       params.add(new IAlaClient.AlaParam("password", password));
       return sClient.postRequest(V_2_0, method_withdraw, params);
   }

   /**
    * Raw form of getUserInfo: "data" is an array with one user object per id.
    */
   public static String getUserInfoStr(long itemNum, Long[] userId) {
       // Builds exactly the parameters of getUserInfo, so the same non-null rule applies to the
       // array and its elements.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("item", String.valueOf(itemNum)));
       for (long id : userId) {
           params.add(new IAlaClient.AlaParam("userId", String.valueOf(id)));
       }
       return sClient.postRequest(V_1_0, method_userInfo, params);
   }

   public static Map<String, Object> captchaNewFromServer(String mobile) {
       // Same request as captchaNewFromServerStr, parsed with toMap.
       return toMap(captchaNewFromServerStr(mobile));
   }

   /**
    * inviteCode, osVersion and appVersion are not sent: the registration call takes the fields of
    * registerToServerStr.
    */
   public static Map<String, Object> registerToServer(String mobile, String identify, String password,
           String recomendMobile, String inviteCode, String osVersion, String appVersion, String deviceId) {
       // Parsed with toMapWithNewVersion, so a code "51" answer also carries "newVersion" in the
       // returned map.
       return toMapWithNewVersion(registerToServerStr(mobile, identify, password, recomendMobile, deviceId));
   }

   public static Map<String, Object> loginToServer(String mobile, String password, String osVersion,
           String appVersion, String deviceId) {
       // Like registerToServer, parsed through toMapWithNewVersion, so callers check for code "51"
       // and read "newVersion" from the same map.
       return toMapWithNewVersion(loginToServerStr(mobile, password, osVersion, appVersion));
   }

   public static Map<String, Object> authen(String realName, String userId) {
       // Same request as authenStr, parsed with toMap.
       return toMap(authenStr(realName, userId));
   }

   /**
    * "cards" is a JSONArray of the bound cards (bankName, bankId, creditCardId).
    */
   public static Map<String, Object> queryCard() {
       // Same request as queryCardStr; any top-level field of a success answer, such as "cards",
       // lands in the map.
       return toMap(queryCardStr());
   }

   public static Map<String, Object> queryCoupon() {
       // Same request as queryCouponList, parsed with toMap.
       return toMap(queryCouponList());
   }

   public static Map<String, Object> checkUsingCoupon() {
       // Same request as checkUsingCouponStr, parsed with toMap.
       return toMap(checkUsingCouponStr());
   }

   public static Map<String, Object> startCoupon(long id) {
       // The long id is turned into decimal text for startCouponStr.
       return toMap(startCouponStr(String.valueOf(id)));
   }

   public static Map<String, Object> checkCouponInfo(long id) {
       // The long id is turned into decimal text for getCouponDetail.
       return toMap(getCouponDetail(String.valueOf(id)));
   }

   public static Map<String, Object> fulfilInvestMission() {
       // Same request as fulfilInvestMissionStr, parsed with toMap.
       return toMap(fulfilInvestMissionStr());
   }

   public static Map<String, Object> queryInvestProjectSecond(Integer type, long recordid, Integer amount, long time) {
       // Same request as queryInvestProjectSecondStr, parsed with toMap.
       return toMap(queryInvestProjectSecondStr(type, recordid, amount, time));
   }

   /**
    * "data" is the newest usable coupon, or "" when there is none.
    */
   public static Map<String, Object> checkNewCoupon() {
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       // Posted with no parameters under V_2_0.
       return toMap(sClient.postRequest(V_2_0, method_checkNewCoupon, params));
   }

   /**
    * "data" holds offtime (1 while the bank is out of service) and tips.
    */
   public static Map<String, Object> bankOffservice(String bankName, String bankId) {
       // bankName and bankId are sent as given under V_2_0.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("bankName", bankName));
       params.add(new IAlaClient.AlaParam("bankId", bankId));
       return toMap(sClient.postRequest(V_2_0, method_bankOffservice, params));
   }

   public static Map<String, Object> boundOffservice(String bankName, String bankId) {
       // Alias that sends exactly the request of bankOffservice.
       return bankOffservice(bankName, bankId);
   }

   /**
    * "data" is the tip text of the bank.
    */
   public static Map<String, Object> bindcardTips(String bankName, String bankId) {
       // Same two fields as bankOffservice, posted to the tips method.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("bankName", bankName));
       params.add(new IAlaClient.AlaParam("bankId", bankId));
       return toMap(sClient.postRequest(V_2_0, method_bindcardTips, params));
   }

   /**
    * Sends the SMS code for binding the card; gives "ticket" and "creditRowId" for bindcardAdvance.
    */
   public static Map<String, Object> bindcard(String cardNum, String bankId, String province, String city,
           String mobile) {
       // The card number is sent under "creditCardId", followed by bank id, province, city and
       // mobile.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("creditCardId", cardNum));
       params.add(new IAlaClient.AlaParam("bankId", bankId));
       params.add(new IAlaClient.AlaParam("province", province));
       params.add(new IAlaClient.AlaParam("city", city));
       params.add(new IAlaClient.AlaParam("mobile", mobile));
       return toMap(sClient.postRequest(V_2_0, method_bindcard, params));
   }

   public static Map<String, Object> bindcardAdvance(String captcha, String ticket, long creditRowId) {
       // Second binding step: ticket and creditRowId come from the bindcard answer, and the
       // captcha is the SMS code the user typed.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("captcha", captcha));
       params.add(new IAlaClient.AlaParam("ticket", ticket));
       params.add(new IAlaClient.AlaParam("creditRowId", String.valueOf(creditRowId)));
       return toMap(sClient.postRequest(V_2_0, method_bindcardAdvance, params));
   }

   /**
    * Invests amount, paid from onion, balance and card. With an empty password the server sends
    * the SMS code and answers "ticket" and "tradeNo" (stored as a Long) for investAdvance; with a
    * password and no card part it invests at once and answers "info".
    */
   public static Map<String, Object> invest(String amount, String onion, String balance, String card,
           String password) {
       // All five values are sent as text under V_2_0; a missing part is up to the caller to send
       // as an empty value.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("amount", amount));
       params.add(new IAlaClient.AlaParam("onion", onion));
       params.add(new IAlaClient.AlaParam("balance", balance));
       params.add(new IAlaClient.AlaParam("card", card));
       params.add(new IAlaClient.AlaParam("password", password));
       Map<String, Object> map = toMap(sClient.postRequest(V_2_0, method_investCard, params));
       // toMap copies "tradeNo" only on code "0", so this block is skipped on failure. A JSON
       // number 4815 or the string "4815" both become the Long 4815; a non-numeric value throws
       // NumberFormatException out of this method.
       if (map.get("tradeNo") != null) {
           map.put("tradeNo", Long.valueOf(map.get("tradeNo").toString()));
       }
       return map;
   }

   public static Map<String, Object> investAdvance(String ticket, long tradeNo, String captcha, String password) {
       // Takes tradeNo as a long, matching the Long that invest stores, with the ticket from the
       // same answer and the SMS captcha.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("ticket", ticket));
       params.add(new IAlaClient.AlaParam("tradeNo", String.valueOf(tradeNo)));
       params.add(new IAlaClient.AlaParam("captcha", captcha));
       params.add(new IAlaClient.AlaParam("password", password));
       return toMap(sClient.postRequest(V_2_0, method_investAdvance, params));
   }

   /**
    * "info" holds status (1 once invested); "ticket" is the coupon that came with it, or "".
    */
   public static Map<String, Object> checkInvest(long tradeNo) {
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       // tradeNo is sent as decimal text under V_2_0.
       params.add(new IAlaClient.AlaParam("tradeNo", String.valueOf(tradeNo)));
       return toMap(sClient.postRequest(V_2_0, method_checkInvest, params));
   }

   public static Map<String, Object> getInvestProject(long rid) {
       // rid is sent as decimal text under V_2_1.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("rid", String.valueOf(rid)));
       return toMap(sClient.postRequest(V_2_1, method_investProjectDetail, params));
   }

   /**
    * "data" is 1 when the owner of the mobile has passed the real-name check, else 0.
    */
   public static Map<String, Object> queryIsRealName(String mobile) {
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       // The mobile is sent as given under V_2_4.
       params.add(new IAlaClient.AlaParam("mobile", mobile));
       return toMap(sClient.postRequest(V_2_4, method_isRealName, params));
   }

   public static Map<String, Object> addInviter(String recomendMobile) {
       // The recommender mobile is sent as given under V_2_0.
       List<IAlaClient.AlaParam> params = new ArrayList<>();
       params.add(new IAlaClient.AlaParam("recomendMobile", recomendMobile));
       return toMap(sClient.postRequest(V_2_0, method_addInviter, params));
   }

    /**
     * toMap, plus the "newVersion" object that a code "51" (forced update) answer carries.
     */
    private static Map<String, Object> toMapWithNewVersion(String requestResult) {
        // toMap copies extra fields only for code "0", so the "newVersion" object of a "51" answer
        // has to be read by parsing the text a second time.
        Map<String, Object> map = toMap(requestResult);
        // The code in the map is the String that toMap stored, so the test is against the text
        // "51"; for an empty or unparsable answer the key is absent and nothing is added.
        if ("51".equals(map.get("code"))) {
            try {
                // If a "51" answer has no "newVersion" object, the JSONException is printed and
                // the map is returned without it.
                map.put("newVersion", new JSONObject(requestResult).getJSONObject("newVersion"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Parses a raw response into "code" and "message", and, only when code is "0", every other
     * top-level field ("data" among them). An empty or unparsable response gives an empty or partial
     * map.
     */
    static Map<String, Object> toMap(String requestResult) {
        // A fresh map for each call, so callers can add to it, as invest does with "tradeNo".
        Map<String, Object> map = new HashMap<>();
        // An empty answer skips parsing and returns an empty map, which callers see as no "code"
        // at all.
        if (!"".equals(requestResult)) {
            try {
                JSONObject resultObject = new JSONObject(requestResult);
                // If "code" or "message" is missing, getString throws, and the map keeps whatever
                // was put before that point.
                map.put("code", resultObject.getString("code"));
                map.put("message", resultObject.getString("message"));
                // Only success answers are expanded; for any other code, callers see just "code"
                // and "message".
                if ("0".equals(map.get("code"))) {
                    java.util.Iterator<String> keys = resultObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // The containsKey test keeps the String code and message already stored
                        // rather than the raw JSON values. Example:
                        // {"code":"0","message":"ok","data":{...},"ticket":""} gives code "0",
                        // message "ok", data as a JSONObject and ticket as "".
                        if (!map.containsKey(key)) {
                            // Values are stored as org.json returns them: JSONObject, JSONArray,
                            // String, Boolean, a Number, or JSONObject.NULL for a JSON null, so
                            // callers cast field by field.
                            map.put(key, resultObject.get(key));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}
