/*
 * Collects three ID card photos and uploads them. Tapping a preview opens the gallery with request
 * code 1, 2 or 3. onActivityResult decodes the chosen picture at reduced size, writes it as a JPEG
 * into the cache directory, stores the file in photos at that same index and shows it in the
 * matching preview. submit checks the login and that all three slots are filled; upload then sends
 * the files in order on a worker thread, stops at the first failed answer and reports back on the
 * UI thread. The uploading flag and progressDialog are shared between the UI thread and that
 * worker.
 */
package com.velvaren.credit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.util.UploadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ID card photo check (started for a result by CMyQuotaActivity and CProductDetailActivity with
 * the extra "userBasicInfo"). The user picks three photos from the gallery: the front, the back
 * and the card held in hand. Submitting uploads each to api/user/upload (upType "1", "2", "3";
 * userid, temppass) and, when all three went through, returns RESULT_PHOTO_SUBMITTED, on which
 * the callers reload the user's verification status.
 */
public class CAuthenticationAty extends CBaseActivity implements View.OnClickListener {
    /** Result code of a finished upload; one of the codes the callers refresh on. */
    private static final int RESULT_PHOTO_SUBMITTED = 26;
    /** Request codes of the gallery picks, also the upType of each photo. */
    private static final int PICK_FRONT = 1;
    private static final int PICK_BACK = 2;
    private static final int PICK_HAND = 3;
    /** Longest side of an uploaded photo in px. */
    private static final int MAX_SIDE = 1280;

