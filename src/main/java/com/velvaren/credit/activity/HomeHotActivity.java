/*
 * Lists loan products passed in through the "loanProductvos" intent extra, titled by the "title"
 * extra. Tapping a row opens CThirdTransitionActivity with that product's link and name when a
 * user ID is stored; otherwise it opens the login screen.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvaren.credit.R;
import com.velvaren.credit.adapter.HomeHotAdapter;
import com.velvaren.credit.bean.LoanProductvo;
import com.velvaren.credit.login.CLoginActivity;

import java.util.List;

public class HomeHotActivity extends CBaseActivity{
    private BGARefreshLayout bgaRefresh;
    private ListView lvHotLoan;
    private List<LoanProductvo.ListEntity> loanProductvo;
    private HomeHotAdapter homeHotAdapter;
    private TextView commonTitle;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_home_hot);
    }

    @Override
    protected void findViewById() {
        commonTitle= (TextView) findViewById(R.id.common_title);
        lvHotLoan= (ListView) findViewById(R.id.lv_home_hot);
        bgaRefresh = (BGARefreshLayout) findViewById(R.id.bga_refresh);
    }

    @Override
    protected void setListener() {
        lvHotLoan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A user counts as logged in only when the stored ID is non-empty and not "-1".
                if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
                    Intent intent = new Intent(mContext,CThirdTransitionActivity.class);
                    // The list has no header, so the click position indexes loanProductvo
                    // directly.
                    intent.putExtra("url", loanProductvo.get(position).getLink());
                    intent.putExtra("isShowTitle",true);
                    intent.putExtra("title",loanProductvo.get(position).getName());
                    startActivity(intent);
                }else{
                    startActivity(new Intent(mContext,CLoginActivity.class));
                }
            }
        });

    }

    @Override
    protected void processLogic() {
        // Unchecked cast of the serialized extra; the list is handed to the adapter when it is
        // created below.
        loanProductvo = (List<LoanProductvo.ListEntity>) getIntent().getSerializableExtra("loanProductvos");
        commonTitle.setText(getIntent().getStringExtra("title"));
        // The adapter is created only once; if processLogic runs again, the existing adapter is
        // just notified.
        if (homeHotAdapter == null) {
            homeHotAdapter = new HomeHotAdapter(this, loanProductvo);
            lvHotLoan.setAdapter(homeHotAdapter);
        } else {
            homeHotAdapter.notifyDataSetChanged();
        }
    }
}
