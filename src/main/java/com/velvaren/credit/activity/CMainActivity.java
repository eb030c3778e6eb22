/*
 * Main tab host: four fragments live in realtabcontent, and processLogic either reuses those found
 * by tag or adds new ones. It then lists them in tab order, so indices 0 to 3 in switchFragment
 * match home, market, discovery and my. Switching tabs only shows and hides these fragments, and
 * the selected state of the four tab icons follows the shown index. A dot TextView is shown when
 * the saved version differs from the running one or a message flag is set; it is updated at start,
 * from the settings screen callback and through isShowMsgImg. onResume registers the push alias,
 * and a second back press within three seconds ends the process.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.fragment.CDiscoveryFragment;
import com.velvaren.credit.fragment.CHomeFragment;
import com.velvaren.credit.fragment.CMarketNewFragment;
import com.velvaren.credit.fragment.CMyFragment;
import com.velvaren.credit.util.Utils;
import com.hankkin.gradationscroll.StatusBarUtil;

import java.util.ArrayList;
import java.util.Set;

/**
 * @ClassName: CMainActivity
 * @Description:主界面
 */
public class CMainActivity extends CBaseActivity implements View.OnClickListener, CSystemSettingActivity.MainActivityRefreshListener {
    /**fragment管理**/
    public CHomeFragment cHomeFragment;
    public CMarketNewFragment cMarketFragment;
    public CDiscoveryFragment cDiscoveryFragment;
    public CMyFragment cMyFragment;
    /**
     * Reassigned by processLogic and by each switchFragment call; each transaction is committed in
     * the same method that begins it.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * The index in this list is the tab index used by switchFragment, so the add order in
     * processLogic must stay home, market, discovery, my.
     */
    private ArrayList<Fragment> fragmentList;
    /**控件实例化**/
    private FrameLayout realtabcontent;
    private ImageView tabRbIndex;  // 首页
    private ImageView tabRbMarket; // 行情
    private ImageView tabRbDiscover;    // 发现
    private ImageView tabRbMy;   // 我的
    private TextView newInfoImg; // 新功能消息标识
    /**
     * 0 means the next back press only warns; 1 means a back press within the three-second window
     * exits.
     */
    private int quitFlag;
    public static final String KEY_MESSAGE = "key_message";

    /**加载布局**/
    @Override
    protected void loadViewLayout() {
        // With a navigation bar present, the tab bar gets the immersive layout; otherwise the
        // image-transparent status bar is used. sp is replaced with the cache named
        // CreditLocalCache, which the later dot checks and the push alias read.
        setContentView(R.layout.activity_cmain);
        if(Utils.checkDeviceHasNavigationBar(CMainActivity.this)){
            setImmerseLayout(findViewById(R.id.tab));
        }else{
            StatusBarUtil.setImgTransparent(CMainActivity.this);
        }
        sp = new SharePreferenceUtil(this,"CreditLocalCache");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the home flag sent from other screens, such as the loan calculator's apply link;
        // it relies on processLogic having already filled fragmentList. A null, empty or different
        // flag leaves the current tab.
        if(!TextUtils.isEmpty(intent.getStringExtra("flag"))){
            if(intent.getStringExtra("flag").equals("home")){
                switchFragment(0);
            }
        }

    }

    /**findViewById**/
    @Override
    protected void findViewById() {

        initView();
    }

    /**setListener**/
    @Override
    protected void setListener() {
        tabRbIndex.setOnClickListener(this);
        tabRbMarket.setOnClickListener(this);
        tabRbDiscover.setOnClickListener(this);
        tabRbMy.setOnClickListener(this);
        // Registers this activity as the settings screen's static refresh listener, so that screen
        // can call onMainActivityRefreshed.
        CSystemSettingActivity.setRefreshLister(this);
    }

