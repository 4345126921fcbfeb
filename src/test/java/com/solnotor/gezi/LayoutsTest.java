/*
 * Checks that every layout file inflates under the app theme. It also checks that the attribute
 * and drawable ids that some code reads by position or as literal numbers still line up. Failures
 * in the first test are collected, so one run reports every broken layout.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppResources;

/** Every layout in src/main/res/layout inflates, and the ids the code uses as numbers keep their values. */
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The app theme is applied so that layouts using theme attributes resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            // The resource name is the file name up to its first dot, as in a.xml to a.
            String name = file.substring(0, file.indexOf('.'));
            try {
                // The layout id is looked up by reflection on R.layout. A parent is given but not
                // attached, so layout params are built as in real use.
                LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        // Comparing with an empty list prints every failure at once.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void numericIdsKeepTheirValues() {
        // AppResources keeps its own copies of these styleable arrays, and their order must match
        // R's.
        assertArrayEquals(AppResources.Styleable.NavigationLayout, new int[] {R.attr.navTitle, R.attr.navTitleStyle});
        assertArrayEquals(AppResources.Styleable.NavigationLayout_Layout,
                new int[] {R.attr.layout_componentStyle, R.attr.layout_fitRest, R.attr.layout_sizeFit});
        // StatisticLayoutInflater and WaveLoadingView read their styleables by position
        assertEquals(R.attr.core_statisticeDescrption, R.styleable.View[7]);
        assertEquals(R.attr.core_statisticEnabled, R.styleable.View[8]);
        assertArrayEquals(new int[] {R.attr.waveCornerRadius, R.attr.backWaveColor, R.attr.frontWaveColor, R.attr.waveBackgroundColor},
                R.styleable.WaveLoadingView);
        // CustomerServiceHelper decodes "resid.2130837665" and "resid.2130837666"; others decode these by name
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each id must decode to a bitmap. The hex form of the id names the one that fails.
        for (int id : new int[] {2130837665, 2130837666, R.drawable.ic_loading_bg, R.drawable.anonymous, R.mipmap.ic_launcher}) {
            assertNotNull(Integer.toHexString(id), BitmapFactory.decodeResource(res, id));
        }
        // The first literal id must be the anonymous drawable itself.
        assertEquals(2130837665, R.drawable.anonymous);
    }
}
