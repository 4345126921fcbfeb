/*
 * Base activity that puts a navigation title bar above the subclass's content. onCreate installs
 * the titled layout with the base setContentView, pushes the title bar down by the status bar
 * height, and wires a back button. After that, every setContentView override fills only the
 * content container, replacing what it held. Subclasses can set the title, hide or rebind the back
 * button, and add text or icon items on the right of the bar, keyed by id.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmero.lib_core.ui.navigation.NavigationLayout;
import com.solnotor.gezi.R;

import java.util.HashMap;
import java.util.Map;

public class TitledActivity extends LoadingBarActivity {

    /**
     * Icon names that addRightItem accepts; any other name with empty text adds nothing.
     */
    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        ICONS.put("search", R.drawable.ic_btn_search);
        ICONS.put("share", R.drawable.ic_share);
    }

    private LinearLayout titleLayout;
    private FrameLayout container;
    private NavigationLayout navLayout;
    private View backButton;
    private View.OnClickListener backClickListener;

    /**
     * Right-side views by caller id, so adding an item under a used id can remove the old view.
     */
    private Map<String, View> rightViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base version is called because the override below would throw here, since container
        // has not been found yet.
        super.setContentView(R.layout.titled_activity);
        WindowStyler.apply(getWindow());
        // Looks up the platform's status bar height; a missing resource leaves it at 0 and adds no
        // padding.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // Below API 19 nothing is added; e.g. a top padding of 10 px and a status bar of 72 px
        // give 82 px.
        int paddingTop = titleLayout.getPaddingTop() + ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)? 0 : statusBarHeight);
        titleLayout.setPadding(
                titleLayout.getPaddingLeft(),
                paddingTop,
                titleLayout.getPaddingRight(),
                titleLayout.getPaddingBottom()
        );
        container = (FrameLayout) findViewById(R.id.content_container);
        navLayout = (NavigationLayout) findViewById(R.id.nav_layout);
        backButton = findViewById(R.id.back_button);
        // A listener set through setBackClickListener before onCreate is kept instead of the
        // default.
        if (backClickListener == null) {
            backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default listener finishes only for clicks on the back button's own id.
                    switch (v.getId()) {
                        case R.id.back_button:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        backButton.setOnClickListener(this.backClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void setContentView(int layoutResID) {
        // container is set only in onCreate, so a call before super.onCreate throws.
        if (container != null) {
            container.removeAllViews();
        } else {
            throw new IllegalStateException("super.onCreate(Bundle) must be called first.");
        }
        LayoutInflater.from(this).inflate(layoutResID, container);
    }

    @Override
    public void setContentView(View view) {
        // Defaults to filling the container.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (container != null) {
            container.removeAllViews();
        } else {
            throw new IllegalStateException("super.onCreate(Bundle) must be called first.");
        }
        container.addView(view, params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is also called after the default back handling.
        finish();
    }

    @Override
    public void setTitle(int titleId) {
        // navLayout is set in onCreate; calling this before then throws a NullPointerException.
        navLayout.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        navLayout.setTitle(title);
    }

    public void setBackButtonVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
        if (backButton != null) {
            backButton.setOnClickListener(this.backClickListener);
        }
    }

    public void addRightItem(String id, String text, View.OnClickListener clickListener) {
        addRightItem(id, text, null, clickListener);
    }

    public void addRightItem(String id, String text, String icon, View.OnClickListener clickListener) {
        View child = null;
        int horizontalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.d_12);
        // Text takes precedence over the icon; the icon name is used only when text is null or
        // empty.
        if (!TextUtils.isEmpty(text)) {
            final TextView label = new TextView(this);
            label.setTextSize(18f);
            label.setTextColor(ColorResolver.getColorStateList(this, R.color.clickable_text_color_white));
            label.setGravity(Gravity.CENTER);
            label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            label.setText(text);
            label.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            child =label;
        } else if (ICONS.containsKey(icon)) {
            final ImageView imageView = new ImageView(this);
            child =imageView;
            imageView.setImageResource(ICONS.get(icon));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        } else {

            return;
        }
        child.setOnClickListener(clickListener);
        // Wrap-content width and full bar height, marked as a right item for NavigationLayout.
        NavigationLayout.LayoutParams params = new NavigationLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params.setComponentStyle(NavigationLayout.LayoutParams.ComponentStyle.RIGHT_ITEM);
        navLayout.addView(child, params);
        // An existing view with the same id is removed after the new one is added, and the map
        // then points at the new view.
        if (rightViews.containsKey(id)) {
            navLayout.removeItem(rightViews.get(id));
        }
        rightViews.put(id, child);
    }
}
