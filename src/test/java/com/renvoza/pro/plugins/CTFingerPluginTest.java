/*
 * Tests CTFingerPlugin through CordovaHost, using ShadowFingerprintManager as the device, whose
 * enrolled finger count each test sets. verify() calls verifyBiometrics with a tag and builds
 * CTBiometricCheckActivity from the intent it started. touchVerify() presses the verify button,
 * which shows the prompt dialog. The tests then make the shadow device succeed, fail or report an
 * error. Each outcome is checked as an answer whose text is the callback id plus " s" plus a JSON
 * code. A second group covers the stored on/off switch and the support check.
 */
package com.renvoza.pro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.renvoza.app.CordovaHost;
import com.welrario.fingerprintcompat.FingerManager;
import com.welrario.fingerprintcompat.R;
import com.welrario.fingerprintcompat.SharePreferenceUtil;
import com.welrario.fingerprintcompat.ui.CTBiometricCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CTFingerPluginTest {
    private final CordovaHost host = new CordovaHost();
    /**
     * Extracted from the application's fingerprint service. Each test gets a new instance, so each
     * one extracts it again.
     */
    private final ShadowFingerprintManager device =
            Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    private ActivityController<CTBiometricCheckActivity> screenController;
    private CTBiometricCheckActivity screen;

    private void enrol(int fingers) {
        device.setIsHardwareDetected(true);
        // Hardware is always reported as present, and the given number of fingers is enrolled.
        device.setDefaultFingerprints(fingers);
    }

    /** verifyBiometrics as the page calls it, then the check screen it starts. */
    private String verify(String tag) {
        // The arguments are a placeholder and the tag. The tests show tag 0 stored as the switch,
        // tag 1 hiding the change button and tag 2 hiding the back button.
        String id = host.exec("CTFingerPlugin", "verifyBiometrics", "[\"x\",\"" + tag + "\"]");
        screenController = Robolectric.buildActivity(CTBiometricCheckActivity.class,
                shadowOf(host.activity).getNextStartedActivity()).setup();
        screen = screenController.get();
        return id;
    }

    /** The user presses the verify button: the platform starts listening for a finger under the prompt. */
    private void touchVerify() {
        screen.findViewById(R.id.ct_biometric_verify_btn).performClick();
        host.idle();
        // The prompt must be showing before any finger outcome is simulated.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private void assertAnswer(String callbackId, String text) {
        String answers = host.answers();
        assertTrue(answers, answers.contains(callbackId + " s" + text));
    }

    private String storedSwitch() {
        return SharePreferenceUtil.getValue(host.activity, SharePreferenceUtil.KEY_FINGERS_ON_OFF);
    }

    private View dialogView(String text) {
        host.idle();
        // Finds the dialog by its fragment tag "CheckDialog", then checks that its description
        // contains the expected text.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("CheckDialog");
        assertNotNull(dialog);
        View view = dialog.getView();
        assertTrue(((android.widget.TextView) view.findViewById(R.id.ct_finger_dialog_des_tv)).getText().toString().contains(text));
        return view;
    }

    @Test
    public void matchingFingerAnswers200AndClosesTheScreen() {
        enrol(1);
        String id = verify("0");
        // The tag given to verifyBiometrics becomes the stored switch.
        assertEquals("0", storedSwitch());
        touchVerify();
        device.authenticationSucceeds();
        assertAnswer(id, "{\"code\":\"200\"");
        assertTrue(screen.isFinishing());
        // Success closes the prompt as well as finishing the screen.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void fiveRejectedFingersAnswer101() {
        enrol(1);
        String id = verify("1");
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ct_biometric_change_btn).getVisibility());
        touchVerify();
        // Four rejected fingers answer nothing and leave the screen open. The fifth answers 101
        // and finishes it.
        for (int i = 0; i < 4; i++) {
            device.authenticationFails();
        }
        assertEquals("", host.answers());
        assertFalse(screen.isFinishing());
        device.authenticationFails();
        assertAnswer(id, "{\"code\":\"101\"");
        assertTrue(screen.isFinishing());
        screenController.pause().stop().destroy();
        // The prompt is gone once the screen has been destroyed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void platformErrorAnswersItsCode() {
        enrol(1);
        String id = verify("0");
        touchVerify();
        // pendingCallback is the shadow's static copy of the callback that authenticate
        // registered. Raising the error through it sends the answer the platform's number, 7 for
        // lockout.
        FingerprintManager.AuthenticationCallback listening =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        listening.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked out");
        assertAnswer(id, "{\"code\":\"7\"");
    }

    @Test
    public void cancelledPromptAnswers106() {
        enrol(1);
        String id = verify("0");
        touchVerify();
        // The prompt's negative button cancels the check, and that answers 106.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertAnswer(id, "{\"code\":\"106\"");
    }

    @Test
    public void closingTheScreenAnswers106() {
        enrol(1);
        String id = verify("0");
        // The back button answers 106 and closes the screen.
        screen.findViewById(R.id.ct_biometric_back_btn).performClick();
        assertAnswer(id, "{\"code\":\"106\"");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchAccountAnswers104AndTag2LeavesTheSwitch() {
        enrol(1);
        // The switch is stored as 1 beforehand. Tag 2 must leave it unchanged.
        SharePreferenceUtil.saveData(host.activity, SharePreferenceUtil.KEY_FINGERS_ON_OFF, "1");
        String id = verify("2");
        assertEquals("1", storedSwitch());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ct_biometric_back_btn).getVisibility());
        screen.findViewById(R.id.ct_biometric_change_btn).performClick();
        assertAnswer(id, "{\"code\":\"104\"");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noEnrolledFingerShowsTheDialogThatAnswers107() {
        enrol(0);
        String id = verify("0");
        // The dialog fragment has to survive recreation, and its sure button must still answer 107
        // afterwards.
        screenController.recreate(); // turned while the dialog shows
        screen = screenController.get();
        dialogView("尚未开启指纹ID功能").findViewById(R.id.ct_finger_dialog_sure_tv).performClick();
        assertAnswer(id, "{\"code\":\"107\"");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void enrolmentChangedSinceUpdateAnswers105WithItsDialog() {
        enrol(1);
        // setBiometricsUpdate records the one-finger enrolment. Enrolling two fingers afterwards
        // counts as a change, so a matching finger answers 105 and shows the change dialog.
        host.exec("CTFingerPlugin", "setBiometricsUpdate", "[]");
        enrol(2);
        String id = verify("0");
        touchVerify();
        device.authenticationSucceeds();
        assertAnswer(id, "{\"code\":\"105\"");
        dialogView("系统生物识别信息发生变化");
    }

    @Test
    public void checkBiometricsSupportAnswersOneWithAnEnrolledFinger() {
        enrol(1);
        String id = host.exec("CTFingerPlugin", "checkBiometricsSupport", "[]");
        // With hardware present and one finger enrolled, the support check answers 1.
        assertAnswer(id, "{\"isSupport\":\"1\"");
    }

    @Test
    public void supportCheckTellsHardwareAndEnrolmentApart() {
        // checkSupport tells apart no hardware, hardware with nothing enrolled, and hardware with
        // an enrolled finger.
        device.setIsHardwareDetected(false);
        assertEquals(FingerManager.SupportResult.DEVICE_UNSUPPORTED, FingerManager.checkSupport(host.activity));
        enrol(0);
        assertEquals(FingerManager.SupportResult.SUPPORT_WITHOUT_DATA, FingerManager.checkSupport(host.activity));
        enrol(1);
        assertEquals(FingerManager.SupportResult.SUPPORT, FingerManager.checkSupport(host.activity));
    }

    @Test
    public void storedSwitchIsReadBack() {
        host.exec("CTFingerPlugin", "setBiometricsOnOff", "[\"x\",\"1\"]");
        // The value set just before is read back as the stored switch.
        assertAnswer(host.exec("CTFingerPlugin", "getBiometricsOnOff", "[\"x\"]"), "{\"switch\":\"1\"}");
    }

    @Test
    public void doFinishClosesTheScreen() {
        enrol(1);
        verify("0");
        // doFinish from the page closes the open check screen.
        host.exec("CTFingerPlugin", "doFinish", "[]");
        assertTrue(screen.isFinishing());
    }
}
