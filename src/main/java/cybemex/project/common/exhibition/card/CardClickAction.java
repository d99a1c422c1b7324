/*
 * Click listener base for card views, carrying an enabled flag that starts true; subclasses supply
 * the click.
 */
package cybemex.project.common.exhibition.card;

import android.view.View;

public abstract class CardClickAction implements View.OnClickListener {
    private boolean enabled = true;

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

}
