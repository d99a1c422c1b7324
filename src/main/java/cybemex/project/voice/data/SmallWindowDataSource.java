/*
 * Declares a data source whose only state is one string field initialised to an empty string, and
 * whose destroy does nothing.
 */
package cybemex.project.voice.data;

import com.core.contract.DataSource;
import com.common.lifecycle.Destroyable;

public class SmallWindowDataSource implements Destroyable, DataSource {

    private String sefRole = "";

    @Override
    public void destroy() {

    }
}
