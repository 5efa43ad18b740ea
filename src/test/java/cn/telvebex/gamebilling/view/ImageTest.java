/*
 * Checks that Image.createImage loads an asset and scales it by the shared
 * OpeningAnimation.sRatio.
 */
package cn.telvebex.gamebilling.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @Test
    public void createImageLoadsTheAssetScaledByTheScreenRatio() throws Exception {
        // sRatio is a static field, so the finally block sets it back to 1.0 even when an
        // assertion fails, keeping other tests unaffected.
        OpeningAnimation.sRatio = 1.5f;
        try {
            Image image = Image.createImage(RuntimeEnvironment.getApplication(), "/telvebex/exit_splash.png");
            assertEquals(240, image.getWidth());
            assertEquals(120, image.getHeight());
        } finally {
            OpeningAnimation.sRatio = 1.0f;
        }
    }
}
