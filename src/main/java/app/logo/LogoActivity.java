/*
 * Runs the launch screen: a presenter works out how the app was opened, then the activity either
 * leaves at once, shows a first-run guide, or shows the splash image, optional ad and skip
 * countdown that the presenter drives through the LogoView callbacks. Every way out goes through
 * toMain, which passes the presenter's parsed destination to Main2Activity as extras or returns a
 * result instead.
 */
package app.logo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ishugui.R;
import com.tormedex.activity.Main2Activity;
import com.tormedex.utils.SpUtils;

import org.json.JSONObject;

import ui.LogoView;

/**
 * 启动页: 首次启动显示引导,之后显示启动图与倒计时
 */
public class LogoActivity extends Activity implements LogoView {
    private LogoPresenter presenter;
    private ImageView logoImage;
    private View adView;
    private Button skipButton;
    /**
     * Set by the first toMain call, so the guide button, the skip button and the countdown cannot
     * start the main screen twice.
     */
    private boolean mainStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        logoImage = findViewById(R.id.logo_image);
        adView = findViewById(R.id.logo_ad);
        skipButton = findViewById(R.id.logo_skip);

        presenter = new LogoPresenter(this, this);
        // The open type is loaded before parseIntent and getOpenType are used below.
        presenter.loadOpenType();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // An intent whose scheme equals the single_scheme string and that the presenter rejects
        // closes the screen before parseIntent runs.
        if (uri != null && getString(R.string.single_scheme).equals(uri.getScheme()) && !presenter.isValidSchemeIntent(intent)) {
            finish();
            return;
        }
        presenter.parseIntent(intent);
        if (presenter.getOpenType() == 2) {//链接与文件直接进入
            toMain();
            return;
        }
        // A false or missing isAppInitialized flag means first run: the guide is shown and initApp
        // waits for its button. Otherwise the app is initialised right away. The presenter is
        // started in both cases.
        if (!SpUtils.getInstance(this).getBoolean("isAppInitialized")) {
            showGuide();
        } else {
            presenter.initApp();
        }
        presenter.start();
    }

    private void showGuide() {
        findViewById(R.id.logo_guide).setVisibility(View.VISIBLE);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.initApp();
                toMain();
            }
        });
    }

    @Override
    public void setLogoFromUrl(String uri) {
        // Only the path part of the URI is used, so it must name a local file; if the file cannot
        // be decoded the image is left empty.
        logoImage.setImageDrawable(Drawable.createFromPath(Uri.parse(uri).getPath()));
    }

    @Override
    public void setLogoFromLocal() {
        logoImage.setImageResource(R.drawable.logo_splash);
    }

    @Override
    public void setAdInfo() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLogoOnClickListener(final String actionString, final JSONObject jsonObject, final String actionType) {
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLogoAction(actionString, jsonObject, actionType);
            }
        });
    }

    @Override
    public void setCountTime(String text, boolean skipEnabled) {
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setText(text);
        skipButton.setEnabled(skipEnabled);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.skipToMain();
            }
        });
    }

    @Override
    public void gxbShowTips() {
        Toast.makeText(this, R.string.gxb_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void toMain() {
        // Returns early once started or while the activity is closing, so repeated calls do
        // nothing.
        if (mainStarted || isFinishing()) {
            return;
        }
        mainStarted = true;
        // When opened from the library store, the presenter finishes with a result and the main
        // screen is not opened.
        if (presenter.isFromLibraryStore()) {
            presenter.finishWithResult();
            return;
        }
        Intent intent = new Intent(this, Main2Activity.class);
        // These extra keys are the ones Main2Activity.route reads.
        intent.putExtra("goWhere", presenter.getGoWhere());
        intent.putExtra("bookId", presenter.getBookId());
        intent.putExtra("chapterId", presenter.getChapterId());
        intent.putExtra("position", presenter.getPosition());
        intent.putExtra("customUri", presenter.getCustomUri());
        startActivity(intent);
        finish();
    }
}
