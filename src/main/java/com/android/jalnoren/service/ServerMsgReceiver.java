/*
 * Handles push broadcasts. For action 10001, it decodes the payload bytes as JSON and acts on the
 * "type" string. Type 2001 clears the owner cache and posts an account-change event. Types 2002
 * and 2003 reload contacts on a background thread. Types 2005 and 2006 clear the unread-message
 * cache and query it again through a new presenter. Types 2007 and 2008 post a notification that
 * opens the coupon or the activity page. The fields carry the context and the contact results
 * between onReceive and the background thread.
 */
package com.android.jalnoren.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.MainActivity;
import com.android.jalnoren.NoticeActivityActivity;
import com.android.jalnoren.NoticeCouponActivity;
import com.android.jalnoren.db.DbClient;
import com.android.jalnoren.server.ServerProxy;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.zenbeno.contract.MineFragmentContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.MsgCenterModel;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.ImContactBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMsgReceiver extends BroadcastReceiver {
    /**
     * Looked up again from the current context on every onReceive.
     */
    protected NotificationManager notificationManager;
    /**
     * Used by both the 2007 and 2008 notifications, as the notify id and as the PendingIntent
     * request code, so a later notice replaces one still showing.
     */
    private static final int notifiId = 100;
    private static final int notifiId_system = 101;
     
    
    private Context mContext;
    /**
     * Replaced on each background run by the result of ServerProxy.queryPartner.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private String resultCode;
    private String resultMessage;
    /**
     * Keyed by user id and filled across runs on this receiver instance; a repeated id overwrites
     * the earlier bean.
     */
    private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();
    
 

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Bundle bundle = intent.getExtras();
        System.out.println("ServerMsgReceiver ------------> " + bundle.getInt("action"));
        // Only action 10001 is processed; every other action reaches default and does nothing.
        switch (bundle.getInt("action")) {
        case 10001:
            // 获取透传（payload）数据
            byte[] payload = bundle.getByteArray("payload");
            
            if (payload != null) {
                String data = new String(payload);
                try {
                    JSONObject mObject = new JSONObject(data);
                    // get throws JSONException when "type" is missing, which skips all handling;
                    // toString lets both numeric and string values match the quoted codes.
                    String result = mObject.get("type").toString();
                    System.out.println("ServerMsgReceiver here------------> " + result);
                    // These are separate ifs rather than else-ifs, but since type holds one value,
                    // at most one branch runs.
                    if("2001".equals(result)){
                    	//2001 用户帐号信息变更
                    	OwnerModel.getInstance().clearOwnerDataCache();
                    	//send account change event
                    	EventBus.getDefault().post(new Event.AccountChange());
                    } 
                    if("2002".equals(result) || "2003".equals(result)){
                    	//2002 用户状态变更，2003 用户关系变更
                    	processContactsAndGroups();
                    } 
                    if("2005".equals(result)){
                    	//2005 系统消息提示
                    	int times = AlaApplication.getInstance().getMsgCountNf();
                    	// Adds one to the counter kept in AlaApplication for each 2005 push, e.g.
                    	// 2 becomes 3.
                    	times = times+1;
                    	AlaApplication.getInstance().setMsgCountNf(times);
                    	
                    	// The cache is cleared before a new presenter is created; onCreate(null)
                    	// is called before queryUnreadMsg, the same order as in the 2006 branch.
                    	MsgCenterModel.getInstance().clearUnreadMsgCache();                    	
            			MineFragmentContract.Present mPresent = new MineFragmentContract.Present();
            			mPresent.onCreate(null);
            			mPresent.queryUnreadMsg();
                    }
                    if("2006".equals(result)){
                    	//推送有最新的通知公告  更新数量
                    	
                    	MsgCenterModel.getInstance().clearUnreadMsgCache();
            			MineFragmentContract.Present mPresent = new MineFragmentContract.Present();
            			mPresent.onCreate(null);
            			mPresent.queryUnreadMsg();
                    	
                    }
                    if("2007".equals(result)){
                    	//赠券通知
                    	boolean isReciveNotify = true;
                    	if(isReciveNotify)
                    	{
	                        // getJSONObject and getString throw when msg, title, content or
	                        // createTime is missing, so a push without one of these keys posts no
	                        // notification; the createTime value itself is discarded.
	                        JSONObject detailObject = mObject.getJSONObject("msg");
	                        String title = detailObject.getString("title");
	                        String content = detailObject.getString("content");
	                        detailObject.getString("createTime");
	                        
	                        NotificationCompat.Builder mBuilder =
	                                new NotificationCompat.Builder(mContext)
	                                .setSmallIcon(mContext.getApplicationInfo().icon)
	                                .setWhen(System.currentTimeMillis())
	                                .setAutoCancel(true);
	                        // The ticker shows the title when the notification first arrives.
	                        mBuilder.setTicker(title);
	                        //创建通知内容，可通过PendingIntent绑定到指定页面
	                        Intent intent1 = new Intent(mContext, NoticeCouponActivity.class);
	                        intent1.putExtra("from", 1);
	                        // NEW_TASK is needed because the activity is started from a receiver
	                        // context, not from an activity.
	                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
	                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifiId, intent1, PendingIntent.FLAG_ONE_SHOT);
	                        //添加通知内容
	                        mBuilder.setContentIntent(pendingIntent)
	                                .setContentTitle(title)//设置通知栏标题
	                                .setContentText(content);//设置通知栏显示内容
	                        
	                        //最后弹出通知栏提示
	                        Notification notification = mBuilder.build();
	                        // Because of setAutoCancel(true) above, tapping the notification also
	                        // removes it.
	                        notificationManager.notify(notifiId, notification);
                    	}
                        if(MainActivity.activityInstance!=null){
                        }

                    }
                    if("2008".equals(result)){
                    	//活动通知
                    	boolean isReciveNotify = true;
                    	if(isReciveNotify)
                    	{
	                        JSONObject detailObject = mObject.getJSONObject("msg");
	                        String title = detailObject.getString("title");
	                        String content = detailObject.getString("content");
	                        detailObject.getString("createTime");
	                        
	                        NotificationCompat.Builder mBuilder =
	                                new NotificationCompat.Builder(mContext)
	                                .setSmallIcon(mContext.getApplicationInfo().icon)
	                                .setWhen(System.currentTimeMillis())
	                                .setAutoCancel(true);
	                        mBuilder.setTicker(title);
	                        //创建通知内容，可通过PendingIntent绑定到指定页面
	                        Intent intent1 = new Intent(mContext, NoticeActivityActivity.class);
	                        intent1.putExtra("from", 1);
	                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifiId, intent1, PendingIntent.FLAG_ONE_SHOT);
	                        //添加通知内容
	                        mBuilder.setContentIntent(pendingIntent)
	                                .setContentTitle(title)//设置通知栏标题
	                                .setContentText(content);//设置通知栏显示内容
	                        
	                        //最后弹出通知栏提示
	                        Notification notification = mBuilder.build();
	                        notificationManager.notify(notifiId, notification);
                    	}
                        
                        MainActivity activity  = MainActivity.activityInstance;


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the raw payload is printed even when parsing failed.
                System.out.println("ServerMsgReceiver here------------> " + data);
            }

            break;
        default:
            break;
        }
    }
    
    
    /**
     * 用户关系变更，需重新获取关系信息
     */
    private void processContactsAndGroups() {
        // The network query runs on a new thread; onReceive does not wait for it, so the results
        // reach the fields after onReceive has returned.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                map = ServerProxy.queryPartner(-1);
                // An empty map means no result, and nothing further happens.
                if(!map.isEmpty()){
                    resultCode = map.get("code").toString();
                    System.out.println("ServerMsgReciver processContactsAndGroups()----> " + resultCode);
                    // Code "0" means success; any other code only prints the message field.
                    if ("0".equals(resultCode)) {
                        try {
                            // Each element of the data array becomes one ImContactBean, filled
                            // field by field.
                            JSONArray queueArray = (JSONArray) map.get("data");

                            for (int i = 0; i < queueArray.length(); i++) {
                                JSONObject queueObject = queueArray.getJSONObject(i);
                                ImContactBean user = new ImContactBean();
                                user.setUserId(queueObject.get("uId").toString());
                                user.setUsername(queueObject.get("emId").toString());
                                // The "nn" value fills both nick and nickName.
                                user.setNick(queueObject.get("nn").toString());
                                user.setNickName(queueObject.get("nn").toString());
                                user.setFirstChar(queueObject.get("nfc").toString());
                                user.setAvatar(queueObject.get("thumb").toString());
                                user.setSignature(queueObject.get("sign").toString());
                                user.setFollowersCount(queueObject.get("fc").toString());
                                user.setRelation(queueObject.get("rela").toString());
                                user.setTrueName(queueObject.get("un").toString());              
                                user.setTitle(queueObject.get("title").toString());
                                // sex and invest are read as ints; a missing or non-numeric value
                                // throws JSONException, which ends the loop before the list is
                                // stored.
                                user.setSex(queueObject.getInt("sex"));
                                user.setIsInvest(queueObject.getInt("invest"));
                                                            
                                // Computed from the nick set just above, or from emId when the
                                // nick is empty.
                                setUserHearder(queueObject.get("emId").toString(),user);              
                                mUserList.put(queueObject.get("uId").toString(), user);
                            }
                            //存入内存
                            DbClient.getInstance().setContactList(mUserList);
                            
                            try {
                    			// A failed group refresh is only printed, since the contacts are
                    			// already stored.
                    			EMGroupManager.getInstance().getGroupsFromServer();
                    		} catch (EaseMobException e) {
                    			e.printStackTrace();
                    		}
                           
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultMessage = map.get("message").toString();
                        System.out.println("ServerMsgReciver processContactsAndGroups()----> " + resultMessage);
                    }
                }
            }
        }).start();
    }
    
    /**
     * Sets the contact's index letter: "" for the username item_new_friends; otherwise "#" when
     * the display name starts with a digit or its first pinyin letter is outside a–z; otherwise
     * that uppercase letter. e.g. "张三" gives "Z", "3cat" gives "#". It needs a non-empty nick or
     * username, because charAt(0) is read.
     */
    protected void setUserHearder(String username, ImContactBean user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {//如果有 昵称 就求出第一个字符 的 首字母
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}

		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {//如果第一个字是数字
			user.setHeader("#");
		} else {//拿到第一个字的首字母
			// Only the first character is converted; the first letter of the first token's target
			// is taken and uppercased.
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			// Lower-cased for the range check, so an uppercase header is still tested against a–z;
			// any other first character, such as "_", becomes "#".
			if (header < 'a' || header > 'z') {//如果不在z之内   就是# 即特殊字符
				user.setHeader("#");
			}
		}
	}

}
