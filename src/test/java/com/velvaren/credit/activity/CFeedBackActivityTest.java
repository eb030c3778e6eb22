/*
 * Drives the feedback screen against the stub server: each invalid phone/content pair must be
 * refused with its own toast, the content field must stop at 200 characters, and a valid
 * submission must finish the screen and add exactly one record holding the phone and text.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Feedback from the settings screen (api/question/feedback), with the content rules checked first. */
@RunWith(RobolectricTestRunner.class)
public class CFeedBackActivityTest {

    @Test
    public void feedbackIsCheckedThenReachesTheBackend() throws Exception {
        StubServer s = TestSupport.server();
        // The count is taken first because the server state is shared, so the final check looks
        // only at the one record this test adds.
        int before = s.state.feedback().size();
        final CFeedBackActivity a = Robolectric.buildActivity(CFeedBackActivity.class, new Intent()).setup().get();
        EditText content = (EditText) a.findViewById(R.id.et_fendback_context);
        EditText phone = (EditText) a.findViewById(R.id.et_feedback_phone);

        // Each row gives the phone, the content and the expected toast: an empty phone, a 10-digit
        // phone, blank content, an emoji (a surrogate pair), and symbols only.
        String[][] mistakes = {
                {"", "还款提醒很好用", "请输入手机号码"},
                {"1396255000", "还款提醒很好用", "请输入正确的手机号码"},
                {"13962550003", "  ", "请填写完整的内容"},
                {"13962550003", "还款提醒很好用\uD83D\uDE00", "暂不支持输入表情符号"},
                {"13962550003", "@#￥%……", "输入的内容无效，请重新输入"}};
        for (String[] m : mistakes) {
            phone.setText(m[0]);
            content.setText(m[1]);
            a.findViewById(R.id.right_txt).performClick();
            assertEquals(m[2], ShadowToast.getTextOfLatestToast());
        }

        // typing past 200 characters: the extra one is taken off again
        content.setText(new String(new char[200]).replace('\0', '好'));
        content.setSelection(200);
        content.getText().append("!");
        // The appended 201st character is removed again, so the length falls back to 200 and the
        // counter reads zero left.
        assertEquals(200, content.length());
        assertEquals("你还可输入0个字", ((TextView) a.findViewById(R.id.tv_textnum)).getText().toString());

        // The phone field still holds 13962550003 from the last mistake row, which is why the
        // received record is expected to carry that number.
        String text = "希望增加还款提醒，谢谢！";
        content.setText(text);
        a.findViewById(R.id.right_txt).performClick();
        // Submission is asynchronous, so this polls for up to 5000 ms for the screen to finish.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        }, 5000));
        assertEquals("意见反馈提交成功", ShadowToast.getTextOfLatestToast());
        List<String[]> received = s.state.feedback();
        assertEquals(before + 1, received.size());
        // Only the first two fields of the received record are compared: phone, then content.
        assertArrayEquals(new String[] {"13962550003", text}, new String[] {received.get(before)[0], received.get(before)[1]});
    }
}
