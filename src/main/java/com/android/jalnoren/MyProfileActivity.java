/*
 * Shows and edits the user's profile: follower and onion level progress, avatar, nickname,
 * real-name status, bound card and inviter. Each onResume loads cached values from OwnerDao,
 * fetches user info when a core field is empty or card data when a bound or investing user lacks
 * it, then renders; server callbacks re-render when replies arrive. Each network call runs on a
 * new Thread and returns to the UI thread through runOnUiThread, where code "0" means success.
 * Avatar changes go camera or gallery, then crop, then Base64 upload, routed by request codes 1 to
 * 3.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.activity.BigAvatarActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.login.AuthenActivity;
import com.android.jalnoren.login.AuthenedActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the avatar image and every profile row route taps into the
 * single onClick switch on view id.
 */
@SuppressWarnings("deprecation")
public class MyProfileActivity extends BaseActivity implements OnClickListener{
    private ImageView iv_arrow_card;
    private RelativeLayout layout_truename, layout_card, layout_nickname, layout_head, layout_inviter;
    private TextView tv_level_name, tv_nick_name, tv_true_name, tv_phone_num, tv_card_info;
    private LinearLayout layout_level;
    
    private ImageView imag_head, iv_level_people, iv_level_onion;
    private ProgressBar bar_people, bar_onion;
    private TextView tv_current_people_num, tv_current_level_people_max;
    private TextView tv_current_onion_num, tv_current_level_onion_max;
    private String titleName = "";
    /**
     * Inputs to showLevelData, filled from OwnerDao in initData or from the server reply in
     * getUserInfoFromServer.
     */
    private int current_people_num;
    private long acm_onion_num, acm_level_onion_max;
    /**
     * url_avatar stays null until initData runs, so the initAvatar call in onCreate falls back to
     * the default image.
     */
    private String url_avatar, nickName="";
    private String phoneNum="";
    /**
     * Empty until checkBankInfo reads OwnerDao or getCardFromServer parses the first card;
     * showCardInfo builds cardInfo from bankName and cardNum.
     */
    private String bankName="", bankId="", cardNum="", cardInfo="";
    private String resultCode,  resultMessage;
    private String userInfoCode,userInfoMessage;
    /**
     * Reply of the latest upload, nickname, inviter, card-change or big-avatar request; each
     * worker thread assigns it and the runOnUiThread callback that follows reads it, so it is the
     * hand-off between the two threads.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Same hand-off role as map, used by getUserInfoFromServer and getCardFromServer.
     */
    private Map<String, Object> userInfoMap = new HashMap<String, Object>(); 
    private SelectPicPopupWindow selectPicWindow;
    /**
     * Progress dialog replaced by each action that needs one; callbacks dismiss whatever instance
     * the field holds when they run.
     */
    private OnionProgressDialog pd;
    private OwnerDao ownerDao;
    private String file_path;
    /**
     * Registration state from AlaApplication, refreshed in every initData; compared with
     * STATE_REGISTER, STATE_BOUND and STATE_INVEST to pick row texts and click targets.
     */
    String userStatus;
    /**
     * File name in the external storage root that TakePhoto tells the camera to write and that
     * request code 2 reads back through file_path.
     */
    private static String photo_name="jalnoren_profile_head_photo.jpg";
    private static String icon_name="jalnoren_profile_head_icon.jpg";
    private int current_level_people_max;
    /**
     * Ascending follower thresholds; showLevelData takes the first entry the count has not reached
     * as the current level target.
     */
    private int[]people_num={2, 5,10,20, 50, 100,500,1000};
    /**
     * Ascending onion-total thresholds, used the same way as people_num; long because the totals
     * are parsed as long.
     */
    private long[] onion_num={1000, 5000, 10000, 50000, 100000, 500000, 1000000, 5000000};
    /**
     * Badge images indexed by the level index showLevelData derives from people_num.
     */
    private int[] iv_people={R.drawable.level_person_01, R.drawable.level_person_02,R.drawable.level_person_03,
            R.drawable.level_person_04,R.drawable.level_person_05,R.drawable.level_person_06,
            R.drawable.level_person_07,R.drawable.level_person_08,R.drawable.level_person_09};
    /**
     * Badge images indexed by the level index showLevelData derives from onion_num.
     */
    private int[] iv_onion={R.drawable.level_onion_01, R.drawable.level_onion_02,R.drawable.level_onion_03,R.drawable.level_onion_04,
            R.drawable.level_onion_05,R.drawable.level_onion_06,R.drawable.level_onion_07,R.drawable.level_onion_08, R.drawable.level_onion_09};
    
    
    /**
     * Binds views and listeners only; data loading happens in onResume, which follows onCreate and
     * also runs on every return to the screen. file_path holds the external storage root used to
     * find the camera output.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        ownerDao=OwnerDao.getInstance();
        System.out.println("MyprofileActivity username: "+ownerDao.getUserName());
        imag_head=(ImageView)findViewById(R.id.id_myprofile_head_img);
        imag_head.setOnClickListener(this);
        // No URL is loaded yet at this point, so this shows the default avatar until onResume
        // reloads it.
        initAvatar();
        layout_level=(LinearLayout)findViewById(R.id.layout_level);
        tv_level_name=(TextView)findViewById(R.id.tv_level_name);
        iv_level_people=(ImageView)findViewById(R.id.iv_level_person);
        iv_level_onion=(ImageView)findViewById(R.id.iv_level_onion);
        bar_people=(ProgressBar)findViewById(R.id.bar_people);
        bar_onion=(ProgressBar)findViewById(R.id.bar_onion);
        tv_current_people_num=(TextView)findViewById(R.id.tv_current_friend_num);
        tv_current_level_people_max=(TextView)findViewById(R.id.tv_current_level_max);
        tv_current_onion_num=(TextView)findViewById(R.id.tv_current_onion_num);
        tv_current_level_onion_max=(TextView)findViewById(R.id.tv_current_onion_level_max);
        tv_nick_name=(TextView)findViewById(R.id.tv_nick_name);
        tv_true_name=(TextView)findViewById(R.id.tv_true_name);
        tv_phone_num=(TextView)findViewById(R.id. tv_phone_num);
        tv_card_info=(TextView)findViewById(R.id.tv_card_info);
        layout_level.setOnClickListener(this);
        layout_nickname=(RelativeLayout)findViewById(R.id.id_myprofile_layout_nickname);
        layout_nickname.setOnClickListener(this);
        layout_truename=(RelativeLayout) findViewById(R.id.id_myprofile_layout_name);
        layout_truename.setOnClickListener(this);
        layout_card=(RelativeLayout)findViewById(R.id.id_myprofile_layout_card);
        layout_card.setOnClickListener(this);
        iv_arrow_card = (ImageView) findViewById(R.id.id_myprofile_card_arrow);
        layout_inviter = (RelativeLayout)findViewById(R.id.id_myprofile_inviter);
        layout_inviter.setOnClickListener(this);
        layout_head=(RelativeLayout)findViewById(R.id.id_myprofile_layout_head);
        layout_head.setOnClickListener(this);
        
        
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        
        // Everything here comes from the local cache; the server is asked only by the branch
        // below.
        titleName = ownerDao.getTitle();
        current_people_num = ownerDao.getFollowersCount();
        // The cached value is a string that may hold a decimal; parsing as double and casting
        // drops the fraction, so "1234.7" becomes 1234.
        acm_onion_num = (long)Double.parseDouble(ownerDao.getAcmOnion());
        url_avatar= ownerDao.getAvadarThumb();
        nickName= ownerDao.getNickName();
        phoneNum=ownerDao.getUserName();
        userStatus = AlaApplication.getInstance().getUserStatus();

        // Any empty core field triggers a full server refresh whose callback then runs
        // checkBankInfo; otherwise the card check runs directly. In both cases initUI in onResume
        // first draws whatever is cached.
        if("".equals(titleName) || "".equals(url_avatar) || "".equals(nickName) || "".equals(phoneNum)){
            getUserInfoFromServer();
        }else{
            checkBankInfo();
        }
        
    }
    
    /**
     * 初始化控件
     */
    private void initUI() {
        // Draws only from fields, so getUserInfoFromServer calls it again after replacing them
        // with server values.
        showLevelData();
        initAvatar();
        tv_nick_name.setText(nickName);
        showAuthonStatus();
        showCardInfo();
        tv_phone_num.setText(phoneNum);
    }
    
