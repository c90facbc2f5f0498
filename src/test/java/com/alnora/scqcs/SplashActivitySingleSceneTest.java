package com.alnora.scqcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.service.GlobalParam;

/**
 * Job 1.2: the single-scene build's start, with the sample scene of src/single/assets in the app's assets. It runs in
 * a JVM of its own (pom.xml): GlobalParam keeps the build's type in a static field.
 */
@RunWith(SplashActivitySingleSceneTest.SingleSceneBuild.class)
public class SplashActivitySingleSceneTest {
    /** Robolectric with the single-scene build's assets (target/single-resources.ap_, as pom.xml makes it). */
    public static class SingleSceneBuild extends RobolectricTestRunner {
        public SingleSceneBuild(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.putAll(super.getBuildSystemApiProperties());
            properties.setProperty("android_resource_apk", "target/single-resources.ap_");
            return properties;
        }
    }

    @Before
    public void setUp() {
        AppRunner.useTestStorage();
    }

    @Test
    public void firstRunUnpacksTheSceneOnEntryAndALaterRunGoesOnByItself() throws Exception {
        AppRunner.server();
        Activity splash = AppRunner.launch();
        assertEquals(1, GlobalParam.getCurrentAppType());
        View entry = splash.findViewById(R.id.splash_entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertFalse(new File(DefinitionAdv.INSTALLED_FILE).exists());

        entry.performClick();
        Activity home = AppRunner.runUntil(splash, AudioTourTestActivityNew.class, 30000);
        assertTrue(home instanceof AudioTourTestActivityNew);
        assertTrue(new File(DefinitionAdv.INSTALLED_FILE).exists());
        assertTrue(new File(DefinitionAdv.getScenePath(11)).isDirectory());
        assertEquals("West Lake", ((TextView) home.findViewById(R.id.txt_title)).getText().toString());

        splash = AppRunner.launch();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_entry).getVisibility());
        assertTrue(AppRunner.runUntil(splash, AudioTourTestActivityNew.class, 30000) instanceof AudioTourTestActivityNew);
    }
}
