package com.dorvibex.dorvibex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.IOException;

public class MainActivity extends Activity implements SurfaceHolder.Callback, Handler.Callback {
    private static final int REQUEST_FOLDER = 1;
    private static final int REQUEST_ACCOUNT = 2;

    static {
        System.loadLibrary("dorvibex");
    }

    private long windowHandle;
    private long lastRenderTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CInteraction.javaContext = this;
        CInteraction.assetManager = getAssets();
        CInteraction.appDataPath = getFilesDir().getAbsolutePath();
        CInteraction.handler = new Handler(Looper.getMainLooper(), this);
        windowHandle = CInteraction.createWindow(CInteraction.assetManager);
        lastRenderTime = SystemClock.uptimeMillis();
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        view.setOnTouchListener(this::onTouch);
        view.setOnApplyWindowInsetsListener(this::onApplyInsets);
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        CInteraction.quitEvent(windowHandle);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CInteraction.createSwapchain(windowHandle, holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CInteraction.resizeEvent(windowHandle, width, height, getResources().getDisplayMetrics().density);
        CInteraction.wakeUpWindow();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CInteraction.destroySwapchain(windowHandle);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case CInteraction.MESSAGE_RENDER:
                long now = SystemClock.uptimeMillis();
                float deltaTime = (now - lastRenderTime) / 1000.0f;
                lastRenderTime = now;
                if (CInteraction.render(windowHandle, deltaTime)) {
                    CInteraction.wakeUpWindow();
                }
                return true;
            case CInteraction.MESSAGE_TOGGLE_FULLSCREEN:
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                return true;
            case CInteraction.MESSAGE_LAUCH_FOLDER_SELECT_ACTIVITY:
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
                return true;
            case CInteraction.MESSAGE_OPEN_GOOGLE_OAUTH:
                startActivityForResult(AccountManager.newChooseAccountIntent(
                        null, null, new String[] {"com.google"}, null, null, null, null), REQUEST_ACCOUNT);
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_FOLDER) {
            Uri uri = data.getData();
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            CInteraction.folderSelectedEvent(windowHandle, uri.toString());
        } else if (requestCode == REQUEST_ACCOUNT) {
            Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                    data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            AccountManager.get(this).getAuthToken(account, "oauth2:email", null, this, this::onAuthToken, CInteraction.handler);
        }
    }

    private void onAuthToken(AccountManagerFuture<Bundle> future) {
        try {
            CInteraction.googleOAuthEvent(windowHandle, future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
        }
    }

    private boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        int first = 0;
        int end = event.getPointerCount();
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
            first = event.getActionIndex();
            end = first + 1;
        }
        for (int i = first; i < end; ++i) {
            float x = event.getX(i);
            float y = event.getY(i);
            int id = event.getPointerId(i);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    CInteraction.touchDownEvent(windowHandle, x, y, id);
                    break;
                case MotionEvent.ACTION_MOVE:
                    CInteraction.touchMoveEvent(windowHandle, x, y, id);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    CInteraction.touchUpEvent(windowHandle, x, y, id);
                    break;
            }
        }
        return true;
    }

    private WindowInsets onApplyInsets(View view, WindowInsets insets) {
        Insets margins = insets.getSystemWindowInsets();
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            margins = Insets.max(margins, Insets.of(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()));
        }
        CInteraction.safeMarginsChangeEvent(windowHandle, margins.top, margins.bottom, margins.left, margins.right);
        return insets;
    }
}
