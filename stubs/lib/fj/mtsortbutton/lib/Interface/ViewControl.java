/* Stand-in: FJMtSortButton's page callback (fj.mtsortbutton.lib.Interface.ViewControl): called once per page with the inflated view. */
package fj.mtsortbutton.lib.Interface;

import android.view.View;

public interface ViewControl {
    void setView(View view, int type);
}
