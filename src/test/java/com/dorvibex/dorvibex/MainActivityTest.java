package com.dorvibex.dorvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SurfaceView view;
    private List<String> startCalls;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        startCalls = engineCalls();
        ShadowLog.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> engineCalls() {
        idle();
        return ShadowLog.getLogsForTag("Engine").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startSetsUpTheBridgeAndCreatesTheWindow() {
        assertEquals("createWindow", startCalls.get(0));
        assertSame(activity, CInteraction.javaContext);
        assertSame(activity.getAssets(), CInteraction.getAssets());
        assertEquals(activity.getFilesDir().getAbsolutePath(), CInteraction.getAppDataPath());
        assertNotNull(CInteraction.handler);
    }

    @Test
    public void surfaceLifecycleReachesTheEngineAndWakesItToRender() {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
            idle();
            callback.surfaceDestroyed(holder);
        }
        controller.destroy();
        List<String> calls = engineCalls();
        assertEquals(List.of("createSwapchain 1 null", "resizeEvent 1 640 480 1"), calls.subList(0, 2)); // no Surface, mdpi
        assertTrue(calls.get(2).startsWith("render 1 "));
        assertEquals(List.of("destroySwapchain 1", "quitEvent 1"), calls.subList(3, calls.size()));
    }

    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void twoFingerTouchSendsEveryPointer() {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
        touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41);
        touch(MotionEvent.ACTION_UP, 11, 21);
        assertEquals(List.of("touchDownEvent 1 10 20 0", "touchDownEvent 1 30 40 1",
                "touchMoveEvent 1 11 21 0", "touchMoveEvent 1 31 41 1",
                "touchUpEvent 1 31 41 1", "touchUpEvent 1 11 21 0"), engineCalls());
    }

    @Test
    public void insetsBecomeSafeMargins() {
        view.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(5, 24, 0, 48)).build());
        assertEquals(List.of("safeMarginsChangeEvent 1 24 48 5 0"), engineCalls());
    }

    @Test
    public void toggleFullscreenTurnsItOnAndOff() {
        for (boolean fullscreen : new boolean[] {true, false}) {
            CInteraction.toggleFullscreen();
            idle();
            int flags = activity.getWindow().getAttributes().flags;
            assertEquals(fullscreen, (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        }
    }

    private Intent answer(int resultCode, Intent result) {
        idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, resultCode, result);
        return request;
    }

    @Test
    public void folderPickerSendsTheTreeOnOkAndNothingOnCancel() {
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AComics");
        CInteraction.launchFolderSelectActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, answer(Activity.RESULT_OK, new Intent().setData(tree)).getAction());
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        CInteraction.launchFolderSelectActivity();
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("folderSelectedEvent 1 " + tree), engineCalls());
    }

    @Test
    public void googleSignInSendsTheToken() {
        Account account = new Account("reader@example.com", "com.google");
        AccountManager accounts = AccountManager.get(activity);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, "oauth2:email", "token-1");
        CInteraction.launchGoogleOAuthActivity();
        answer(Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
        assertEquals(List.of("googleOAuthEvent 1 token-1"), engineCalls());
    }

    @Test
    public void systemAlertShowsTheMessageAndOkClosesIt() {
        CInteraction.showSystemAlert("Library updated");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Library updated", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
