/*
 * Runs the launch screen. On each start it resets the per-permission prompt markers, then waits
 * two seconds. If the privacy agreement was accepted before, it opens SDLActivity; otherwise it
 * shows the agreement dialog. The dialog's two links are spans that load a page into an embedded
 * WebView, whose layout appears once the page finishes loading. Agreeing stores the flag and
 * launches SDLActivity, and declining closes the activity.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.List;

import ry.asklink.mobile.R;

public class SplashActivity extends Activity {
    private SharedPreferences sharedPreferences;
    
    // WebView相关组件
    private WebView protocolWebView;
    private RelativeLayout webViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A splash that is not the task root, or was reopened from recents history, closes at once
        // without touching preferences or the layout.
        if (!isTaskRoot() || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            finish();
            return;
        }

        sharedPreferences = getSharedPreferences("user_settings", Context.MODE_PRIVATE);
        // Read before the reset below; the flag is stored as the int 1, not as a boolean.
        boolean agreed = sharedPreferences.getInt("privacy_agreed", 0) == 1;

        // 每次启动时，清空所有权限标记
        SharedPreferences.Editor editor = sharedPreferences.edit();
        List<String> allPermissions = new ArrayList<>();
        allPermissions.addAll(AppConfig.normalPermissions);
        allPermissions.addAll(AppConfig.privacyPermissions);
        
        // Keys are "perm_" plus the permission name. A permission listed in both AppConfig lists
        // is simply written twice with 0.
        for (String permission : allPermissions) {
            // 0 代表从未被引导请求过
            editor.putInt("perm_" + permission, 0);
        }
        editor.apply();

        setContentView(R.layout.activity_splash);
        SetThemeMode(true);

        // The Handler is bound to the main thread's Looper, so the delayed body runs on the UI
        // thread and may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to do once the user has left the splash with back.
                if (isFinishing()) return;
                if (agreed) {
                    launchSDL();
                } else {
                    // setWebView has to run before the links can be used, because each span's
                    // onClick loads into protocolWebView.
                    setWebView();
                    setHyperlink();

                    Button btnAgree = findViewById(R.id.btn_agree);
                    Button btnDisagree = findViewById(R.id.btn_disagree);
                    ImageButton webviewClose = findViewById(R.id.btn_webview_back);
        
                    // Closing only hides the page layout; the agreement dialog underneath stays
                    // visible.
                    webviewClose.setOnClickListener(v -> webViewLayout.setVisibility(View.GONE));
    
                    btnAgree.setOnClickListener(v -> {
                        // Stored before launching, so the next start takes the agreed branch and
                        // skips the dialog.
                        sharedPreferences.edit().putInt("privacy_agreed", 1).apply();
                        launchSDL();
                    });
        
                    btnDisagree.setOnClickListener(v -> {
                        finish();
                        // Passing 0, 0 removes the exit animation.
                        overridePendingTransition(0, 0);
                    });
                }
            }
        }, 2000);
    }

    private void setWebView() {
        webViewLayout = findViewById(R.id.webView_layout);
        
        // 初始化WebView
        protocolWebView = findViewById(R.id.protocol_webview);
        WebSettings webSettings = protocolWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        protocolWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("J-WEB", "开始加载: " + url);
            }
    
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("J-WEB", "加载完成: " + url);
                // The page layout is shown here rather than on click, so it appears only after a
                // load has finished.
                webViewLayout.setVisibility(View.VISIBLE);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads load the target into this same WebView and return true, so links
                // inside the protocol pages stay in the embedded view. The String form serves
                // older platform versions.
                view.loadUrl(request.getUrl().toString());
                return true; // 表示我们已经处理了该 URL
            }
    
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true; // 表示我们已经处理了该 URL
            }
    
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("J-WEB", "加载失败: " + error.getDescription());
            }
        });
    }

    private void launchSDL() {
        Intent intent = new Intent(SplashActivity.this, SDLActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in SDLActivity does
        // not return here.
        finish();
    }

    // 设置超链接
    private void setHyperlink() {
        LinearLayout dialogAgreement = findViewById(R.id.dialog_agreement);
        dialogAgreement.setVisibility(View.VISIBLE);

        TextView tvContent = findViewById(R.id.tv_content);

        // 创建带超链接的SpannableString
        String content = "欢迎使用远程助手！为保障您的权益，请在使用前仔细阅读并同意《用户协议》和《隐私政策》。\n\n您点击下方按钮表示已阅读并接受以上内容。";
        SpannableString spannableString = new SpannableString(content);

        // 添加超链接（不显示下划线）
        String link1 = "《用户协议》";
        // The link text must appear verbatim in content. Otherwise indexOf returns -1 and setSpan
        // rejects the range.
        int startIndex1 = content.indexOf(link1);
        int endIndex1 = startIndex1 + link1.length();
        spannableString.setSpan(new NoUnderlineSpan("https://oss.vendor.example/protocol/Usage_Terms.html", ContextCompat.getColor(this, R.color.blue), link1), startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String link2 = "《隐私政策》";
        int startIndex2 = content.indexOf(link2);
        int endIndex2 = startIndex2 + link2.length();
        spannableString.setSpan(new NoUnderlineSpan("https://oss.vendor.example/protocol/Privacy_Policy.html", ContextCompat.getColor(this, R.color.blue), link2), startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置TextView
        tvContent.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void SetThemeMode(boolean isLightTheme) {
        Window window = getWindow();
        View decorView = window.getDecorView();
    
        // 设置状态栏和导航栏颜色为白色
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.WHITE);
    
        // 保存原窗口的 Flag
        int currentFlags = window.getAttributes().flags;
    
        // 临时清除窗口的 Flag
        WindowManager.LayoutParams params = window.getAttributes();
        // params is the window's own attribute object. It is first applied with no flags; the
        // saved flags are then put back into it, adjusted, and applied again further down.
        params.flags = 0; // 清除所有已设置的 Flag
        window.setAttributes(params);
    
        // 恢复 Flag 属性（保持原有设置）
        params.flags = currentFlags;
    
        // 强制刷新 UI
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw beneath the status bar, which
        // ends up transparent.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    
        // 取消半透明状态栏和导航栏，导航栏才会显示为白色
        params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    
        // 允许绘制系统栏背景
        params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
    
        // 应用最终设置
        window.setAttributes(params);
    
        // 状态栏透明，导航栏白色
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.WHITE);
    
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        // A light appearance asks for dark status and navigation bar icons, which stay readable on
        // the white and transparent bars.
        windowInsetsController.setAppearanceLightStatusBars(isLightTheme);
        windowInsetsController.setAppearanceLightNavigationBars(isLightTheme);
    }

    // 自定义ClickableSpan，去掉链接的下划线
    public class NoUnderlineSpan extends ClickableSpan {
        private int color;
        private String url;
        private String protocolName;

        /**
         * An inner class rather than a static one, because onClick uses the activity's
         * protocolWebView and findViewById.
         */
        public NoUnderlineSpan(String url, int color, String protocolName) {
            this.url = url;
            this.color = color;
            this.protocolName = protocolName;
        }

        @Override
        public void onClick(View widget) {
            // Only starts the load and sets the title; the layout becomes visible later, in
            // onPageFinished.
            protocolWebView.loadUrl(this.url);
            TextView webviewTitle = findViewById(R.id.protocol_title);
            webviewTitle.setText(protocolName);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            // Keeps the default link styling from super, except for the colour passed in and the
            // removed underline.
            ds.setUnderlineText(false);
        }
    }
}
