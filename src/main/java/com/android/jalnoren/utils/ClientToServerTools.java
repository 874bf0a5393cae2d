/*
 * Builds and sends signed form-encoded POST requests to the app's server and returns each raw
 * response body as a string, or an empty string when the request does not succeed. Most public
 * helpers put their own named parameters into a fresh list and pass it to requestResultFromHttp.
 * That method appends the version and method names and, for most methods, the session id and app
 * key from AlaApplication, then signs the parameters and posts them with Apache HttpClient. The
 * AlaParam-based postRequest and postRequestConn take the same steps but send through a shared
 * OkHttp client or an HttpURLConnection to ServerProxy.baseUrl. Each path appends an MD5.convert32
 * digest of the sorted key/value text to the URL as sign=, and blocks the calling thread until the
 * server answers.
 */
package com.android.jalnoren.utils;

import android.text.TextUtils;
import android.util.Log;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.server.ServerProxy;
import com.zenbeno.util.CloseUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static members; the OkHttp client is the one piece of state shared between calls.
 */
public class ClientToServerTools {
	
	/**
	 * Immutable key/value pair used by the AlaParam overloads. Ordering compares keys only, so the
	 * signer can sort parameters by name; two params with the same key compare as equal, and
	 * because Collections.sort is stable they keep their insertion order and are both signed.
	 */
	public static class AlaParam implements Comparable<AlaParam>{
		
		public final String key;
		public final String value;
		
		public AlaParam(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public int compareTo(AlaParam another) {
			// Uses String's natural, case-sensitive order on keys; a null key on either side
			// throws NullPointerException, and values never affect the order.
			return this.key.compareTo(another.key);
		}
	}
	
	public final static String TAG = "network";
	
	///////////////访问服务器用的okhttp////////////////////////////////////////////////////////
	private static OkHttpClient client = new OkHttpClient();

