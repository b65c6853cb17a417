/*
 * Exercises AssetsHelper against the Robolectric app's files folder. Map configs are copied into
 * the config path, kept while the recorded version matches, and recopied with older files cleared
 * once it differs. User assets copy only after that folder exists, and report failure when a
 * target cannot be written.
 */
package com.fenvovel.mapkit;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AssetsHelper copying the map configs and the user's assets into the engine's folder. */
@RunWith(RobolectricTestRunner.class)
public class AssetsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both helpers resolve names against getConfigPath, so they see exactly the files that
     * copyMapConfigs writes there.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(AssetsHelper.getConfigPath(context), name).toPath()));
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(AssetsHelper.getConfigPath(context), name).toPath(), text.getBytes());
    }

    @Test
    public void mapConfigsAreCopiedOncePerVersion() throws Exception {
        assertEquals(context.getFilesDir().getAbsolutePath() + "/tnmapkit/res/", AssetsHelper.getConfigPath(context));
        assertEquals("1.0", AssetsHelper.getSdkVersion(context));
        AssetsHelper.copyMapConfigs(context);
        assertTrue(read("config_day.json").contains("#F2EFE9"));

        // Overwriting a copied file and copying again proves that a second call with an unchanged
        // version keeps the edit rather than recopying.
        write("config_day.json", "changed");
        AssetsHelper.copyMapConfigs(context);
        assertEquals("changed", read("config_day.json"));

        // Recording version 0.9 against the SDK's 1.0 forces a recopy. stale.json must be gone
        // afterwards, so the folder is cleared, not just overwritten.
        write("version.properties", "version=0.9");
        write("stale.json", "{}");
        AssetsHelper.copyMapConfigs(context);
        assertTrue(read("config_day.json").contains("#F2EFE9"));
        assertFalse(new File(AssetsHelper.getConfigPath(context), "stale.json").exists());
    }

    @Test
    public void userAssetsAreCopiedOnlyIntoAnExistingConfigFolder() throws Exception {
        // Before copyMapConfigs has created the config folder, copyUserAssets returns false.
        assertFalse(AssetsHelper.copyUserAssets(context, "user_res"));
        AssetsHelper.copyMapConfigs(context);
        assertTrue(AssetsHelper.copyUserAssets(context, "user_res"));
        assertTrue(read("user.properties").contains("default_key"));

        // Replacing user.properties with a directory makes the copy fail, and that has to come
        // back as false rather than as an exception.
        new File(AssetsHelper.getConfigPath(context), "user.properties").delete();
        new File(AssetsHelper.getConfigPath(context), "user.properties").mkdir();
        assertFalse(AssetsHelper.copyUserAssets(context, "user_res"));
    }
}
