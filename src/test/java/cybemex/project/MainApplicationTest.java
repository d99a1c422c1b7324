/*
 * Checks that the application Robolectric starts under AppTestRunner is a MainApplication, that it
 * is the instance MainApplication.getInstance returns and already initialized, and that strings
 * and styleables resolve through the app's R.
 */
package cybemex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.cybemex.werewolfChina.R;

@RunWith(AppTestRunner.class)
public class MainApplicationTest {

    @Test
    public void manifestStartsMainApplicationWithItsResources() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        assertTrue(app.isInitialized());
        assertEquals("狼人杀", app.getString(R.string.app_name));
        // The MaterialButton_text index from the widgets library's R class must equal the one in
        // the app's R, so an attribute read through either class lands on the same slot.
        assertEquals(com.widgets.R.styleable.MaterialButton_text, R.styleable.MaterialButton_text);
    }
}