	/**
	 * An empty mobile leaves the list with no caller parameters, so the request carries only v,
	 * method and any session fields. A null mobile is still added, because "".equals(null) is
	 * false, and is then encoded and signed as an empty value.
	 */
	public static String captchaApi(String serverURL, String urlVersion, String method, String mobile) {
		NameValuePair pair1 = new BasicNameValuePair("mobile", mobile);
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		if (!"".equals(mobile)) {
			pairList.add(pair1);
		}
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * Unlike captchaApi, the mobile pair is always added, even when it is the empty string.
	 */
	public static String addInviterApi(String serverURL, String urlVersion, String method, String mobile) {
		NameValuePair pair1 = new BasicNameValuePair("mobile", mobile);
		List<NameValuePair> pairList = new ArrayList<>();
		
		pairList.add(pair1);
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * An empty list still yields a valid signed request, because requestResultFromHttp always
	 * appends v and method before encoding.
	 */
	public static String easemobRegisterApi(String serverURL, String urlVersion, String method) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}

	/**
	 * The two pairs are sent in the order clientId, os; signing sorts them by name anyway, so the
	 * order only affects the form body.
	 */
	public static String uploadClientIdApi (String serverURL, String urlVersion, String method,
											String clientId, String os) {
		NameValuePair pair1 = new BasicNameValuePair("clientId", clientId);
		NameValuePair pair2 = new BasicNameValuePair("os", os);
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	public static String checkUpdateVerApi(String serverURL, String urlVersion, String method, String osVer, String appVer) {
		NameValuePair pair1 = new BasicNameValuePair("osVersion", osVer);
		NameValuePair pair2 = new BasicNameValuePair("appVersion", appVer);
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * type and amount are converted with toString, so a null for either throws
	 * NullPointerException before any network call. rid is sent as a decimal string under the name
	 * recordid, for example 42 becomes recordid=42.
	 */
	public static String getTradeDetailApi (String serverURL, String urlVersion, String method,
											Integer type, long rid, Integer amount) {
		NameValuePair pair1 = new BasicNameValuePair("type", type.toString());
		NameValuePair pair2 = new BasicNameValuePair("recordid", String.valueOf(rid));
		NameValuePair pair3 = new BasicNameValuePair("amount", amount.toString());
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		pairList.add(pair3);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * Sends the same three parameters as getTradeDetailApi; only the method argument decides which
	 * server call is made.
	 */
	public static String queryInvestProjectSummaryApi(String serverURL, String urlVersion, String method,
													  Integer type, long rid, Integer amount) {
		NameValuePair pair1 = new BasicNameValuePair("type", type.toString());
		NameValuePair pair2 = new BasicNameValuePair("recordid", String.valueOf(rid));
		NameValuePair pair3 = new BasicNameValuePair("amount", amount.toString());
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		pairList.add(pair3);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * Same as queryInvestProjectSummaryApi plus a time field, sent as the decimal text of the
	 * long.
	 */
	public static String queryInvestProjectSecondApi(String serverURL, String urlVersion, String method,
													 Integer type, long rid, Integer amount, long time) {
		NameValuePair pair1 = new BasicNameValuePair("type", type.toString());
		NameValuePair pair2 = new BasicNameValuePair("recordid", String.valueOf(rid));
		NameValuePair pair3 = new BasicNameValuePair("amount", amount.toString());
		NameValuePair pair4 = new BasicNameValuePair("time", String.valueOf(time));
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		pairList.add(pair3);
		pairList.add(pair4);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * Calling toString on a String returns the same text but throws NullPointerException on null,
	 * so both realName and userId must be non-null.
	 */
	public static String authenApi(String serverURL, String urlVersion, String method, String realName, String userId) {
		NameValuePair pair1 = new BasicNameValuePair("name", realName.toString());
		NameValuePair pair2 = new BasicNameValuePair("socialId", userId.toString());
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	public static String queryCardApi(String serverURL, String urlVersion, String method) {
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * configName and configValue are passed through as given; a null value is later encoded and
	 * signed as empty.
	 */
	public static String configApi(String serverURL, String urlVersion, String method, String configName, String configValue) {
		NameValuePair pair1 = new BasicNameValuePair("configName", configName);
		NameValuePair pair2 = new BasicNameValuePair("configValue", configValue);
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * All four money strings must be non-null because of the toString calls. The password pair is
	 * left out only when it is exactly the empty string, so a null password is still added to the
	 * list.
	 */
	public static String investApi(String serverURL, String urlVersion, String method,
								   String money_total, String money_onion, String money_account, String money_card, String password) {
		NameValuePair pair1 = new BasicNameValuePair("money", money_total.toString());
		NameValuePair pair2 = new BasicNameValuePair("onion", money_onion.toString());
		NameValuePair pair3 = new BasicNameValuePair("account", money_account.toString());
		NameValuePair pair4 = new BasicNameValuePair("bankcard", money_card.toString());
		NameValuePair pair5 = new BasicNameValuePair("password", password);
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		pairList.add(pair3);
		pairList.add(pair4);
		if(!"".equals(password)){
			pairList.add(pair5);
		}
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
		
	}
	
	/**
	 * Sends one item pair followed by one userId pair per array element, in array order. An empty
	 * array sends only item; a null itemNum or a null element throws NullPointerException.
	 */
	public static String getUserInfoApi(String serverURL, String urlVersion, String method, Long itemNum, Long[] userId) {
		NameValuePair pair1 = new BasicNameValuePair("item", itemNum.toString());
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		for (int i = 0; i < userId.length; i ++) {
			pairList.add(new BasicNameValuePair("userId", userId[i].toString()));
		}
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
		
	}

	/**
	 * Both itemNum and phone must be non-null because of the toString calls.
	 */
	public static String searchUserApi(String serverURL, String urlVersion, String method, Long itemNum, String phone) {
		NameValuePair pair1 = new BasicNameValuePair("item", itemNum.toString());
		NameValuePair pair2 = new BasicNameValuePair("phone", phone.toString());
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
		
	}
	
	/**
	 * The record id is sent under the short name rid here, unlike the recordid name used by the
	 * trade and invest helpers.
	 */
	public static String queryWithDrawApi(String serverURL, String urlVersion, String method, long rid) {
		NameValuePair pair1 = new BasicNameValuePair("rid", String.valueOf(rid));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * localVersion is sent as decimal text, for example 7 becomes localVersion=7.
	 */
	public static String queryPartnerApi(String serverURL, String urlVersion, String method, long localVersion) {
		NameValuePair pair1 = new BasicNameValuePair("localVersion", String.valueOf(localVersion));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	public static String queryMissionNewApi(String serverURL, String urlVersion, String method) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}

	public static String fulfilQuesMissionApi (String serverURL, String urlVersion, String method) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	public static String fulfilInvestMissionApi (String serverURL, String urlVersion, String method) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	public static String fulfilWithdrawMissionApi (String serverURL, String urlVersion, String method) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}

	/**
	 * The int type is sent as decimal text; no other caller fields are added.
	 */
	public static String awardMissionOnionApi_2_5(String serverURL, String urlVersion, String method, int type) {
		NameValuePair pair1 = new BasicNameValuePair("type", String.valueOf(type));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}

	//////BEGIN 优惠券/////////
	public static String queryCouponApi(String serverURL, String urlVersion, String method) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	public static String checkUsingCouponApi(String serverURL, String urlVersion, String method) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * The same single id field is used by checkCouponInfoApi; only the method argument tells the
	 * two apart.
	 */
	public static String startCouponApi(String serverURL, String urlVersion, String method, long id) {
		NameValuePair pair1 = new BasicNameValuePair("id", String.valueOf(id));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}

	public static String checkCouponInfoApi(String serverURL, String urlVersion, String method, long id) {
		NameValuePair pair1 = new BasicNameValuePair("id", String.valueOf(id));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * The id argument is sent under the name pkgId, not id.
	 */
	public static String queryCouponPackageDetailApi(String serverURL, String urlVersion, String method, long id) {
		NameValuePair pair1 = new BasicNameValuePair("pkgId", String.valueOf(id));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * Sends the package id as pkgId and targetInvest as decimal text.
	 */
	public static String getCouponApi(String serverURL, String urlVersion, String method, long id, int targetInvest) {
		NameValuePair pair1 = new BasicNameValuePair("pkgId", String.valueOf(id));
		NameValuePair pair2 = new BasicNameValuePair("targetInvest", String.valueOf(targetInvest));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * amount is passed as a string, so its format reaches the server unchanged apart from URL
	 * encoding.
	 */
	public static String checkWithdrawCouponApi(String serverURL, String urlVersion, String method, String amount) {
		NameValuePair pair1 = new BasicNameValuePair("amount", amount);
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	///END 优惠券///////
	
	public static String uploadAvatarApi(String serverURL, String urlVersion, String method, String photo) {
		// The photo value is sent in the body but left out of the signature when the method name
		// contains ala.onion.user.avatar, because requestResultFromHttp then puts photo in the
		// ignore set.
		NameValuePair pair1 = new BasicNameValuePair("photo", photo);
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * Sends mobile unconditionally, including an empty value, unlike captchaApi.
	 */
	public static String queryIsRealName(String serverURL, String urlVersion, String method, String mobile) {
		NameValuePair pair1 = new BasicNameValuePair("mobile", mobile);
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * version is sent as decimal text; when method contains ala.onion.shop.query.goods,
	 * requestResultFromHttp sends no session fields.
	 */
	public static String queryGoodsApi(String serverURL, String urlVersion, String method, long version) {
        NameValuePair pair1 = new BasicNameValuePair("version", String.valueOf(version));
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
        String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
        return result;
	}
	
    public static String queryAddressApi(String serverURL, String urlVersion, String method) {
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
        return result;
    }
    
    public static String queryShopListApi(String serverURL, String urlVersion, String method) {
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
        return result;
    }
    
    /**
     * All five fields are always sent; name, mobile and address may be null and are then signed as
     * empty values.
     */
    public static String updateAddressApi(String serverURL, String urlVersion, String method,
            								int id, String name, String mobile, String address, int type) {
    	NameValuePair pair1 = new BasicNameValuePair("id", String.valueOf(id));
    	NameValuePair pair2 = new BasicNameValuePair("name", name);
    	NameValuePair pair3 = new BasicNameValuePair("mobile", mobile);
    	NameValuePair pair4 = new BasicNameValuePair("address", address);
    	NameValuePair pair5 = new BasicNameValuePair("type", String.valueOf(type));
    	
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	pairList.add(pair2);
    	pairList.add(pair3);
    	pairList.add(pair4);
    	pairList.add(pair5);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    /**
     * The password is always sent, even when empty; the numeric ids and number go as decimal text.
     */
    public static String buyApi(String serverURL, String urlVersion, String method, String pwd,
			long gid, long aid, int number, String words) {
    	NameValuePair pair1 = new BasicNameValuePair("gid", String.valueOf(gid));
    	NameValuePair pair2 = new BasicNameValuePair("aid", String.valueOf(aid));
    	NameValuePair pair3 = new BasicNameValuePair("number", String.valueOf(number));
    	NameValuePair pair4 = new BasicNameValuePair("words", words);
    	NameValuePair pair5 = new BasicNameValuePair("password", pwd);
    	
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	pairList.add(pair2);
    	pairList.add(pair3);
    	pairList.add(pair4);
    	pairList.add(pair5);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    /**
     * amount is an int and number a long, both sent as decimal text alongside words and password.
     */
    public static String sendRedBagApi(String serverURL, String urlVersion, String method, String pwd,
							            int amount, long number, String words) {
    	NameValuePair pair1 = new BasicNameValuePair("amount", String.valueOf(amount));
    	NameValuePair pair2 = new BasicNameValuePair("number", String.valueOf(number));
    	NameValuePair pair3 = new BasicNameValuePair("words", words);
    	NameValuePair pair4 = new BasicNameValuePair("password", pwd);
    	
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	pairList.add(pair2);
    	pairList.add(pair3);
    	pairList.add(pair4);
    	
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    public static String checkRedBagApi(String serverURL, String urlVersion, String method, long id) {
    	NameValuePair pair1 = new BasicNameValuePair("id", String.valueOf(id));
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;

    }
    
    public static String recRedBagApi(String serverURL, String urlVersion, String method, long id) {
    	NameValuePair pair1 = new BasicNameValuePair("id", String.valueOf(id));
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    public static String queryPkOptsApi(String serverURL, String urlVersion, String method) {
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    /**
     * number is sent as decimal text; no id is involved, unlike goPKApi.
     */
    public static String sendPKApi(String serverURL, String urlVersion, String method, int number) {
    	
    	NameValuePair pair1 = new BasicNameValuePair("number", String.valueOf(number));
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    	
    }
    
    public static String goPKApi(String serverURL, String urlVersion, String method, long id) {
    	NameValuePair pair1 = new BasicNameValuePair("id", String.valueOf(id));
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    	
    }
    
    public static String queryShareDescApi(String serverURL, String urlVersion, String method) {
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    public static String searchAdsApi(String serverURL, String urlVersion, String method) {
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    public static String queryInvestStatusApi(String serverURL, String urlVersion, String method) {
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    public static String searchFlashAdsApi(String serverURL, String urlVersion, String method) {
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    //最新优惠mark
    public static String queryNoticeCouponApi(String serverURL, String urlVersion, String method, int direction, long markId, int count) {
    	// Sends the same direction, markId and count paging fields as queryNoticeActivityApi and
    	// queryUserMsgApi; only the method argument differs.
    	NameValuePair pair1 = new BasicNameValuePair("direction", String.valueOf(direction));
    	NameValuePair pair2 = new BasicNameValuePair("markId", String.valueOf(markId));
    	NameValuePair pair3 = new BasicNameValuePair("count", String.valueOf(count));
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	pairList.add(pair2);
    	pairList.add(pair3);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    //最新活动mark
    public static String queryNoticeActivityApi(String serverURL, String urlVersion, String method, int direction, long markId, int count) {
    	NameValuePair pair1 = new BasicNameValuePair("direction", String.valueOf(direction));
    	NameValuePair pair2 = new BasicNameValuePair("markId", String.valueOf(markId));
    	NameValuePair pair3 = new BasicNameValuePair("count", String.valueOf(count));
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	pairList.add(pair2);
    	pairList.add(pair3);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    //用户通知信息列表
    public static String queryUserMsgApi(String serverURL, String urlVersion, String method, int direction, long markId, int count) {
    	NameValuePair pair1 = new BasicNameValuePair("direction", String.valueOf(direction));
    	NameValuePair pair2 = new BasicNameValuePair("markId", String.valueOf(markId));
    	NameValuePair pair3 = new BasicNameValuePair("count", String.valueOf(count));
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	pairList.add(pair2);
    	pairList.add(pair3);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    //未读消息数目
    public static String queryUnreadMsgApi(String serverURL, String urlVersion, String method) {
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    //读取消息
    public static String readMsg(String serverURL, String urlVersion, String method, String msgId){
    	// The message id is sent under the name messageId.
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	NameValuePair pair1 = new BasicNameValuePair("messageId", msgId);
    	pairList.add(pair1);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    //登出服务器
    public static String logoutApi(String serverURL, String urlVersion, String method){
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    //查询体验金
    public static String queryExpMoney(String serverURL, String urlVersion, String method){
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    //使用体验金投资
    public static String useExpMoney(String serverURL, String urlVersion, String method, String expid){
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	// The experience money id is passed through as given under the name expid.
    	NameValuePair pair1 = new BasicNameValuePair("expid", expid);
    	pairList.add(pair1);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }
    
    //查询注册的手机号是否已经注册
    public static String queryIsRegister(String serverURL, String urlVersion, String method, String phoneNum){
    	// Sends the number under the name mobile; a method containing
    	// ala.onion.query.mobile.ismember is sent without session fields.
    	NameValuePair pair1 = new BasicNameValuePair("mobile", phoneNum);
    	List<NameValuePair> pairList = new ArrayList<NameValuePair>();
    	pairList.add(pair1);
    	String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
    	return result;
    }

	/**
	 * Modifies the caller's pairList in place by appending v, method and possibly sessionId and
	 * appKey, so each call needs its own list; reusing one would send duplicate keys. Returns the
	 * concatenated response lines on HTTP 200 and an empty string on any other status or on a
	 * failure before reading begins.
	 */
	private static String requestResultFromHttp(String baseUrl, String urlVersion, String method, List<NameValuePair> pairList) {
		// Start time for the duration log written in the finally block.
		long now = System.currentTimeMillis();
		String result = "";
		// Both values are read from the application singleton on every call, so a change to them
		// takes effect on the next request.
		String sessionIdURL = AlaApplication.getInstance().getSessionId();
		String appKeyURL = AlaApplication.getInstance().getAppKey();
		
		NameValuePair pair1 = new BasicNameValuePair("v", urlVersion);
		NameValuePair pair2 = new BasicNameValuePair("method", method);
		// These are appended after the caller's pairs, so they come last in the form body; signing
		// sorts keys, so their position does not affect sign.
		pairList.add(pair1);
		pairList.add(pair2);
		
		//sessionId和appKey
		if(!TextUtils.isEmpty(sessionIdURL) && !TextUtils.isEmpty(appKeyURL)) {
			NameValuePair pair3 = new BasicNameValuePair("sessionId", sessionIdURL);
			NameValuePair pair4 = new BasicNameValuePair("appKey", appKeyURL);
			
			// These are substring checks, so any method whose name contains one of the five
			// strings is sent without session fields. The list matches needSession apart from its
			// captcha entry.
			if(!method.contains("ala.onion.authen.login")
					&& !method.contains("ala.onion.user.add")
					&& !method.contains("ala.onion.shop.query.goods")
					&& !method.contains("ala.onion.query.mobile.ismember")
					&& !method.contains("ala.onion.config.frontpage.links")){
				pairList.add(pair3);
				pairList.add(pair4);
			}
			// Any method containing ala.onion.mobile.captcha, which includes the .new variant, has
			// the session fields taken out again. remove finds them because BasicNameValuePair
			// equality compares both name and value.
			if((method.contains("ala.onion.mobile.captcha") || method.contains("ala.onion.mobile.captcha.new")) && !pairList.isEmpty()) {
				pairList.remove(pair3);
				pairList.remove(pair4);
			}
		}

		// Builds name=encodedValue& for each pair in list order. For example mobile=123, v=1.0,
		// method=x gives "mobile=123&v=1.0&method=x&"; the trailing & is harmless because split in
		// getMap drops trailing empty strings.
		String baseParam = "";
		for (int i = 0; i < pairList.size(); i ++) {
			NameValuePair pair = pairList.get(i);
			try {
				String pairValue = "";
				pairValue = pair.getValue();
				// A null value becomes the empty string so it can be encoded and signed as "".
				if (pairValue == null) {
					pairValue = "";
				}
				// Only the value is URL-encoded with UTF-8, and a space becomes +; names are
				// appended as given.
				baseParam += pair.getName() + "=" + URLEncoder.encode(pairValue, "utf-8") + "&";
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("==================================================request==========================================\n");
		sb.append("baseUrl :").append(baseUrl).append("\n");
		sb.append("param :").append(baseParam).append("\n");

		// photo is kept out of the signature for avatar uploads. The check runs on the encoded
		// parameter text, which still holds the method name because URLEncoder leaves letters and
		// dots unchanged.
		Set<String> keySet = new HashSet<>();
		if(baseParam.contains("ala.onion.user.avatar")){
			keySet.add("photo");
		}
		// Signs the decoded form of what was just encoded: getMap splits baseParam back into a map
		// and sign decodes each value, so the signed text holds the original values, not their
		// encoded forms.
		String sign = sign(getMap(baseParam), keySet);
		
		try {
			// The body is encoded separately from baseParam by UrlEncodedFormEntity, with UTF-8
			// and in list order.
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList, "UTF-8");
			
			String finalUrl = baseUrl + "sign=" + sign;
			sb.append("finalUrl :").append(finalUrl).append("\n");
			
			HttpPost httpPost = new HttpPost(finalUrl);
			httpPost.setEntity(requestHttpEntity);
			
			// 创建请求对象
			HttpClient httpClient = new DefaultHttpClient();
			// 设置连接超时
			httpClient.getParams().setParameter(
					"http.connection.timeout", 15000);
			// 设置读取超时
			httpClient.getParams().setParameter(
					"http.socket.timeout", 15000);
			
			// 取得HTTP response
			HttpResponse response = httpClient.execute(httpPost);
			// Only status 200 counts as success; any other status leaves result as the empty
			// string.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream));
				String line = "";
				// readLine strips line terminators, so a multi-line body comes back joined with no
				// separator. The reader uses the platform default charset because
				// InputStreamReader is built without one.
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				sb.append("====================================================response=========================================================\n");
				
				
				for (Header header: response.getAllHeaders()) {
					sb.append("header : ").append(header.toString()).append("\n");
				}
				
				sb.append("content : ").append(result).append("\n");
				sb.append("======================================================end========================================================\n\n\n");
				
			} else {
				sb.append("responseCode : " + response.getStatusLine().getStatusCode()).append("\n");
				sb.append("======================================================end========================================================\n\n\n");
			}
			
		} catch (ConnectTimeoutException e) {
			// Timeouts and other failures are printed, not rethrown. If reading fails partway, the
			// lines already appended to result are returned.
			System.out.println("与服务器建立连接超时");
		} catch (SocketTimeoutException e) {
			System.out.println("从服务器获取响应数据超时");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path and logs the elapsed milliseconds under the httpclientTime tag.
			Log.d("httpclientTime", method + " 请求时长 " + (System.currentTimeMillis() - now));
		}
		return result;
	}
	
	/**
	 * Parses an a=b&c=d string into a map: each segment is split at =, the first piece becomes the
	 * key and the second the value, and a segment with no = maps its whole text to an empty value.
	 * Example: "v=1.0&method=x&" gives {v=1.0, method=x}. A repeated key keeps its last value,
	 * since HashMap.put replaces the earlier one.
	 */
	private synchronized static Map<String,String> getMap(String str){
		
		Map<String,String> map=new HashMap<String, String>();
		// 1=1&2=2&3=3&4=4&5=5
		String[] datas=str.split("[&]");
		for (String string : datas) {
			// 1=1
			String[] data=string.split("[=]");
			if(data.length>1)
			{
				System.out.println("key="+data[0]);
				map.put(data[0],data[1]);
			}
			else
			{
				map.put(data[0],"");
			}
		}
		
		return map;
	}
	
	private synchronized static String sign(Map<String,String> map, Set<String> ignoreSign) {

		// Copies the keys into a list so they can be sorted; HashMap iteration order alone is not
		// defined.
		List<String> list = new LinkedList<String>(map.keySet());
		// Sorts in String natural order, which is case-sensitive by UTF-16 code unit.
		Collections.sort(list);
		
		StringBuilder sb = new StringBuilder();
		// The digest input is wrapped between the same fixed string at both ends; the server has
		// to build the same text to check sign.
		sb.append("YOUR_SIGN_SECRET");

		// Appends key then decoded value with no separator. For example {v=1.0, method=x} sorts to
		// method, v and gives prefix + "methodxv1.0" + suffix. A key in ignoreSign is skipped
		// entirely, key text included.
		for (String key: list) {
			if (!ignoreSign.contains(key)) {
				try {
					// Decoding undoes the URLEncoder step in requestResultFromHttp, for example
					// a%2Fb becomes a/b and + becomes a space.
					sb.append(key).append(URLDecoder.decode(map.get(key),"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("----------------ignore key is: ---------" + key);
			}
		}
		sb.append("YOUR_SIGN_SECRET");
		
		// The finished text goes to MD5.convert32, and its return value is the signature.
		return MD5.convert32(sb.toString());
	}
	
	/**
	 * Same digest scheme as the map overload, but over AlaParam objects. The caller's list is
	 * copied before sorting, so its order stays unchanged, and repeated keys are all signed in
	 * insertion order instead of collapsing to one.
	 */
	private static String sign(List<AlaParam> alaParams, Set<String> ignoreSign) {
		List<AlaParam> params = new LinkedList<>(alaParams);
		Collections.sort(params);

		StringBuilder sb = new StringBuilder();
		sb.append("YOUR_SIGN_SECRET");

		for (AlaParam ala:
				params) {
			if (!ignoreSign.contains(ala.key)) {
				try {
					// escape lone '%' so that URLDecoder does not fail on it
					String value = ala.value.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					sb.append(ala.key).append(URLDecoder.decode(value,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("----------------ignore key is: ---------" );
			}
		}
		sb.append("YOUR_SIGN_SECRET");

		return MD5.convert32(sb.toString());
	}
	
	
	/**
	 * Public entry to the HttpClient path for callers that build their own list; the list is
	 * modified in place as in requestResultFromHttp.
	 */
	public static String postRequest(String serverURL, String urlVersion, String method, List<NameValuePair> pairList) {
		String result = requestResultFromHttp(serverURL, urlVersion, method, pairList);
		return result;
	}
	
	/**
	 * OkHttp variant. Appends v, method and, when needSession allows, sessionId and appKey to the
	 * caller's list, signs it using createIgnoreKey, and posts the list as a form body to
	 * ServerProxy.baseUrl with sign appended. Returns the body on a 2xx response and an empty
	 * string otherwise; an IOException is swallowed and also yields the empty string.
	 */
	public static String postRequest(String version, String method, List<AlaParam> params){
		long now = System.currentTimeMillis();
		params.add(new AlaParam("v", version));
		params.add(new AlaParam("method", method));

		String session = AlaApplication.getInstance().getSessionId();
		String appkey = AlaApplication.getInstance().getAppKey();
		// Exclusion here is decided only by needSession, so there is no add-then-remove step for
		// captcha methods as in requestResultFromHttp.
		if(!TextUtils.isEmpty(session) && !TextUtils.isEmpty(appkey) && needSession(method)){
			params.add(new AlaParam("sessionId", session));
			params.add(new AlaParam("appKey", appkey));
		}

		String sign = sign(params, createIgnoreKey(method));

		// ServerProxy.baseUrl is read on each call, and sign is appended with no separator, as in
		// requestResultFromHttp.
		String finalUrl = ServerProxy.baseUrl+"sign="+sign;

		// FormBody.Builder.add form-encodes names and values, so the body carries encoded text
		// while the signature was computed from the raw values.
		FormBody.Builder builder = new FormBody.Builder();
		for (AlaParam param:
				params) {
			builder.add(param.key,param.value);
		}

		RequestBody body = builder.build();
		Request request = new Request.Builder()
				.url(finalUrl)
				.post(body)
				.build();

		try {
			// execute runs the call synchronously on the calling thread, using the shared client.
			Response response = client.newCall(request).execute();

			// isSuccessful covers every 2xx code, not just 200; string reads the whole body into
			// memory.
			if (response.isSuccessful()) {
				Log.d("okhttpTime", method+" 请求时长 "+(System.currentTimeMillis()-now));
				return response.body().string();
			}
		} catch (IOException e) {
		}
		// Reached after a non-2xx response or a caught IOException; the elapsed time is logged
		// under the same tag as the success path.
		Log.d("okhttpTime", method + " 请求时长 " + (System.currentTimeMillis() - now));
		return "";
	}

	/**
	 * Same parameter and signing steps as the OkHttp postRequest, then hands the signed URL and
	 * list to the private HttpURLConnection overload. The elapsed time is logged under urlConnTime
	 * whether or not the request succeeded.
	 */
	public static String postRequestConn(String version, String method, List<AlaParam> userList){
		long now = System.currentTimeMillis();
		userList.add(new AlaParam("v", version));
		userList.add(new AlaParam("method", method));

		String session = AlaApplication.getInstance().getSessionId();
		String appkey = AlaApplication.getInstance().getAppKey();
		if(!TextUtils.isEmpty(session) && !TextUtils.isEmpty(appkey) && needSession(method)){
			userList.add(new AlaParam("sessionId", session));
			userList.add(new AlaParam("appKey", appkey));
		}

		String sign = sign(userList, createIgnoreKey(method));

		String finalUrl = ServerProxy.baseUrl+"sign="+sign;
		String res = postRequestConn(finalUrl, userList);
		Log.d("urlConnTime", method + " 请求时长 " + (System.currentTimeMillis() - now));
		return res;
	}
	

	
	/**
	 * Sends the parameters as a raw key=value body and returns the response on status 200, or an
	 * empty string otherwise. An IOException is printed and also yields the empty string.
	 */
	private static String postRequestConn(final String urlStr, final List<AlaParam> userList) {
		HttpURLConnection conn  = null;
		OutputStream os = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;

		
		try {
			URL url=new URL(urlStr);
			//使用urlConnection
			conn=(HttpURLConnection) url.openConnection();
			// setDoOutput(true) makes HttpURLConnection send the request as a POST with a body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			//设置链接属性，connection表示是否持有连接
			conn.setRequestProperty("Connection", "keep-alive");
			
			StringBuilder sb = new StringBuilder();
			// Joins pairs with & between them and none after the last, for example [a=1, b=2]
			// gives "a=1&b=2". Keys and values are written as given, with no URL encoding.
			for (int i = 0; i < userList.size(); i++) {
				AlaParam ala = userList.get(i);
				sb.append(ala.key).append("=").append(ala.value);
				if(i != userList.size() - 1){
					sb.append("&");
				}
			}
			// getBytes with no argument uses the platform default charset.
			byte[] bypes=sb.toString().getBytes();
			//设置输出流，便于与服务器通信，获得输出流
			os= conn.getOutputStream();
			//输出的内容要加‘&’分隔
			os.write(bypes);
			
			// Asking for the response code sends the written body and waits for the status line.
			int responseCode=conn.getResponseCode();
			if(responseCode==200){
				String result=null;
				is=conn.getInputStream();
				//建立字节数组输出流，便于把结果写入流
				baos=new ByteArrayOutputStream();
				//把流写入到这个字节数组
				int len=-1;
				// Copies the body in 1024-byte chunks until read returns -1; the bytes are then
				// turned into a String with the platform default charset.
				byte[] buf=new byte[1024];
				while((len=is.read(buf))!=-1){
					baos.write(buf, 0, len);
				}
				result=new String(baos.toByteArray());
				return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// CloseUtil closes the input, output and buffer streams on every path, including after
			// an early return.
			CloseUtil.close(is);
			CloseUtil.close(os);
			CloseUtil.close(baos);
		}
		return "";
	}

	/**
	 * Returns false when the method name contains any of six substrings, including
	 * ala.onion.mobile.captcha.new. A method containing only ala.onion.mobile.captcha without .new
	 * still gets session fields on the AlaParam paths.
	 */
	private static boolean needSession(String method){
		return !(method.contains("ala.onion.authen.login")
				|| method.contains("ala.onion.user.add")
				|| method.contains("ala.onion.shop.query.goods")
				|| method.contains("ala.onion.query.mobile.ismember")
				|| method.contains("ala.onion.config.frontpage.links")
				|| method.contains("ala.onion.mobile.captcha.new"));
	}

	/**
	 * Returns a new set holding photo for methods containing ala.onion.user.avatar and an empty
	 * set otherwise; requestResultFromHttp applies the same rule inline to the encoded parameters.
	 */
	private static Set<String> createIgnoreKey(String method){
		Set<String> keySet = new HashSet<>();
		if(method.contains("ala.onion.user.avatar")){
			keySet.add("photo");
		}
		return keySet;
	}
}