    /**
     * Only bound or investing users have a card; for them a missing cached bank name or card
     * number triggers getCardFromServer, which draws the card once loaded.
     */
    private void checkBankInfo() {
        if(AlaApplication.STATE_BOUND.equals(userStatus) || AlaApplication.STATE_INVEST.equals(userStatus)){
            bankName = ownerDao.getBankName();
            cardNum = ownerDao.getCardNum();
            if("".equals(bankName) || "".equals(cardNum)){
                getCardFromServer();
            }            
        }
    }
    
    /**
     * Builds the label as bank name plus the last four card digits, e.g. bankName "B" and cardNum
     * "6222001234" give "B (尾号1234)"; an empty card number leaves the tail empty. Other statuses
     * leave the row text untouched.
     */
    private void showCardInfo() {
        if(AlaApplication.STATE_BOUND.equals(userStatus) || AlaApplication.STATE_INVEST.equals(userStatus)){
            String tailNum = "";
            if(!"".equals(cardNum)){
                int length = cardNum.length();
                tailNum = cardNum.substring(length - 4);
            }
            cardInfo = bankName + " (尾号" + tailNum + ")";
            tv_card_info.setText(cardInfo);
        }
    }
    
    
    @Override
    protected void onResume() {
        // Reloads and redraws on every resume, so values changed while another screen was on top
        // are picked up from OwnerDao and AlaApplication.
        initData();
        initUI();
        super.onResume();
    }
    
