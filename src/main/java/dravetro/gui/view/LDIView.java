package dravetro.gui.view;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;

import dravetro.data.LDIData;

/**
 * A tab of the main window that shows the selected tree item.
 */
public interface LDIView {

	void contextChanged();

	void invalidateItem(TreeItem<LDIData> invalid);

	void onTabSelection(boolean state);

	void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active);

}
