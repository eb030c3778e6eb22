/*
 * Builds the account tab: it shows the user's name, head image, identity status and a new-version
 * badge, and opens account, order, bank card, loan tool and settings screens. Logged-in state
 * comes from the shared preferences cache, and two signed GET requests through the Volley queue
 * load the profile and the bank card list into fields. Taps that need fresh profile data store an
 * intent code in flag and call getUserInfo, whose response both refreshes the header and then
 * opens the screen chosen by that code. A broadcast receiver, registered while the view is built
 * and removed in onDestroy, re-runs the loading when login, logout, identity or card events
 * arrive. A share dialog sends a fixed title, summary and link to QQ, Qzone, WeChat or Weibo.
 */
package com.velvaren.credit.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.activity.CAboutUsActivity;
import com.velvaren.credit.activity.CAllOrderActivity;
import com.velvaren.credit.activity.CApplyCreditProActivity;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.activity.CBindNoBankActivity;
import com.velvaren.credit.activity.CCommonErrorsActivity;
import com.velvaren.credit.activity.CIdentityFirstActivity;
import com.velvaren.credit.activity.CLoanCalActivity;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.activity.CMyQuotaActivity;
import com.velvaren.credit.activity.CPersonActivity;
import com.velvaren.credit.activity.CShowHadBankActivity;
import com.velvaren.credit.activity.CShowIdentityAuthInfoActivity;
import com.velvaren.credit.activity.CSystemSettingActivity;
import com.velvaren.credit.bean.BankCardInfo;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.bean.UserInfoEntity;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.dialog.ShareDialog;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.parse.UserInfoParser;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.DisplayUtils;
import com.velvaren.credit.util.Util;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMyFragment extends CBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IWeiboHandler.Response {
    /**
     * Header views filled by initDataMy and getUserInfo; the head image, nickname, auth label and
     * arrow all act as click targets.
     */
    private RelativeLayout myHeadFrag;
    private CircleImageView myCircleHead;
    private TextView userNickname;
    private TextView identifyAuth;
    private ImageView infoArrow;
    private RelativeLayout rlMyIdentify, rlMyBank, rlMyCal, rlMyQuestion, rlMyContract, rlMySetting, rlAllOrder, rlLookCard, rlMyShare;
    private RequestQueue requestQueue;
    /**
     * Last profile returned by getUserInfo; it is null until the first successful response, and
     * the flag-based navigation reads it.
     */
    private UserInfo userInfo;
    /**
     * Filled only by getBankInfo; the bank card tap (flag 6) picks its target screen by whether
     * this list is empty.
     */
    private ArrayList<BankCardInfo> bankCardList;
    /**
     * Message code the download thread sends to handler so the decoded head image is set on the
     * main thread.
     */
    private static final int SET_BITMAP = 1;
    private String imageUrl;

    /**
     * Which tap asked for the current getUserInfo call: 1 profile, 2 identity, 6 bank cards; any
     * other value opens nothing. It must be set before getUserInfo runs, because the response
     * reads it only when it arrives.
     */
    private int flag;

    /**
     * Local cache holding user id, temporary password, nickname, image URL, version and badge
     * state; a user id that is empty or "-1" means logged out.
     */
    private SharePreferenceUtil sp;
    /**
     * Reused intent for flag 1, which only sets its class and extras on it; the flag 2 and 6
     * branches swap in a fresh intent instead.
     */
    private Intent intent;
    private Context mContext;

    /**
     * Universal Image Loader options; the default head drawable shows while loading, on failure
     * and for an empty URI.
     */
    private DisplayImageOptions options;
    private IWXAPI winxinApi;
    private ShareDialog shareDialog;
    private IWeiboShareAPI mWeiboShareAPI;
    private Tencent mTencent;
    /**
     * Stays at the default QQ share type, so onItemClick always adds the title, link and summary
     * for QQ.
     */
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    /**
     * Qzone share type used by position 4 of the share list.
     */
    private int shareTypeZone = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;
    private String shareTitle = "HI,我在用“示例借款”申请贷款办理信用卡，推荐你试试";
    private String shareContent = "示例借款“是示例公司重资打造的国内领先且高端的互联网金融服务平台，平台与证券、现货、期货、银行等数十家正规交易所和金融机构建立了战略合作关系，为广大投资理财者提供专业的金融投资理财服务";
    private String url = "http://m.credit.example/help/download_xd.aspx";
    private TextView newInfoImg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Built in onCreate, before onCreateView, so initDataMy can use these options when it
        // resets the head image of a logged-out user.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_my_head)
                .showImageForEmptyUri(R.drawable.bg_my_head)
                .showImageOnFail(R.drawable.bg_my_head)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must exist before initView, because initView calls initDataMy, which reads the user id
        // from this cache.
        sp = new SharePreferenceUtil(mContext, "CreditLocalCache");
        intent = new Intent();
        // One queue serves both the profile and the bank card requests.
        this.requestQueue = new MyRequestQueue().getRequestQueue(Method.GET, getActivity());
        // Inflated without a parent, so the root's layout parameters come from the container the
        // fragment is placed in.
        View view = inflater.inflate(R.layout.fragment_my, null);
        initView(view);
        // Also registers the broadcast receiver; onDestroy is the matching unregister point.
        setListener();
        // The WeChat API is created and registered here so shareWeixinFriendUrl and shareWeixinUrl
        // can check installation and send requests.
        winxinApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        winxinApi.registerApp("YOUR_WX_APP_ID");
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博
        mWeiboShareAPI.registerApp();
        // doShareToQQ and doShareToQzone skip sharing when this instance is null.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        // The fragment itself is handed to the dialog together with its style and layout.
        shareDialog = new ShareDialog(mContext, R.style.MyDialog, R.layout.share_dialog, this);
        return view;
    }

    /**
     * Looks up every view, resets the bank list and loads data at once, so the header reflects the
     * cached login state as soon as the view exists.
     */
    private void initView(View view) {
        myHeadFrag = (RelativeLayout) view.findViewById(R.id.rl_my_head);
        myCircleHead = (CircleImageView) view.findViewById(R.id.my_circle_head);
        userNickname = (TextView) view.findViewById(R.id.tv_user_nickname);
        identifyAuth = (TextView) view.findViewById(R.id.tv_identify_auth);
        infoArrow = (ImageView) view.findViewById(R.id.tv_info_arrow);
        rlMyIdentify = (RelativeLayout) view.findViewById(R.id.rl_my_identify);
        rlMyBank = (RelativeLayout) view.findViewById(R.id.rl_my_bank);
        rlMyCal = (RelativeLayout) view.findViewById(R.id.rl_my_cal);
        rlMyQuestion = (RelativeLayout) view.findViewById(R.id.rl_my_question);
        rlMyContract = (RelativeLayout) view.findViewById(R.id.rl_my_contract);
        rlMySetting = (RelativeLayout) view.findViewById(R.id.rl_my_setting);
        rlAllOrder = (RelativeLayout) view.findViewById(R.id.rl_all_order);
        rlLookCard = (RelativeLayout) view.findViewById(R.id.rl_look_card);
        rlMyShare = (RelativeLayout) view.findViewById(R.id.rl_my_share);
        newInfoImg = (TextView) view.findViewById(R.id.tv_new_info_img);
        bankCardList = new ArrayList<BankCardInfo>();
        initDataMy();
    }

    /**
     * Routes all taps to onClick, where the view id picks the action.
     */
    private void setListener() {
        myCircleHead.setOnClickListener(this);
        userNickname.setOnClickListener(this);
        identifyAuth.setOnClickListener(this);
        infoArrow.setOnClickListener(this);
        rlMyIdentify.setOnClickListener(this);
        rlMyBank.setOnClickListener(this);
        rlMyCal.setOnClickListener(this);
        rlMyQuestion.setOnClickListener(this);
        rlMyContract.setOnClickListener(this);
        rlMySetting.setOnClickListener(this);
        rlAllOrder.setOnClickListener(this);
        rlLookCard.setOnClickListener(this);
        rlMyShare.setOnClickListener(this);
        registerBoradcastReceiver();
    }

    /**
     * Resets flag to -1 first, so profile loads started by creation or by a broadcast only refresh
     * the header and open no screen. A logged-in user gets both requests sent; otherwise the
     * header shows the login prompt and the "go verify" label.
     */
    public void initDataMy() {
        flag = -1;
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
            getBankInfo();
            getUserInfo();
        } else {
            userNickname.setText("请先登录/注册");
            if (sp.getAccImageUrl() != null) {
                // A null URI makes the image loader show the empty-URI drawable, which resets the
                // head to the default image after logout.
                ImageLoader.getInstance().displayImage(null,myCircleHead,options);
            }
            identifyAuth.setText("去实名");
        }
        // Shows the badge when the cached version differs from this build's version name, e.g. a
        // cached newer version against the installed one gives VISIBLE.
        String oldVersion = ((CBaseActivity)getActivity()).getVersionName();
        if(!sp.getNewVersion().equals(oldVersion)){
            newInfoImg.setVisibility(View.VISIBLE);
        }else {
            newInfoImg.setVisibility(View.GONE);
        }
    }

    /**
     * 注册广播监听
     */
    private void registerBoradcastReceiver() {
        // Each action here has a branch in mBroadcastReceiver; an action added here without a
        // branch would be received and ignored.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.velvaren.group.loginsucc");
        myIntentFilter.addAction("com.yod.movie.all.loginout");
        myIntentFilter.addAction("com.yod.movie.all.refresh");
        myIntentFilter.addAction("newMessage");
        myIntentFilter.addAction("identitysuccess");
        myIntentFilter.addAction("clickNewMessage");
        myIntentFilter.addAction("bindsuccess");
        myIntentFilter.addAction("deleteSuccess");
        myIntentFilter.addAction("setdefaultsuccess");
        // 注册广播
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 取消广播监听
     */
    private void unregisterBoradcastReceiver() {
        // The receiver is registered against mContext, so it must be removed from the same
        // context.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 创建广播监听器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // The checks are independent ifs, so each action runs every branch that names it. Login,
        // logout, refresh and identity success reload the page; the message actions set the badge
        // and mirror the stored flag to the main activity; card bind, delete and default changes
        // reload only the card list.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.velvaren.group.loginsucc") || action.equals("com.yod.movie.all.loginout")) {
                initDataMy();
            }
            if (action.equals("com.yod.movie.all.refresh") || action.equals("identitysuccess")) {
                initDataMy();
            }
            if(action.equals("newMessage")){
                newInfoImg.setVisibility(View.VISIBLE);
                sp.setIsShowImg(true);
                ((CMainActivity)getActivity()).isShowMsgImg(sp.getIsShowImg());
            }
            if(action.equals("clickNewMessage")){
                newInfoImg.setVisibility(View.GONE);
                sp.setIsShowImg(false);
                ((CMainActivity)getActivity()).isShowMsgImg(sp.getIsShowImg());
            }
            if(action.equals("bindsuccess")||action.equals("deleteSuccess")||action.equals("setdefaultsuccess")){
                getBankInfo();
            }
        }
    };

    /**
     * 获取个人中心
     */
    public void getUserInfo() {
        // The sign is generatePassword over userid + temppass + timespan + AppConfig.sKey joined
        // in that order, so the server can check it against the same three sent values.
        String timespan = Utils.getTimespan();
        final Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()
                + sp.getTempPasswd() + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Method.GET, "api/user/getuser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // errorCode is read with getString, so a response without it
                                // throws JSONException and is only logged, leaving the page
                                // unchanged.
                                if (jsonObject.getString("errorCode").equals("9996")) {
                                    Toast.makeText(mContext,R.string.relogin,Toast.LENGTH_SHORT).show();
                                    // Clears the cache and then sends the logout broadcast; this
                                    // fragment's own receiver picks it up and redraws the
                                    // logged-out header before the login screen opens.
                                    sp.clear();
                                    Intent intent = new Intent();
                                    intent.setAction("com.yod.movie.all.loginout");
                                    mContext.sendBroadcast(intent);
                                    intent.setClass(mContext,CLoginActivity.class);
                                    mContext.startActivity(intent);
                                } else if(jsonObject.getString("errorCode").equals("9997")){
                                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                                } else if(jsonObject.getString("errorCode").equals("1002")){
                                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                                }else {
                                    if (jsonObject.getInt("Result") == 1) {
                                    UserInfoEntity userInfoEntity = null;
                                    UserInfoParser userInfoParser = new UserInfoParser();
                                    userInfoEntity = userInfoParser
                                            .parseJSON(response);
                                    if (userInfoEntity != null
                                            && userInfoEntity.getReturnValue() != null) {
                                        // Only a Result of 1 with a parsed ReturnValue reaches
                                        // this point; all header updates and the flag navigation
                                        // below depend on it.
                                        userInfo = userInfoEntity.getReturnValue();
                                        sp.setIsShowClient(userInfo.IsShowUrl);
                                        if (userInfo.getName() != null) {
                                            userNickname.setText(userInfo.getName());
                                            sp.setNickname(userInfo.getName());
                                        }
                                        // Counted as verified only when both the real name and the
                                        // ID card number are non-empty; e.g. a name with an empty
                                        // ID card still shows "go verify".
                                        if(userInfo!=null&&userInfo.getRealityName()!=null&&!TextUtils.isEmpty(userInfo.getRealityName())&&userInfo.getIdCard()!=null&&!TextUtils.isEmpty(userInfo.getIdCard())){
                                            identifyAuth.setText("已认证");
                                        }else {
                                            identifyAuth.setText("去实名");
                                        }
                                        if(userInfo.getHeadImgUrl()!=null) {
                                            // The head image is downloaded on a new thread, since
                                            // the fetch does I/O, and handed to handler; an
                                            // IOException is only logged and the old image stays.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Bitmap bp = DisplayUtils.getBitmap(userInfo.getHeadImgUrl());
                                                        Message msg = new Message();
                                                        msg.what = SET_BITMAP;
                                                        msg.obj = bp;
                                                        handler.sendMessage(msg);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.start();
                                            // The URL is cached here, so initDataMy can tell that
                                            // a head image was set once the user logs out.
                                            sp.setAccImageUrl(userInfo.getHeadImgUrl());
                                        }
                                            // Navigation happens only after the profile has
                                            // loaded, so the target screen gets current data.
                                            // Codes 3 and 5 set in onClick have no case here, and
                                            // -1 from initDataMy falls to default.
                                            switch (flag){
                                                case 1:
                                                    if(!TextUtils.isEmpty(sp.getUserId())&&!sp.getUserId().equals("-1")){
                                                        if(userInfo!=null){
                                                            Bundle bundle = new Bundle();
                                                            intent.setClass(mContext, CPersonActivity.class);
                                                            // The profile is passed as a Serializable extra
                                                            // under "userInfo".
                                                            bundle.putSerializable("userInfo",userInfo);
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                        }else {
                                                            Toast.makeText(mContext, R.string.net_tip,Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else {
                                                        startActivity(new Intent(getActivity(),CLoginActivity.class));
                                                    }

                                                    break;
                                                case 2:
                                                    if(!TextUtils.isEmpty(sp.getUserId())&&!sp.getUserId().equals("-1")){
                                                        // Verified users see their stored name and ID card
                                                        // number; others start the identity flow.
                                                        if (userInfo!=null&&userInfo.getRealityName()!=null&&!TextUtils.isEmpty(userInfo.getRealityName())&&userInfo.getIdCard()!=null&&!TextUtils.isEmpty(userInfo.getIdCard())){
                                                            intent = new Intent(getActivity(), CShowIdentityAuthInfoActivity.class);
                                                            intent.putExtra("fullname",userInfo.getRealityName());
                                                            intent.putExtra("bankcard",userInfo.getIdCard());
                                                            startActivity(intent);
                                                        }else {
                                                            startActivity(new Intent(getActivity(),CIdentityFirstActivity.class));
                                                        }
                                                    }else {
                                                        startActivity(new Intent(getActivity(),CLoginActivity.class));
                                                    }

                                                    break;
                                                case 6:
                                                    // Bank cards need a verified identity first. The
                                                    // choice between screens uses whatever getBankInfo
                                                    // last stored, e.g. one card opens the card list
                                                    // with setFlag 0 and an empty list opens the
                                                    // bind-first screen.
                                                    if(userInfo!=null&&userInfo.getRealityName()!=null&&!TextUtils.isEmpty(userInfo.getRealityName())&&userInfo.getIdCard()!=null&&!TextUtils.isEmpty(userInfo.getIdCard())){
                                                        if(bankCardList!=null&&bankCardList.size()>0){
                                                            intent = new Intent(getActivity(), CShowHadBankActivity.class);//修改银行卡
                                                            intent.putExtra("userInfo",userInfo);
                                                            intent.putExtra("bankCardList",bankCardList);
                                                            intent.putExtra("setFlag", 0);
                                                            startActivity(intent);
                                                        }else {
                                                            intent = new Intent(getActivity(), CBindNoBankActivity.class);
                                                            intent.putExtra("userInfo",userInfo);
                                                            startActivity(intent);
                                                        }

                                                    }else {
                                                        startActivity(new Intent(getActivity(),CIdentityFirstActivity.class));
                                                    }

                                                    break;
                                                default:
                                                    break;
                                            }

                                    }
                                    } else {
                                        // With Result not 1 the server message is shown, but only
                                        // while the fragment is still attached.
                                        String msg=new JSONObject(response).getString("Msg");
                                        if (getActivity() != null) showShortToast(msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // NetworkError and NoConnectionError get the no-network text; any other Volley
                // error gets the general network text.
                if ((error instanceof NetworkError)
                        || (error instanceof NoConnectionError)) {
                    Toast.makeText(mContext, R.string.no_net_tip,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.net_tip,Toast.LENGTH_SHORT).show();
                }
                // With no cached user id a failed load also sends the user to login; a failure
                // while logged in only shows the toast.
                if(sp.getUserId()==null|| TextUtils.isEmpty(sp.getUserId())){
                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                }
            }
        }, map);
        requestQueue.add(postRequest);
    }

    /**
     * 设置头像
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == SET_BITMAP) {
                Bitmap photo = (Bitmap) message.obj;
                // A null bitmap from the download, or a missing view, leaves the current head
                // image in place.
                if (photo != null && myCircleHead != null)
                    myCircleHead.setImageBitmap(photo);
            }
            super.handleMessage(message);
        }
    };

    /**
     * 获取银行信息
     */
    public void getBankInfo() {
        // Signed the same way as getUserInfo: userid, temppass and timespan plus AppConfig.sKey.
        String timespan = Utils.getTimespan();
        final Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        map.put("sign",
                CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd()
                        + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Method.GET, "api/user/bankcardinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("Result") == 1) {
                                    // getJSONArray runs before clear, so a missing ReturnValue
                                    // throws first and keeps the previous list.
                                    JSONArray jsonArray = object.getJSONArray("ReturnValue");
                                    // Cleared only on success, so after an error response or
                                    // network error the list keeps the last good cards.
                                    bankCardList.clear();
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            BankCardInfo bankCardInfo = new BankCardInfo();
                                            bankCardInfo.setId(jsonObject.getString("Id"));
                                            bankCardInfo.setUserID(jsonObject.getString("UserID"));
                                            bankCardInfo.setProvinceName(jsonObject.getString("ProvinceName"));
                                            bankCardInfo.setCityName(jsonObject.getString("CityName"));
                                            bankCardInfo.setBankId(jsonObject.getString("BankId"));
                                            bankCardInfo.setBankAddress(jsonObject.getString("BankAddress"));
                                            bankCardInfo.setBankCardNumber(jsonObject.getString("BankCardNumber"));
                                            bankCardInfo.setCreateTime(jsonObject.getString("CreateTime"));
                                            // IsDefault is read as a boolean and every other field
                                            // as a string; a card missing any key throws and stops
                                            // the loop, leaving only the cards before it in the
                                            // list.
                                            bankCardInfo.setIsDefault(jsonObject.getBoolean("IsDefault"));
                                            bankCardList.add(bankCardInfo);
                                        }
                                    }
                                } else {
                                    String msg=new JSONObject(response).getString("Msg");
                                    if (getActivity() != null) showShortToast(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns when the fragment is detached, since getActivity would be null for the
                // toasts.
                if (getActivity() == null) {
                    return;
                }
                if ((error instanceof NetworkError)
                        || (error instanceof NoConnectionError)) {
                    Toast.makeText(getActivity(),R.string.no_net_tip,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),R.string.net_tip,Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
        requestQueue.add(postRequest);
    }

    @Override
    public void onClick(View v) {
        // The head image, nickname and arrow share one case and all load the profile with flag 1.
        switch (v.getId()) {
            case R.id.my_circle_head:
            case R.id.tv_user_nickname:
            case R.id.tv_info_arrow:
               // Set before getUserInfo, because the response's switch reads flag.
               flag=1;
                if(!TextUtils.isEmpty(sp.getUserId())&&!sp.getUserId().equals("-1")){
                    getUserInfo();
                }else {
                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                }


                break;
            case R.id.tv_identify_auth:
                flag=2;
                if(!TextUtils.isEmpty(sp.getUserId())&&!sp.getUserId().equals("-1")){
                    getUserInfo();
                }else {
                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                }

                break;
            case R.id.rl_all_order:
                if(!TextUtils.isEmpty(sp.getUserId())&&!sp.getUserId().equals("-1")){
                    startActivity(new Intent(getActivity(), CAllOrderActivity.class));
                }else {
                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                }

                // Flag 3, like 5 below, is stored but has no case in getUserInfo's switch.
                flag=3;
                break;
            case R.id.rl_look_card:
                // The credit card and calculator entries open without a login check.
                startActivity(new Intent(getActivity(), CApplyCreditProActivity.class));
                flag=5;
                break;
            case R.id.rl_my_identify:
                if(!TextUtils.isEmpty(sp.getUserId())&&!sp.getUserId().equals("-1")){
                    startActivity(new Intent(getActivity(), CMyQuotaActivity.class));
                }else {
                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                }

                break;
            case R.id.rl_my_bank:
                flag=6;
                if(!TextUtils.isEmpty(sp.getUserId())&&!sp.getUserId().equals("-1")){
                    getUserInfo();
                }else {
                    startActivity(new Intent(getActivity(),CLoginActivity.class));
                }

                break;
            case R.id.rl_my_cal:
                startActivity(new Intent(getActivity(), CLoanCalActivity.class));
                break;
            case R.id.rl_my_question:
                startActivity(new Intent(getActivity(), CCommonErrorsActivity.class));
                break;
            case R.id.rl_my_contract:
                startActivity(new Intent(getActivity(), CAboutUsActivity.class));
                break;
            case R.id.rl_my_setting:
                startActivity(new Intent(getActivity(), CSystemSettingActivity.class));
                break;
            case R.id.rl_my_share:
                // Toggles the share dialog, so a second tap while it shows closes it.
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                } else {
                    shareDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registration done in setListener.
        unregisterBoradcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle params = new Bundle();
        // Positions come from the share dialog's list: 0 QQ, 1 WeChat friend, 2 Weibo, 3 WeChat
        // moments, 4 Qzone. Every branch closes the dialog after sending.
        switch (position) {
            case 0:
                if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
                }
                // When imageUrl is null the fixed logo image link is sent as the QQ share picture.
                if (imageUrl != null) {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                } else {
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img.credit.example/app/logo/ic_launcher.png");
                }
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例借款");
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
                doShareToQQ(params);
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case 1:
                shareWeixinFriendUrl(url, shareTitle, shareContent);
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case 2:
                // Weibo gets title plus link as both its title and its text, with the link also as
                // the action URL.
                getWebpageObjUrl(shareTitle + url, url, shareTitle + url, mWeiboShareAPI, getActivity());
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }

                break;
            case 3:
                shareWeixinUrl(url, shareTitle, shareContent);
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
            case 4:
                params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, shareTypeZone);
                params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
                params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareContent);
                params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
                // An empty image list is passed, so the Qzone share has no picture.
                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, new ArrayList<String>());
                doShareToQzone(params);
                if(shareDialog.isShowing()){
                    shareDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void doShareToQQ(final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs, since the share goes out later from the main
                // handler.
                if (null != mTencent) {
                    mTencent.shareToQQ(getActivity(), params, qqShareListener);
                }
            }
        });
    }

    private void doShareToQzone(final Bundle params) {
        // QZone分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone(getActivity(), params, qqShareListener);
                }
            }
        });
    }

    /**
     * Shared by QQ and Qzone shares; each result is shown as a toast with the SDK's response or
     * error message.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // A cancel shows a toast only for non-image share types.
            if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
                Util.toastMessage(getActivity(), "onCancel: ");
            }
        }

        public void onComplete(Object response) {
            Util.toastMessage(getActivity(), "onComplete: " + response.toString());

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(getActivity(), "onError: " + e.errorMessage, "e");
        }
    };


    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(mContext, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(mContext, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(mContext,
                        getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void getWebpageObjUrl(String textHc, String mWebUrl, String desc2, IWeiboShareAPI mWeiboShareAPI, Activity mActivity) {
        // Does nothing when the field API is null; the text object carries title, text and action
        // URL, and the transaction id is the current time in milliseconds.
        if (null != this.mWeiboShareAPI) {
            // 注册到微博
            mWeiboShareAPI.registerApp();

            TextObject textObject = new TextObject();
            textObject.title = textHc;
            textObject.text = desc2;
            textObject.actionUrl = mWebUrl;
            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            mWeiboShareAPI.sendRequest(mActivity, request);
        }
    }

    /**
     * 分享链接到微信好友
     */
    public void shareWeixinFriendUrl(String Url, String title, String content) {
        // Without WeChat installed a toast explains why nothing was sent.
        if (!winxinApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "分享失败，请先安装微信", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpageObjct = new WXWebpageObject();
            webpageObjct.webpageUrl = Url;
            WXMediaMessage mediaMessage = new WXMediaMessage(webpageObjct);
            mediaMessage.title = title;
            // An empty or null content becomes an empty description.
            if (!TextUtils.isEmpty(content)) {
                mediaMessage.description = content;
            } else {
                mediaMessage.description = "";
            }

            // The launcher icon is decoded on each share and recycled by bmpToByteArray after
            // compression.
            Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            //设置分享图标
            mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = mediaMessage;
            // The session scene sends the link to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneSession; //发送给好友
            winxinApi.sendReq(req);
        }
    }

    /**
     * 分享链接到微信朋友圈
     */
    public void shareWeixinUrl(String Url, String title, String content) {
        if (!winxinApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "分享失败，请先安装微信", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpageObjct = new WXWebpageObject();
            webpageObjct.webpageUrl = Url;
            WXMediaMessage mediaMessage = new WXMediaMessage(webpageObjct);
            // For moments the title joins title and content with a line break, and the content
            // also goes into the description.
            mediaMessage.title = title + "\n" + content;
            mediaMessage.description = content;

            Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            //设置分享图标
            mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = mediaMessage;
            // The timeline scene posts the link to the user's moments.
            req.scene = SendMessageToWX.Req.WXSceneTimeline; //发送给朋友圈
            winxinApi.sendReq(req);
        }
    }

    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compressed as JPEG at quality 100 before recycling, since a recycled bitmap can no
        // longer be compressed.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // toByteArray returns a copy of the buffer, so the bytes stay valid after close.
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the catch only guards the checked
            // signature.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond time to the type, e.g. "webpage" and 1234567890123 give
        // "webpage1234567890123"; a null type yields the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
