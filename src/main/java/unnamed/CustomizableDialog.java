/*
 * Dialog that lets the caller adjust its window layout params each time it starts, through a
 * WindowConfigurer given at construction.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class CustomizableDialog extends Dialog {

    public interface WindowConfigurer {
        void configure(WindowManager.LayoutParams lp);
    }

    private WindowConfigurer configurer;

    public CustomizableDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomizableDialog(Context context, int themeResId, WindowConfigurer configurer) {
        this(context, themeResId);
        this.configurer = configurer;
    }

    @Override
    public void onStart() {
        if (configurer != null) {
            // The params are edited in place and then written back, because setAttributes is what
            // applies the changes; without a configurer the theme's window layout stays.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            configurer.configure(params);
            getWindow().setAttributes(params);
        }
    }
}