    /**
     * 显示是否是实名认证的状态
     */
    private void showAuthonStatus() {
        // Only STATE_REGISTER counts as not verified; every other status, null included, shows the
        // verified text.
        if(AlaApplication.STATE_REGISTER.equals(userStatus)){
            tv_true_name.setText(getResources().getString(R.string.myprofile_not_authon));
        }else{
            tv_true_name.setText(getResources().getString(R.string.myprofile_authoned));
        }
    }
    
    /**
     * 显示等级数据
     */
    private void showLevelData() {
        tv_level_name.setText(titleName);
       
       //确定当前人和洋葱皮数量所处的级别，以及升级所需总人数和总洋葱皮
       int i=0;
       // Advances i past every threshold the count has reached, so i ends on the first unmet one.
       // With 7 followers: 7>=2, 7>=5, 7<10, giving i=2 and a target of 10.
       while(i<people_num.length){
           if(current_people_num>=people_num[i]){
               i++;
           }else{
               break;
           }
       }
       // A count at or above the last threshold leaves i equal to the array length; clamping keeps
       // it on the top level, so 1500 followers give i=7 and a target of 1000.
       if(i>=people_num.length){
           i=people_num.length-1;
       }
       
       //current_level_people_max是当前级别达到包括这级别的最大人数
       current_level_people_max=people_num[i];
      
       //显示当前人数和等级人数，更新进度条
       tv_current_people_num.setText(String.valueOf(current_people_num));
       tv_current_level_people_max.setText(String.valueOf(current_level_people_max));
       iv_level_people.setImageResource(iv_people[i]);
       // Percent of the current target, e.g. 7/10 gives 70; counts above the top target give
       // values over 100, which ProgressBar clamps to its max. Float division keeps small ratios
       // from truncating to 0.
       bar_people.setProgress((int) ((float) current_people_num /(float) current_level_people_max * 100));
       
       
       int j=0;
       // Same scan over onion totals: 12000 passes 1000, 5000 and 10000 and stops at 50000, so
       // j=3.
       while(j<onion_num.length){
           if(acm_onion_num>=onion_num[j]){
               j++;
           }else{
               break;
           }
       }
       // Totals at or above the top threshold stay on the last level, as for followers.
       if(j>=onion_num.length){
           j=onion_num.length-1;
       }
       
       //洋葱皮所达到的最大级别
       acm_level_onion_max=onion_num[j];
      
       //显示当前洋葱皮数和等级洋葱皮数，更新进度条
       tv_current_onion_num.setText(String.valueOf(acm_onion_num));
       tv_current_level_onion_max.setText(String.valueOf(acm_level_onion_max));
       iv_level_onion.setImageResource(iv_onion[j]);
       // With 12000 of 50000 this sets 24.
       bar_onion.setProgress((int) ((float) acm_onion_num /(float) acm_level_onion_max * 100));

    }