    @Override
    protected void processLogic() {
        cHomeFragment = (CHomeFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_INDEX");
        cMarketFragment = (CMarketNewFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MARKET");
        cDiscoveryFragment = (CDiscoveryFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_DISCOVER");
        cMyFragment = (CMyFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MY");
        // Fragments restored by tag are reused; any missing ones are added in a single transaction.
        // Afterwards they are only shown or hidden, so switching tabs never recreates them or loses their state.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (cHomeFragment == null) {
            cHomeFragment = new CHomeFragment();
            fragmentTransaction.add(R.id.realtabcontent, cHomeFragment, "FRAGMENT_TAG_INDEX");// 首页
        }
        if (cMarketFragment == null) {
            cMarketFragment = new CMarketNewFragment();
            fragmentTransaction.add(R.id.realtabcontent, cMarketFragment, "FRAGMENT_TAG_MARKET");// 行情
        }
        if (cDiscoveryFragment == null) {
            cDiscoveryFragment = new CDiscoveryFragment();
            fragmentTransaction.add(R.id.realtabcontent, cDiscoveryFragment, "FRAGMENT_TAG_DISCOVER");// 发现
        }
        if (cMyFragment == null) {
            cMyFragment = new CMyFragment();
            fragmentTransaction.add(R.id.realtabcontent, cMyFragment, "FRAGMENT_TAG_MY");// 我的
        }
        // This commit is followed by a separate switchFragment transaction that hides every
        // fragment except the home one.
        fragmentTransaction.commit();
        fragmentList = new ArrayList<>();
        fragmentList.add(cHomeFragment);
        fragmentList.add(cMarketFragment);
        fragmentList.add(cDiscoveryFragment);
        fragmentList.add(cMyFragment);
        switchFragment(0);
        //当前版本已提示过且无新消息时隐藏小圆点，否则显示
        String oldVersion = this.getVersionName();
        // If the saved new-version name equals getVersionName() and the message flag is false, the
        // dot is hidden; a differing name or a set flag shows it.
        if(sp.getNewVersion().equals(oldVersion) && !sp.getIsShowImg()){
            newInfoImg.setVisibility(View.GONE);
        }else{
            newInfoImg.setVisibility(View.VISIBLE);
        }
    }

    /**切换显示fragment*/
    public void switchFragment(int index) {
        // Shows only the fragment at index and hides the rest, then marks just the matching tab
        // icon selected. An index outside 0 to 3 hides every fragment and leaves the icons
        // unchanged. commitAllowingStateLoss lets this run after state has been saved, for example
        // from onNewIntent, but that change may then not be restored.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == index) {
                fragmentTransaction.show(fragmentList.get(i));
                switch (index) {
                    case 0:
                        CMainActivity.this.tabRbIndex.setSelected(true);
                        CMainActivity.this.tabRbMarket.setSelected(false);
                        CMainActivity.this.tabRbDiscover.setSelected(false);
                        CMainActivity.this.tabRbMy.setSelected(false);
                        break;
                    case 1:
                        CMainActivity.this.tabRbDiscover.setSelected(false);
                        CMainActivity.this.tabRbIndex.setSelected(false);
                        CMainActivity.this.tabRbMarket.setSelected(true);
                        CMainActivity.this.tabRbMy.setSelected(false);
                        break;
                    case 2:
                        CMainActivity.this.tabRbDiscover.setSelected(true);
                        CMainActivity.this.tabRbIndex.setSelected(false);
                        CMainActivity.this.tabRbMy.setSelected(false);
                        CMainActivity.this.tabRbMarket.setSelected(false);
                        break;
                    case 3:
                        CMainActivity.this.tabRbMy.setSelected(true);
                        CMainActivity.this.tabRbDiscover.setSelected(false);
                        CMainActivity.this.tabRbMarket.setSelected(false);
                        CMainActivity.this.tabRbIndex.setSelected(false);
                        break;
                }

            } else {
                fragmentTransaction.hide(fragmentList.get(i));
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**initView**/
    private void initView() {
        realtabcontent = (FrameLayout) findViewById(R.id.realtabcontent);
        tabRbIndex = (ImageView) findViewById(R.id.tab_rb_index);
        tabRbMarket = (ImageView) findViewById(R.id.tab_rb_mark);
        tabRbDiscover = (ImageView) findViewById(R.id.tab_rb_discover);
        tabRbMy = (ImageView) findViewById(R.id.tab_rb_my);
        newInfoImg = (TextView) findViewById(R.id.tv_new_info_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_rb_index:// 首页
                switchFragment(0);
                break;
            case R.id.tab_rb_mark: // 行情
                switchFragment(1);
                break;
            case R.id.tab_rb_discover:// 发现
                switchFragment(2);
                break;
            case R.id.tab_rb_my:   // 我的
                switchFragment(3);
                break;
        }
    }

    /**
     * 设置页回调：根据版本差异和消息标记刷新提示小圆点
     * @param isDifferentVersion
     */
    @Override
    public void onMainActivityRefreshed(boolean isDifferentVersion) {
        // Same rule as processLogic, except that the settings screen makes the version comparison
        // and passes it in as isDifferentVersion.
        if(isDifferentVersion || sp.getIsShowImg()){
            newInfoImg.setVisibility(View.VISIBLE);
        }else{
            newInfoImg.setVisibility(View.GONE);
        }
    }
    /**判断是否显示版本更新小圆点*/
    public void isShowMsgImg(boolean isShowImg){
        String oldVersion = this.getVersionName();
        // Lets callers force the dot on; it is hidden only when the argument is false and the
        // saved version equals the running one. The message flag in sp is not consulted here.
        if(isShowImg || !sp.getNewVersion().equals(oldVersion)){
            newInfoImg.setVisibility(View.VISIBLE);
        }else{
            newInfoImg.setVisibility(View.GONE);
        }
    }

    /**返回键退出时间延迟 quitFlag*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the first press it shows a toast, sets quitFlag to 1 and starts a thread that
            // clears it after 3000 ms; returning true consumes the press, so the activity stays. A
            // second press inside that window calls exit() and then kills this process. Keys other
            // than back return false without calling super.
            if (quitFlag == 0) {
                Toast.makeText(getApplicationContext(), R.string.exit_label, Toast.LENGTH_SHORT).show();
                quitFlag++;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        quitFlag = 0;
                    }
                }.start();
                flag = true;
            } else {
                exit();
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
        //设置推送别名为 userid
        JPushInterface.setAlias(this, sp.getUserId(), new TagAliasCallback() {

            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
    }

}
