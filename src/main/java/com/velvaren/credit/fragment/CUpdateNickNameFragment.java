/*
 * Nickname editor that builds its own screen in code: a title bar with a back icon and a save
 * text, a length-limited text field and a hint line. onClick routes the back icon to close() and
 * the save text to saveNickName, which sends a signed GET through the shared Volley queue. The
 * saving flag, set when a request is sent and cleared by either callback, lets only one save be in
 * flight. A successful save updates local state, notifies the host and closes; a failure shows the
 * server's message or a generic toast and leaves the editor open for another try.
 */
package com.velvaren.credit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CPersonActivity;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nickname editor shown over CPersonActivity (declared in its layout, shown and hidden by it).
 * The host fills updateName with the current nickname before showing it. Saving sends the new
 * name to api/user/setnickname; on success it is kept in updatePerName and sp, the host's
 * updateName() shows it, and the editor hides itself.
 */
public class CUpdateNickNameFragment extends CBaseFragment {
    /** Longest nickname accepted. */
    private static final int MAX_NAME_LENGTH = 16;

    /**
     * The nickname being edited.
     */
    public EditText updateName;
    /**
     * The nickname last saved on the server; null until a save succeeds.
     */
    public String updatePerName;

    /**
     * Kept as fields because onClick tells the clicks apart by comparing the clicked view with
     * these two.
     */
    private ImageView leftIcon;
    private TextView rightTxt;
    /**
     * Blocks a second save while one is pending; both callbacks clear it, the error path included,
     * so a failed request does not leave it set.
     */
    private boolean saving;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views take the inflater's context; dp below needs the fragment attached, which it is
        // while onCreateView runs.
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));
        // Touches must not reach the screen underneath.
        root.setClickable(true);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(Color.WHITE);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.icon_back_selector);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(leftIcon, leftParams);

        TextView title = new TextView(context);
        title.setText("修改昵称");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(title, titleParams);

        rightTxt = new TextView(context);
        rightTxt.setText("保存");
        rightTxt.setTextColor(Color.parseColor("#2BB673"));
        rightTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightTxt.setGravity(Gravity.CENTER);
        rightTxt.setPadding(dp(15), 0, dp(15), 0);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(rightTxt, rightParams);

        updateName = new EditText(context);
        updateName.setSingleLine(true);
        updateName.setHint("请输入昵称");
        updateName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        updateName.setBackgroundColor(Color.WHITE);
        updateName.setPadding(dp(15), 0, dp(15), 0);
        // The filter stops input past MAX_NAME_LENGTH characters, pasted text included, so this
        // field never holds a longer name.
        updateName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        nameParams.topMargin = dp(12);
        root.addView(updateName, nameParams);

        TextView tip = new TextView(context);
        tip.setText("昵称最多" + MAX_NAME_LENGTH + "个字");
        tip.setTextColor(Color.parseColor("#999999"));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tip.setPadding(dp(15), dp(8), dp(15), 0);
        root.addView(tip);

        // The fragment itself is the click listener for both views; see onClick.
        leftIcon.setOnClickListener(this);
        rightTxt.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == leftIcon) {
            close();
        } else if (v == rightTxt) {
            // Trimming means a name of only spaces counts as empty and gets the prompt instead of
            // a request, and a saved name never has leading or trailing spaces.
            String name = updateName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showShortToast("请输入昵称");
            } else if (!saving) {
                saveNickName(name);
            }
        }
    }

    /**
     * Sends the name; sign = userid + temppass + nickname + timespan + sKey, the nickname sent
     * percent-encoded (it is Chinese text in a query string) and signed as typed.
     */
    private void saveNickName(final String name) {
        // Set before the request is built so a quick second tap is turned away by onClick.
        saving = true;
        RequestQueue requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, getActivity());
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("nickname", MyRequest.encodeUrlParamValue(name));
        map.put("timespan", timespan);
        // The timespan is read once so the value sent in the map and the value signed are the
        // same.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + name + timespan
                + AppConfig.sKey));
        MyRequest request = new MyRequest(Request.Method.GET, "api/user/setnickname",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Cleared before the activity check so a response that arrives after the
                        // fragment left its activity does not leave saving set.
                        saving = false;
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only Result 1 counts as success; any other value shows Msg, or the
                            // default text when Msg is absent.
                            if (jsonObject.getInt("Result") == 1) {
                                // updatePerName and the stored nickname both take the trimmed
                                // name, the one the server was sent.
                                updatePerName = name;
                                sp.setNickname(name);
                                showShortToast("修改昵称成功");
                                // The 我的 tab reloads the user on this broadcast.
                                getActivity().sendBroadcast(new Intent("com.yod.movie.all.refresh"));
                                // The host refresh is skipped when the fragment sits in another
                                // activity; the broadcast and close still happen.
                                if (getActivity() instanceof CPersonActivity) {
                                    ((CPersonActivity) getActivity()).updateName();
                                }
                                close();
                            } else {
                                showShortToast(jsonObject.optString("Msg", "修改昵称失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showShortToast("修改昵称失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        saving = false;
                        if (getActivity() != null) {
                            showShortToast("网络请求异常");
                        }
                    }
                }, map);
        requestQueue.add(request);
    }

    /**
     * Hides the keyboard and this editor, the way the host's back key does.
     */
    private void close() {
        // Once the fragment is detached there is no window or fragment manager to work with.
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token of updateName is used because the keyboard is raised for that field.
            imm.hideSoftInputFromWindow(updateName.getWindowToken(), 0);
        }
        // The fragment is hidden, not removed, so its views and updateName survive for the host to
        // show it again; commitAllowingStateLoss avoids the exception commit throws after the
        // activity state has been saved, as when a response arrives late.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
                .hide(this).commitAllowingStateLoss();
    }

    private int dp(float value) {
        // Same rounding as in the dialog: at density 3, dp(48) is 144.5 truncated to 144.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