    /*
     * 获取用户信息
     * 参数mask，表示想要获取的信息
     * userid是一个列表，长度>=1
     * */
    public void getUserInfoFromServer() {
        // No request is made without a usable id, and in that early return checkBankInfo is not
        // reached either.
        String idStr = AlaApplication.getInstance().getUserId_2();
        if(idStr==null || "".equals(idStr) || "0".equals(idStr))
            return;
        
        // ServerProxy.getUserInfo takes an array of ids; only the current user's id is sent.
        final Long[] userId = {Long.parseLong(idStr)};
        new Thread(new Runnable(){
            public void run(){
                // The first argument is the mask of requested fields; this callback reads title,
                // leagueCount, acmOnion, thumbAvatar, nickname and mobile from the reply.
                userInfoMap = ServerProxy.getUserInfo(68719476735L, userId);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // An empty reply map is reported as a timeout.
                        if(userInfoMap.isEmpty()){
                            Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                        }else{
                            userInfoCode = userInfoMap.get("code").toString();
                            if("0".equals(userInfoCode)){
                                try {
                                    // Takes the first entry of the data array, matching the single
                                    // id sent.
                                    JSONObject mData = ((JSONArray) userInfoMap.get("data")).getJSONObject(0); 
                                    titleName = mData.getString("title");
                                    current_people_num = mData.getInt("leagueCount");
                                    acm_onion_num = mData.getLong("acmOnion");
                                    url_avatar = mData.getString("thumbAvatar");
                                    nickName = mData.getString("nickname");
                                    phoneNum = mData.getString("mobile");
                                    // Redraws from the new fields, then writes them to OwnerDao so
                                    // the next initData finds them filled and skips this request.
                                    initUI();
                                    ownerDao.setTitle(titleName);
                                    ownerDao.setFollowersCount(current_people_num);
                                    ownerDao.setAcmOnion(String.valueOf(acm_onion_num));
                                    ownerDao.setAvadarThumb(url_avatar);
                                    ownerDao.setNickName(nickName);
                                    ownerDao.setUserName(phoneNum);
                                    
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // An invalid session leads to relogin; other codes show the server
                                // message.
                                if(AlaApplication.ERROR_INVALID_SESSION.equals(userInfoCode)){
                                    showRelogin();
                                }else{
                                    userInfoMessage = userInfoMap.get("message").toString();
                                    Toast.makeText(getApplicationContext(), userInfoMessage, Toast.LENGTH_SHORT).show(); 
                                }
                            }
                        }
                        // Runs after every outcome, so the card check still happens when the
                        // user-info refresh fails.
                        checkBankInfo();
                    }
                });                
            }
        }).start();
    }
    
    /**
     * 获取银行卡信息
     */
    private void getCardFromServer() {
        pd = OnionProgressDialog.createDialog(this);
        pd.setMessage(getString(R.string.bound_card_loading));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable(){
            public void run(){
                userInfoMap = ServerProxy.queryCard();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed first so every outcome closes it; an empty reply or
                        // a non-zero code shows the user nothing, the message is only printed.
                        pd.dismiss();
                        if(!userInfoMap.isEmpty()){
                            userInfoCode = userInfoMap.get("code").toString();
                            if("0".equals(userInfoCode)){
                                try {
                                    JSONArray jsonArray = (JSONArray) userInfoMap.get("cards");
                                    // Only the first card is used; an empty list leaves the bank
                                    // fields and the row unchanged.
                                    if(jsonArray.length() > 0){
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        bankName = jsonObject.getString("bankName");
                                        bankId = jsonObject.getString("bankId");
                                        cardNum = jsonObject.getString("creditCardId");
                                        showCardInfo();
                                        ownerDao.setBankName(bankName);
                                        ownerDao.setBankId(bankId);
                                        ownerDao.setCardNum(cardNum);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }catch (SQLiteDiskIOException e) {
                                    e.printStackTrace();
                                } catch (SQLiteReadOnlyDatabaseException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                userInfoMessage = userInfoMap.get("message").toString();
                                System.out.println("Loadwork getCardFromServer()----> "+ userInfoMessage);
                            }
                        }
                    }
                });                
            }
        }).start();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The if covers only the switch; the super call below runs for every result, cancelled or
        // not.
        if (resultCode != RESULT_CANCELED)
            switch (requestCode) {
            // Gallery result: the picked image URI goes to the crop step.
            case 1:      //相册
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            // The camera result is read from the file TakePhoto named in EXTRA_OUTPUT rather than
            // from data.
            case 2:       //相机
                System.out.println("MyProfileActivity case 2 outside...");
                File tempFile = new File(file_path+"/"+ photo_name);
                startPhotoZoom(Uri.fromFile(tempFile));
                break;
            // Crop result: return-data set in startPhotoZoom makes the cropped bitmap arrive as
            // the "data" extra.
            case 3:
                System.out.println("MyProfileActivity case 3 outside...");
                if (data != null) {
                    System.out.println("MyProfileActivity case 3 inside...");
                    setPicToView(data);
                }
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
    }
    
    /*裁剪头像的方法*/
    public void startPhotoZoom(Uri uri) {
        // Models whose name contains "ONE", or with no model string, get a 2:1 crop box; all
        // others get 1:1. Output is scaled to 150 by 150.
        String phoneStyle = Build.MODEL;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");   
        if (phoneStyle == null || "".equals(phoneStyle)) {
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
        } else if (phoneStyle.contains("ONE")) {
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
   
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // Returns the bitmap inline in the result intent, which request code 3 passes to
        // setPicToView.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
    
    /**
     * 保存裁剪之后的图片数据
     * @param picData
     */
    private void setPicToView(Intent picData) {
        // Missing extras or a missing "data" bitmap end quietly with no upload.
        Bundle extras = picData.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                return;
            }
            Drawable drawable = new BitmapDrawable(photo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 60 has no effect.
            photo.compress(Bitmap.CompressFormat.PNG, 60, stream);
           byte[] b = stream.toByteArray();
           // 将图片流以字符串形式存储下来
           String paramStr = "png@"+Base64.encodeToString(b, 0);
           System.out.println("photo -->"+paramStr);
           uploadAvatar(paramStr);
           // The cropped image is shown at once, before the upload finishes; on success the
           // handler reloads it from the returned URL.
           imag_head.setImageDrawable(drawable);
        }
    }
    
    private void PickPhoto() {
        // Opens the image gallery; the pick returns with request code 1.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }   
    
    private void TakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        // The camera writes to photo_name in the external storage root, the same file request code
        // 2 reads back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment .getExternalStorageDirectory(), photo_name)));
        startActivityForResult(intent, 2);
    }
    
    private void uploadAvatar(final String paramStr) {
        pd = OnionProgressDialog.createDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.check_ischangable_ing));
        pd.show();
        new Thread(new Runnable(){
            public void run() {
                // Sends the prefixed Base64 string built by setPicToView or by handler message 1.
                map = ServerProxy.uploadAvatar(paramStr);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if (map.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                        } else {
                            resultCode = map.get("code").toString();
                            if ("0".equals(resultCode)) {
                                Toast.makeText(getApplicationContext(), "上传头像成功！", Toast.LENGTH_SHORT).show();
                                // On success the reply's data is the new avatar URL; it is cached
                                // and message 2 makes the handler redisplay it and fetch the large
                                // avatar.
                                url_avatar = map.get("data").toString();
                                ownerDao.setAvadarThumb(url_avatar);
                                mhandler.sendMessage(mhandler.obtainMessage(2));
                            }else {
                                if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
                                    showRelogin();
                                }else{
                                  resultMessage = map.get("message").toString();
                                  Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        }).start();
        
    }
    
   
    private void queryUserInfo() {
        final Long[] userId = {Long.parseLong(AlaApplication.getInstance().getUserId_2())};
        new Thread(new Runnable(){
            public void run() {
                // Uses a different mask and reads only bigAvatar from the reply, storing it in
                // OwnerDao.
                map = ServerProxy.getUserInfo(8L,userId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty reply shows a timeout toast; a non-zero code shows the server
                        // message, with no session check in this callback.
                        if (!map.isEmpty()) {
                            resultCode = map.get("code").toString();
                            if ("0".equals(resultCode)) {
                                try {
                                    JSONObject mData = ((JSONArray) map.get("data")).getJSONObject(0); 
                                    String bigavadar = mData.getString("bigAvatar");
                                    ownerDao.setAvadarBig(bigavadar);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                resultMessage = map.get("message").toString();
                                Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "服务器响应超时了",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
        
    }

    /*头像加载*/
    private void initAvatar(){
        // Null or empty URL falls back to the bundled default avatar; Picasso loads the URL
        // asynchronously into the image view.
        if (url_avatar == null || "".equals(url_avatar)) {
            Picasso.with(this).load(R.drawable.default_avatar_man).into(imag_head);
        } else {
            Picasso.with(this).load(url_avatar).into(imag_head);
        }
    }
    
    
    /**
     * 保存头像到sdcard
     * @param bm
     * @param imgName
     * @param path
     */
    private void StoreIcon(Bitmap bm, String imgName,String path) {
        // mkdir creates only the last directory level, so the parent of path has to exist already.
        File file = new File(path); // 指定要存放的目录
        if (!file.exists())
            file.mkdir();
        File iconFile = new File(file, imgName);
        try {
            // createNewFile does nothing for an existing file and FileOutputStream truncates it,
            // so an older icon of the same name is overwritten.
            iconFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(iconFile);
            // PNG ignores the quality value; any exception is only printed.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();    
            fos.close();
        } catch (Exception e) {
             e.printStackTrace();
        }
    }
    
   /**
    * Created on the main thread along with the activity, so messages are handled on the UI thread:
    * what 0 redraws the nickname, 1 uploads a bundled avatar image, 2 redisplays an uploaded
    * avatar.
    */
   Handler mhandler=new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Reads the name back from OwnerDao, where setNickNameProgress saved it before
                // sending message 0.
                nickName= ownerDao.getNickName();
                tv_nick_name.setText(nickName);
                break;
            case 1:
                //通知APP更新头像.   
                int imageId=msg.getData().getInt("imageId");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageId);
                Drawable drawable = new BitmapDrawable(bitmap);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                byte[] b = stream.toByteArray();
               // 将图片流以字符串形式存储下来
               String paramStr = "png@"+Base64.encodeToString(b, 0);
               System.out.println("photo -->"+paramStr);
               uploadAvatar(paramStr);
                imag_head.setImageResource(imageId);
                break;
            case 2:
                // url_avatar was set from the upload reply before message 2 was sent;
                // queryUserInfo then fetches the matching large avatar.
                if (url_avatar != null && !"".equals(url_avatar)) {
                    Picasso.with(MyProfileActivity.this).load(url_avatar)
                            .into(imag_head);
                }
                queryUserInfo();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_myprofile_head_img:
            // The avatar image opens the full-size viewer with "from" 0, while the avatar row
            // opens the picture chooser below.
            startActivity(new Intent(this,BigAvatarActivity.class).putExtra("from", 0));
            break;
        case R.id.layout_level:
            startActivity(new Intent(this,LevelInfoActivity.class));
            break;
        case R.id.id_myprofile_layout_nickname:
            // pd is built before the nickname dialog so its back callback can show it; empty input
            // is rejected without a request.
            pd = OnionProgressDialog.createDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.set_nickname_ing));
            SetNickNameDialog mDialog = new SetNickNameDialog(this, 
                    R.layout.dialog_set_nickname, "输入昵称", new SetNickNameDialog.OnCustomDialogListener() {                
                @Override
                public void back(String nickName) {
                    if ("".equals(nickName)) {
                        Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        pd.show();
                        setNickNameProgress(nickName);
                    }
                }
            });
            mDialog.show();
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay(); 
            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); 
            // Widens the dialog after show() to 90% of display width, e.g. 972 px on a 1080 px
            // display.
            p.width = (int) (d.getWidth() * 0.9);
            mDialog.getWindow().setAttributes(p); 
            break;
            
        case R.id.id_myprofile_layout_head:
            // The popup receives mhandler along with a listener that dismisses it and starts the
            // camera or the gallery.
            selectPicWindow = new SelectPicPopupWindow(this, mhandler,
                    new OnClickListener() {                
                @Override
                public void onClick(View v) {
                    selectPicWindow.dismiss();
                    switch (v.getId()) {
                    case R.id.btn_take_photo:
                        TakePhoto();
                        break;
                    case R.id.btn_pick_photo:
                        PickPhoto();
                        break;
                    default:
                        break;
                    }
                }
            });
            selectPicWindow.showAtLocation((View) findViewById(R.id.id_myprofile), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
            
        case R.id.id_myprofile_layout_name:
            // Unverified users go to AuthenActivity tagged with isFrom "profile"; others see
            // AuthenedActivity.
            if(AlaApplication.STATE_REGISTER.equals(userStatus)){
                startActivity(new Intent(this,AuthenActivity.class).putExtra("isFrom", "profile"));
            }else{
                startActivity(new Intent(this,AuthenedActivity.class));
            }
            
            break;
        case R.id.id_myprofile_layout_card:
            // Users with a card ask the server whether the card may be changed; users without one
            // go straight to binding.
            if(AlaApplication.STATE_BOUND.equals(userStatus) || AlaApplication.STATE_INVEST.equals(userStatus)){
                pd = OnionProgressDialog.createDialog(this);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage(getString(R.string.check_ischangable_ing));
                // pd is built but not shown here; checkIsCardChangable shows it.
                checkIsCardChangable();
            }else{
                startActivity(new Intent(this,BoundCardActivity.class));
            }
            break;
            
        case R.id.id_myprofile_inviter:
            // Reuses the nickname dialog class with the inviter layout, and the progress dialog
            // reuses the nickname-setting message string.
            pd = OnionProgressDialog.createDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getString(R.string.set_nickname_ing));
            SetNickNameDialog mInviteDialog = new SetNickNameDialog(this, 
                    R.layout.dialog_set_inviter, "输入邀请人手机号", new SetNickNameDialog.OnCustomDialogListener() {                
                @Override
                public void back(String phoneNum) {
                    if ("".equals(phoneNum)) {
                        Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        pd.show();
                        setInviter(phoneNum);
                    }
                }
            });
            mInviteDialog.show();
            WindowManager mWindowManager = getWindowManager();
            Display mDisplay = mWindowManager.getDefaultDisplay(); 
            WindowManager.LayoutParams mLp = mInviteDialog.getWindow().getAttributes(); 
            mLp.width = (int) (mDisplay.getWidth() * 0.9);
            mInviteDialog.getWindow().setAttributes(mLp); 
            break;
        default:
            break;
        }
    }
    
    private void setNickNameProgress(final String mNickname) {
        new Thread(new Runnable(){
            public void run(){
                // Sends the "nickname" config key with the new value; the caller already showed
                // pd, which the callback dismisses.
                map = ServerProxy.config("nickname", mNickname);
                runOnUiThread(new Runnable(){
                    public void run(){
                        pd.dismiss();
                        if (map.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                        } else {
                            resultCode = map.get("code").toString();
                            if ("0".equals(resultCode)) {
                                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                                // The name is saved before message 0 is sent because the handler
                                // reads it from OwnerDao, not from the message.
                                ownerDao.setNickName(mNickname);
                                mhandler.sendMessage(mhandler.obtainMessage(0));
                            } else {
                                if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
                                    showRelogin();
                                }else{
                                    resultMessage = map.get("message").toString();
                                    Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }  
    
    private void checkIsCardChangable() {
        // Depends on onClick having built pd just before this call.
        pd.show();
        final Long[] userId = {Long.parseLong(AlaApplication.getInstance().getUserId_2())};
        new Thread(new Runnable(){
            public void run() {
                // Requests with another mask; a "ccc" value of 1 opens BoundCardActivity, any
                // other value shows the cannot-change toast.
                map = ServerProxy.getUserInfo(268435456L, userId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if (map.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                        } else {
                            resultCode = map.get("code").toString();
                            if ("0".equals(resultCode)) {
                                try{
                                    JSONObject mData = ((JSONArray) map.get("data")).getJSONObject(0);
                                    int cardChange = mData.getInt("ccc");
                                    if(cardChange == 1){
                                        startActivity(new Intent(MyProfileActivity.this,BoundCardActivity.class));
                                    }else{
                                        Toast.makeText(getApplicationContext(), "绑定后除特殊情况，不能换卡，有换卡需要，联系洋葱先生在线", 2000).show();
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
                                showRelogin();
                            }
                        }
                    }
                });
            }
        }).start();
    }
    
    private void setInviter(final String mPhoneNum) {
        new Thread(new Runnable(){
            public void run(){
                // Sends the phone number typed in the dialog; success only shows a toast, and
                // neither the screen nor OwnerDao changes.
                map = ServerProxy.addInviter(mPhoneNum);
                runOnUiThread(new Runnable(){
                    public void run(){
                        pd.dismiss();
                        if (map.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
                        } else {
                            resultCode = map.get("code").toString();
                            if ("0".equals(resultCode)) {
                                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                if(AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)){
                                    showRelogin();
                                }else{
                                    resultMessage = map.get("message").toString();
                                    Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