    private ImageView leftIcon;
    private TextView tvAuthUser;
    private ImageView ivIdFront, ivIdBack, ivIdHand;
    private TextView tvSubmit;
    private ProgressDialog progressDialog;
    /** Saved photo of each pick, by request code; null until picked. */
    private File[] photos = new File[4];
    /**
     * True from the start of upload until its result is handled on the UI thread. While it is set,
     * submit returns early, so a second tap cannot start a parallel upload.
     */
    private boolean uploading;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_authentication);
        setImmerseLayout(findViewById(R.id.title_layout));
    }

    @Override
    protected void findViewById() {
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);
        tvAuthUser = (TextView) findViewById(R.id.tv_auth_user);
        ivIdFront = (ImageView) findViewById(R.id.iv_id_front);
        ivIdBack = (ImageView) findViewById(R.id.iv_id_back);
        ivIdHand = (ImageView) findViewById(R.id.iv_id_hand);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        ivIdFront.setOnClickListener(this);
        ivIdBack.setOnClickListener(this);
        ivIdHand.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // The extra is optional: without it, or without its inner value, the name and ID line
        // keeps whatever text the layout gives it.
        UserBasicInfo userBasicInfo = (UserBasicInfo) getIntent().getSerializableExtra("userBasicInfo");
        if (userBasicInfo != null && userBasicInfo.getReturnValue() != null) {
            UserBasicInfo.ReturnValueBean info = userBasicInfo.getReturnValue();
            // A missing name prints as empty instead of the word null, which string concatenation
            // would produce.
            String name = info.getRealityName() == null ? "" : info.getRealityName();
            tvAuthUser.setText("姓名：" + name + "    身份证号：" + maskIdCard(info.getIdCard()));
        }
    }

    /** Keeps the first 4 and last 4 characters of an ID number and stars the rest. */
    private String maskIdCard(String idCard) {
        // A number of 8 characters or fewer would have nothing left to hide once four are kept at
        // each end, so it comes back as given; null becomes "".
        if (TextUtils.isEmpty(idCard) || idCard.length() <= 8) {
            return idCard == null ? "" : idCard;
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 4));
        // For an 18-character number, positions 4 to 13 become stars: 4 kept, 10 stars, 4 kept,
        // still 18 characters long.
        for (int i = 4; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idCard.substring(idCard.length() - 4)).toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.iv_id_front:
                pickPhoto(PICK_FRONT);
                break;
            case R.id.iv_id_back:
                pickPhoto(PICK_BACK);
                break;
            case R.id.iv_id_hand:
                pickPhoto(PICK_HAND);
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /** Opens the gallery; the chosen picture returns to onActivityResult with requestCode. */
    private void pickPhoto(int requestCode) {
        // ACTION_PICK on the external images collection lets a gallery app return the content URI
        // of one image in data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and request codes outside 1 to 3 are ignored, which also
        // keeps the photos index below within the array of four.
        if (resultCode != RESULT_OK || data == null || data.getData() == null
                || requestCode < PICK_FRONT || requestCode > PICK_HAND) {
            return;
        }
        Bitmap bitmap = loadScaled(data.getData());
        if (bitmap == null) {
            showShortToast("图片读取失败，请重新选择");
            return;
        }
        // Each slot has one fixed file name, so picking again for the same slot overwrites the
        // earlier file instead of adding copies.
        File file = new File(getCacheDir(), "idcard_" + requestCode + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The scaled bitmap, not the original file, is what gets saved and later uploaded, so
            // the reduced size carries over.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            showShortToast("图片保存失败，请重新选择");
            return;
        }
        // The slot is filled only after the file was written; a failed read or save leaves that
        // slot's earlier photo in place.
        photos[requestCode] = file;
        ImageView target = requestCode == PICK_FRONT ? ivIdFront : requestCode == PICK_BACK ? ivIdBack : ivIdHand;
        target.setImageBitmap(bitmap);
    }

    /**
     * Decodes the picture at uri, scaled down by a power of two until its longer side is at most
     * about MAX_SIDE; null when it is no picture.
     */
    private Bitmap loadScaled(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are read and no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            InputStream is = getContentResolver().openInputStream(uri);
            if (is == null) {
                return null;
            }
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            // If the stream is no picture, both sizes are -1, the loop below never runs and the
            // second decode returns null.
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // The sample doubles while one more halving would still leave the longer side at
            // MAX_SIDE or above. Example: for 4000 x 3000, 4000/2 = 2000 makes sample 2; 4000/4 =
            // 1000 is under 1280, so it stops and the bitmap decodes at 2000 x 1500. A 1000 px
            // picture keeps sample 1.
            while (longer / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            is = getContentResolver().openInputStream(uri);
            if (is == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void submit() {
        if (uploading) {
            return;
        }
        // An empty user id or "-1" counts as not logged in.
        if (TextUtils.isEmpty(sp.getUserId()) || sp.getUserId().equals("-1")) {
            showShortToast("请先登录");
            return;
        }
        // Checked front, back, hand in that order, so the toast names the first missing photo.
        if (photos[PICK_FRONT] == null) {
            showShortToast("请上传身份证正面照片");
        } else if (photos[PICK_BACK] == null) {
            showShortToast("请上传身份证反面照片");
        } else if (photos[PICK_HAND] == null) {
            showShortToast("请上传手持身份证照片");
        } else {
            upload();
        }
    }

    /** Uploads the three photos one after the other on a worker thread. */
    private void upload() {
        uploading = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传，请稍后");
        // Not cancelable, so the previews and submit cannot be reached until the worker reports
        // back.
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String requestUrl = AppConfig.baseurl + "api/user/upload";
        // The id and password are read here on the UI thread and captured as finals for the
        // worker.
        final String userId = sp.getUserId();
        final String tempPass = sp.getTempPasswd();
        new Thread() {
            @Override
            public void run() {
                String error = null;
                // Each pass uploads one photo with its slot number as upType. A non-null error
                // ends the loop, so a failed front photo skips back and hand, and a retry sends
                // all three again, including any that already went through.
                for (int type = PICK_FRONT; type <= PICK_HAND && error == null; type++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("upType", String.valueOf(type));
                    map.put("userid", userId);
                    map.put("temppass", tempPass);
                    // Blocks the worker until the server answers; the answer text, or null, goes
                    // to checkUpload.
                    String result = UploadUtil.uploadFile(photos[type], requestUrl, map);
                    error = checkUpload(result);
                }
                final String message = error;
                // Views, the dialog and the uploading flag are changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploading = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (message == null) {
                            showShortToast("提交成功，请等待审核");
                            // This result code tells the calling screen to reload the verification
                            // status.
                            setResult(RESULT_PHOTO_SUBMITTED);
                            finish();
                        } else {
                            showShortToast(message);
                        }
                    }
                });
            }
        }.start();
    }

    /** null when the upload answered Result 1, else the text to show. */
    private String checkUpload(String result) {
        // A null answer from the upload is taken as a network failure.
        if (result == null) {
            return "网络请求异常，请稍后重试";
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString turns a numeric 1 into "1" as well, so both forms count as success.
            if ("1".equals(jsonObject.optString("Result"))) {
                return null;
            }
            String msg = jsonObject.optString("Msg");
            // The server's Msg is shown when present; an empty one, or a body that is not JSON,
            // gives the generic upload failure text.
            return TextUtils.isEmpty(msg) ? "上传失败，请稍后重试" : msg;
        } catch (JSONException e) {
            return "上传失败，请稍后重试";
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this window, so it is dismissed before the activity goes away
        // rather than left showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
