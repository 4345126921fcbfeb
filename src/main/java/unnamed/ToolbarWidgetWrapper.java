/*
 * Adapts a Toolbar to DecorToolbar by caching title, subtitle, logos, navigation icon and
 * description, and pushing each to the toolbar only while its displayOptions bit allows it: 8 for
 * title and subtitle, 1 and 2 for the logo, 4 for navigation icon and description, 0x10 for the
 * custom view. Setters store the value and then run an update step, and setDisplayOptions acts
 * only on bits that changed, so values set while a bit is off appear once it turns on. The
 * constructor seeds the cache from the toolbar and theme and routes navigation clicks to the
 * window callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.widget.DecorToolbar;
import android.support.v7.widget.TintTypedArray;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class ToolbarWidgetWrapper implements DecorToolbar {
    Toolbar toolbar;
    CharSequence title;
    Window.Callback windowCallback;
    boolean menuPrepared;
    private View customView;
    private Drawable logo;
    private Drawable defaultLogo;
    private Drawable navigationIcon;
    private int displayOptions;
    private CharSequence subtitle;
    private CharSequence navigationDescription;
    /**
     * True once a title was given explicitly or the toolbar already had one; setWindowTitle is
     * then ignored.
     */
    private boolean titleSet;
    /**
     * Resource used as the navigation description whenever the text description is empty.
     */
    private int navigationDescriptionRes;
    /**
     * Navigation icon shown when none was set, taken from the theme or from the toolbar's own
     * icon.
     */
    private Drawable defaultNavigationIcon;

    public ToolbarWidgetWrapper(Toolbar toolbar, boolean readStyle) {
        this(toolbar, readStyle, R.string.abc_action_bar_up_description,
                R.drawable.abc_ic_ab_back_material);
    }

    /**
     * readStyle selects reading ActionBar style attributes; navigationDescriptionResId is the
     * navigation description resource, applied after them.
     */
    public ToolbarWidgetWrapper(Toolbar toolbar, boolean readStyle, int navigationDescriptionResId, int navigationIconResId) {
        // Starting at 0 makes any non-zero resource id count as new in setNavigationDescriptionRes
        // below.
        this.navigationDescriptionRes = 0;
        this.toolbar = toolbar;
        this.title = toolbar.getTitle();
        this.subtitle = toolbar.getSubtitle();
        this.titleSet = this.title != null;
        this.navigationIcon = toolbar.getNavigationIcon();
        // The attribute array must be recycled after the last read, which happens once either
        // branch finishes.
        final TintTypedArray a = TintTypedArray
                .obtainStyledAttributes(toolbar.getContext(), null, R.styleable.ActionBar,
                        R.attr.actionBarStyle, 0);
        this.defaultNavigationIcon = a.getDrawable(R.styleable.ActionBar_homeAsUpIndicator);
        if (readStyle) {
            final CharSequence titleText = a.getText(R.styleable.ActionBar_title);
            if (!TextUtils.isEmpty(titleText)) {
                // displayOptions is still 0 here, so setTitle, setSubtitle, the logo setters and
                // setNavigationIcon only cache; setDisplayOptions below pushes what its bits
                // allow.
                setTitle(titleText);
            }
            final CharSequence subtitleText = a.getText(R.styleable.ActionBar_subtitle);
            if (!TextUtils.isEmpty(subtitleText)) {
                setSubtitle(subtitleText);
            }
            final Drawable logoDrawable = a.getDrawable(R.styleable.ActionBar_logo);
            if (logoDrawable != null) {
                setLogoDrawable(logoDrawable);
            }
            final Drawable iconDrawable = a.getDrawable(R.styleable.ActionBar_icon);
            if (iconDrawable != null) {
                // The icon attribute fills defaultLogo and the logo attribute fills logo, so with
                // bits 1 and 2 both set the logo attribute is shown.
                setLogo(iconDrawable);
            }
            if (this.navigationIcon == null && this.defaultNavigationIcon != null) {
                setNavigationIcon(this.defaultNavigationIcon);
            }
            // Every set bit counts as changed because the old value was 0; e.g. bit 8 pushes the
            // cached title and subtitle.
            setDisplayOptions(a.getInt(R.styleable.ActionBar_displayOptions, 0));
            final int customNavigationLayout = a.getResourceId(R.styleable.ActionBar_customNavigationLayout, 0);
            if (customNavigationLayout != 0) {
                setCustomView(LayoutInflater.from(this.toolbar.getContext()).inflate(customNavigationLayout, this.toolbar, false));
                // setCustomView only adds the view when bit 0x10 is already on; OR-ing it in makes
                // it a changed bit, so setDisplayOptions adds the view.
                setDisplayOptions(this.displayOptions | 0x10);
            }
            final int height = a.getDimensionPixelSize(R.styleable.ActionBar_height, 0);
            if (height > 0) {
                final ViewGroup.LayoutParams layoutParams = this.toolbar.getLayoutParams();
                layoutParams.height = height;
                this.toolbar.setLayoutParams(layoutParams);
            }
            final int insetStart = a.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetStart, -1);
            final int insetEnd = a.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetEnd, -1);
            // -1 marks an unset inset; if only one side is set the other becomes 0, e.g. start 16
            // with end unset gives (16, 0).
            if (insetStart >= 0 || insetEnd >= 0) {
                this.toolbar
                        .setContentInsetsRelative(Math.max(insetStart, 0), Math.max(insetEnd, 0));
            }
            final int titleTextStyle = a.getResourceId(R.styleable.ActionBar_titleTextStyle, 0);
            if (titleTextStyle != 0) {
                this.toolbar.setTitleTextAppearance(this.toolbar.getContext(), titleTextStyle);
            }
            final int subtitleTextStyle = a.getResourceId(R.styleable.ActionBar_subtitleTextStyle, 0);
            if (subtitleTextStyle != 0) {
                this.toolbar.setSubtitleTextAppearance(this.toolbar.getContext(), subtitleTextStyle);
            }
            final int popupTheme = a.getResourceId(R.styleable.ActionBar_popupTheme, 0);
            if (popupTheme != 0) {
                this.toolbar.setPopupTheme(popupTheme);
            }
        } else {
            // Assigned directly rather than through setDisplayOptions, so no update step runs and
            // the toolbar keeps what it already shows.
            this.displayOptions = computeDefaultNavigationFlags();
        }
        a.recycle();
        // Applies navigationDescriptionResId only if the toolbar has no content description yet;
        // the result is then read back as the current description.
        setNavigationDescriptionRes(navigationDescriptionResId);
        // With bit 4 off, e.g. options 11, the description is not pushed, so this reads back the
        // toolbar's empty value while navigationDescriptionRes still keeps the id.
        this.navigationDescription = this.toolbar.getNavigationContentDescription();
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // Built once with the title known at construction; later title changes do not reach
            // this item.
            final ActionMenuItem item = new ActionMenuItem(ToolbarWidgetWrapper.this.toolbar.getContext(),
                    0, android.R.id.home, 0, 0, ToolbarWidgetWrapper.this.title);

            @Override
            public void onClick(View view) {
                if (ToolbarWidgetWrapper.this.windowCallback != null && ToolbarWidgetWrapper.this.menuPrepared) {
                    ToolbarWidgetWrapper.this.windowCallback.onMenuItemSelected(0, this.item);
                }
            }
        });
    }

    public void setNavigationDescriptionRes(int resId) {
        // The same id is ignored; a new id is always stored but applied only when the toolbar has
        // no description, so an existing description wins.
        if (resId != this.navigationDescriptionRes) {
            this.navigationDescriptionRes = resId;
            if (TextUtils.isEmpty(this.toolbar.getNavigationContentDescription())) {
                setNavigationContentDescriptionRes(this.navigationDescriptionRes);
            }
        }
    }


    private int computeDefaultNavigationFlags() {
        // 11 sets bits 1, 2 and 8; a toolbar that already has a navigation icon gets 15, adding
        // bit 4, and that icon becomes the default.
        int flags = 11;
        if (this.toolbar.getNavigationIcon() != null) {
            flags = 15;
            this.defaultNavigationIcon = this.toolbar.getNavigationIcon();
        }
        return flags;
    }

    public Context getThemedContext() {
        return this.toolbar.getContext();
    }

    @Override
    public void setWindowCallback(Window.Callback callback) {
        this.windowCallback = callback;
    }

    @Override
    public void setWindowTitle(CharSequence charSequence) {
        // Window titles never replace an explicit title or one the toolbar had at construction.
        if (!this.titleSet) {
            setTitleInternal(charSequence);
        }
    }

    @Override
    public CharSequence getTitle() {
        // Reads the toolbar rather than the cache, so it returns null after bit 8 has been turned
        // off.
        return this.toolbar.getTitle();
    }

    public void setTitle(CharSequence charSequence) {
        this.titleSet = true;
        setTitleInternal(charSequence);
    }

    private void setTitleInternal(CharSequence charSequence) {
        this.title = charSequence;
        // The cache always updates, so turning bit 8 on later shows this title.
        if ((this.displayOptions & 8) != 0) {
            this.toolbar.setTitle(charSequence);
        }
    }

    public void setSubtitle(CharSequence charSequence) {
        // Unlike setTitle, this does not mark the title as set.
        this.subtitle = charSequence;
        if ((this.displayOptions & 8) != 0) {
            this.toolbar.setSubtitle(charSequence);
        }
    }

    @Override
    public void setLogo(int resId) {
        Drawable drawable = null;
        if (resId != 0) {
            drawable = AppCompatResources.getDrawable(getThemedContext(), resId);
        }
        setLogo(drawable);
    }

    @Override
    public void setLogo(Drawable drawable) {
        this.defaultLogo = drawable;
        updateLogo();
    }

    @Override
    public void setIcon(int resId) {
        Drawable drawable = null;
        if (resId != 0) {
            drawable = AppCompatResources.getDrawable(getThemedContext(), resId);
        }
        // Icons go to logo, the field preferred when bit 1 is on.
        setLogoDrawable(drawable);
    }

    public void setLogoDrawable(Drawable drawable) {
        this.logo = drawable;
        updateLogo();
    }

    private void updateLogo() {
        Drawable drawable = null;
        // Without bit 2 no logo shows; with bits 2 and 1 logo wins over defaultLogo; with bit 2
        // alone defaultLogo shows, e.g. options 3 with a null logo show defaultLogo.
        if ((this.displayOptions & 2) != 0) {
            if ((this.displayOptions & 1) != 0) {
                drawable = this.logo != null ? this.logo : this.defaultLogo;
            } else {
                drawable = this.defaultLogo;
            }
        }
        this.toolbar.setLogo(drawable);
    }

    public void setDisplayOptions(int options) {
        // XOR isolates the changed bits: going from 11 to 15 gives 4, so only the navigation
        // description and icon are updated.
        int changed = displayOptions ^ options;
        this.displayOptions = options;
        if (changed != 0) {
            if ((changed & 4) != 0) {
                // When bit 4 turns off the description is left on the toolbar and only the icon is
                // cleared.
                if ((options & 4) != 0) {
                    updateNavigationContentDescription();
                }
                updateNavigationIcon();
            }
            if ((changed & 3) != 0) {
                updateLogo();
            }
            if ((changed & 8) != 0) {
                if ((options & 8) != 0) {
                    this.toolbar.setTitle(this.title);
                    this.toolbar.setSubtitle(this.subtitle);
                } else {
                    this.toolbar.setTitle(null);
                    this.toolbar.setSubtitle(null);
                }
            }
            if ((changed & 0x10) != 0 && this.customView != null) {
                if ((options & 0x10) != 0) {
                    this.toolbar.addView(this.customView);
                } else {
                    this.toolbar.removeView(this.customView);
                }
            }
        }
    }

    public void setCustomView(View view) {
        // The old view is removed only if it was shown, meaning bit 16 was on.
        if (!(this.customView == null || (displayOptions & 16) == 0)) {
            this.toolbar.removeView(this.customView);
        }
        this.customView = view;
        if (this.customView != null && (displayOptions & 16) != 0) {
            this.toolbar.addView(this.customView);
        }
    }

    public void setNavigationIcon(Drawable drawable) {
        this.navigationIcon = drawable;
        updateNavigationIcon();
    }

    private void updateNavigationIcon() {
        if ((this.displayOptions & 4) != 0) {
            Toolbar toolbar = this.toolbar;
            // A cleared icon falls back to the default, so setNavigationIcon(null) still shows the
            // default while bit 4 is on.
            Drawable drawable = this.navigationIcon != null ? this.navigationIcon : this.defaultNavigationIcon;
            toolbar.setNavigationIcon(drawable);
            return;
        }
        this.toolbar.setNavigationIcon(null);
    }

    public void setNavigationContentDescription(CharSequence charSequence) {
        this.navigationDescription = charSequence;
        updateNavigationContentDescription();
    }

    public void setNavigationContentDescriptionRes(int resId) {
        // Resource 0 becomes null, which makes the update fall back to navigationDescriptionRes.
        setNavigationContentDescription(resId == 0 ? null : getThemedContext().getString(resId));
    }

    private void updateNavigationContentDescription() {
        if ((this.displayOptions & 4) != 0) {
            // Pushed only while bit 4 is on; otherwise the text stays cached until
            // setDisplayOptions turns the bit on.
            if (TextUtils.isEmpty(this.navigationDescription)) {
                this.toolbar.setNavigationContentDescription(this.navigationDescriptionRes);
            } else {
                this.toolbar.setNavigationContentDescription(this.navigationDescription);
            }
        }
    }
}
