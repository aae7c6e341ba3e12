/*
 * Drives the three-screen password reset against the test backend. The first screen fetches a
 * captcha under a key, the second checks an SMS code, and the third submits the new password. The
 * secret codes are never read from the UI: logged pulls them from the server's log, so each step
 * helper replays the steps before it to reach its screen with real codes. stepOne, stepTwo and
 * stepThree chain in that order, and each builds the next activity from the intent the previous
 * screen started. Assertions read toasts, started intents and the outcome of a later login.
 */
package cn.quarovik.babyonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordTest extends BackendTestBase {

    /**
     * Scans the whole server log and keeps the suffix of the last line that starts with prefix, so
     * after a resend the newest code wins. Returns null when no line matches.
     */
    private String logged(String prefix) {
        String value = null;
        for (String line : server.log()) {
            if (line.startsWith(prefix)) {
                value = line.substring(prefix.length());
            }
        }
        return value;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Toast counts add up across a test, so callers pass how many toasts they have already seen,
     * and this waits for one more before reading the latest text.
     */
    private static String toastAfter(int toasts) throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private ForgetPasswordFirstActivity stepOne() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        // The forgot-password click on the login screen starts an intent, and that same intent
        // builds the first step, so its extras match what the app sent.
        ForgetPasswordFirstActivity first = Robolectric.buildActivity(ForgetPasswordFirstActivity.class, waitForStart(login)).setup().get();
        // The captcha key arrives from the server asynchronously. Until it is set, the log line
        // holding its answer cannot be looked up.
        waitFor(() -> first.key != null);
        return first;
    }

    private void sendStepOne(ForgetPasswordFirstActivity first, String name, String phone, String code) {
        type(first, R.id.name_et, name);
        type(first, R.id.phone_et, phone);
        type(first, R.id.code_et, code);
        first.findViewById(R.id.next_btn).performClick();
    }

    private ForgetPasswordSecondActivity stepTwo() throws Exception {
        ForgetPasswordFirstActivity first = stepOne();
        // The captcha answer is looked up by the current key, so this has to run after stepOne has
        // waited for the key.
        sendStepOne(first, "张三", "13800000001", logged("CAPTCHA " + first.key + ": "));
        return Robolectric.buildActivity(ForgetPasswordSecondActivity.class, waitForStart(first)).setup().get();
    }

    private ForgetPasswordThirdActivity stepThree() throws Exception {
        ForgetPasswordSecondActivity second = stepTwo();
        // The SMS code is read from the log line written when step one passed, as the first test
        // confirms.
        type(second, R.id.code_et, logged("SMS to 13800000001: "));
        second.findViewById(R.id.next_btn).performClick();
        return Robolectric.buildActivity(ForgetPasswordThirdActivity.class, waitForStart(second)).setup().get();
    }

    private static void submit(ForgetPasswordThirdActivity third, String password, String confirmation) {
        type(third, R.id.new_password_et, password);
        type(third, R.id.confirm_password_et, confirmation);
        third.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void stepOneShowsTheCaptchaAndTheRightCodeOpensStepTwo() throws Exception {
        ForgetPasswordFirstActivity first = stepOne();
        waitFor(() -> first.codeImage.getDrawable() != null);
        // A null latest toast means loading the captcha showed no error.
        assertNull(ShadowToast.getTextOfLatestToast());

        sendStepOne(first, "张三", "13800000001", logged("CAPTCHA " + first.key + ": "));
        assertEquals(ForgetPasswordSecondActivity.class.getName(), waitForStart(first).getComponent().getClassName());
        // Moving on finishes the first screen, so Back cannot return to an already used captcha.
        assertTrue(first.isFinishing());
        assertTrue(logged("SMS to 13800000001: ").matches("\\d{6}"));
    }

    @Test
    public void stepOneWrongCodeOrWrongNameOrPhoneGetsANewCaptcha() throws Exception {
        ForgetPasswordFirstActivity first = stepOne();
        String key = first.key;
        sendStepOne(first, "张三", "13800000001", "wrong");
        assertEquals("验证码输入错误", toastAfter(0));
        // A failed check replaces the key, which voids the old captcha answer, and it empties the
        // code field.
        assertNotEquals(key, first.key);
        assertEquals("", text(first, R.id.code_et));

        // The key is read again because the failure above replaced it. The correct captcha with a
        // phone that does not match the name must still fail, raising the toast count to two.
        key = first.key;
        sendStepOne(first, "张三", "13800000002", logged("CAPTCHA " + key + ": "));
        assertEquals("姓名或手机号输入错误！", toastAfter(1));
        assertNotEquals(key, first.key);
        // Neither failure started another screen.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void stepTwoRefusesAWrongSmsCodeAndTheSentOneOpensStepThree() throws Exception {
        ForgetPasswordSecondActivity second = stepTwo();
        type(second, R.id.code_et, "wrong");
        second.findViewById(R.id.next_btn).performClick();
        assertEquals("短信码输入错误！", toastAfter(0));
        assertNull(shadowOf(second).getNextStartedActivity());

        type(second, R.id.code_et, logged("SMS to 13800000001: "));
        second.findViewById(R.id.next_btn).performClick();
        assertEquals(ForgetPasswordThirdActivity.class.getName(), waitForStart(second).getComponent().getClassName());
    }

    @Test
    public void resendCountsDownFromSixtyBeforeTheButtonSendsAgain() throws Exception {
        ForgetPasswordSecondActivity second = stepTwo();
        Button send = second.sendButton;
        send.performClick();
        // After a click, the button label becomes the number of seconds left, starting at 60, and
        // the button stays unclickable while counting down.
        waitFor(() -> "60".equals(send.getText().toString()));
        assertFalse(send.isClickable());
        // Two SMS lines: one from passing step one and one from this resend.
        assertEquals(2, server.log().stream().filter(l -> l.startsWith("SMS to 13800000001")).count());

        // Advancing the main looper one second at a time steps the label from 59 down to 1. The
        // 60th second restores the original label and makes the button clickable again.
        for (int left = 59; left > 0; left--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(String.valueOf(left), send.getText().toString());
            assertFalse(send.isClickable());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("发送", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void stepThreeSetsTheNewPasswordAndLoginTakesIt() throws Exception {
        ForgetPasswordThirdActivity third = stepThree();
        submit(third, "newpass1", "newpass1");
        assertEquals("密码修改成功", toastAfter(0));
        assertTrue(third.isFinishing());
        // Logging in with the new password reaches MainTabActivity, which shows the server stored
        // it.
        assertEquals(MainTabActivity.class.getName(), waitForStart(logIn("zhangsan", "newpass1")).getComponent().getClassName());
    }

    @Test
    public void stepThreeShortOrMismatchedPasswordShowsTheServersMessageAndClearsBoth() throws Exception {
        ForgetPasswordThirdActivity third = stepThree();
        submit(third, "abc", "abc");
        // A failure toast joins a fixed first line with the server's message after a newline, and
        // both password fields are cleared after each failure.
        assertEquals("密码修改失败\n新密码长度不能少于6位", toastAfter(0));
        assertEquals("", text(third, R.id.new_password_et));
        assertEquals("", text(third, R.id.confirm_password_et));

        submit(third, "newpass1", "newpass2");
        assertEquals("密码修改失败\n确认密码与新密码不一致", toastAfter(1));
        assertEquals("", text(third, R.id.new_password_et));
        assertEquals("", text(third, R.id.confirm_password_et));

        // Emptying the server's parents array makes the reset request end in 500. The toast then
        // has only the fixed line, and the screen stays open.
        server.data().put("parents", new JSONArray());
        submit(third, "newpass1", "newpass1");
        assertEquals("密码修改失败", toastAfter(2));
        assertTrue(server.log().get(server.log().size() - 1).matches("PUT /reset_passwords/.* -> 500"));
        assertFalse(third.isFinishing());
    }
}
