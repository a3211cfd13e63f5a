/*
 * Shows the results of all checks for the part behind the selected tree item, with one button per
 * solver the checks offer. Each event, whether a tab change, a tree selection, a context change,
 * an item reload or the colliding checkbox, calls refresh. refresh clears the view and reruns the
 * checks only when the tab is shown and the item has a part. A fix changes the part in memory;
 * then the main window writes and reloads the file and calls invalidateItem, which runs the checks
 * again.
 */
package dravetro.gui.view;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import dravetro.check.LDICAll;
import dravetro.check.LDICheckMessage;
import dravetro.check.LDICheckSolve;
import dravetro.data.LDIData;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

/**
 * Check tab: runs all checks on the part behind the selected tree item and offers their solvers.
 * Red buttons fix the file without further confirmation.
 */
public class LDIVCheck extends VBox implements LDIView {

	private final LDIGui main;
	private final CheckBox colliding;
	private final FlowPane solverPane;
	private final TextArea resultText;

	/**
	 * Set only by onTabSelection; false until the main window reports this tab as shown.
	 */
	private boolean isTabSelected;
	/**
	 * The last selected tree item, kept while the tab is hidden so the checks can run once it is
	 * shown.
	 */
	private TreeItem<LDIData> item;

	public LDIVCheck(LDIGui imain) {
		this.main = imain;
		super.setPadding(new Insets(10, 10, 10, 10));
		super.setSpacing(10.0);
		colliding = new CheckBox("Check colliding parts");
		// Toggling reruns the checks, passing the new checkbox state to LDICAll.
		colliding.setOnAction((ActionEvent e) -> {
			refresh();
		});
		solverPane = new FlowPane(10.0, 10.0);
		resultText = new TextArea();
		resultText.setEditable(false);
		VBox.setVgrow(resultText, Priority.ALWAYS);
		super.getChildren().addAll(colliding, solverPane, resultText);
	}

	@Override
	public void contextChanged() {
		refresh();
	}

	@Override
	public void invalidateItem(TreeItem<LDIData> invalid) {
		refresh();
	}

	@Override
	public void onTabSelection(boolean state) {
		this.isTabSelected = state;
		refresh();
	}

	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		this.item = newSel;
		refresh();
	}

	private void refresh() {
		solverPane.getChildren().clear();
		resultText.setText("");
		LDIData data;
		LDrawPart part;
		// Stops with an empty view when the tab is hidden, nothing is selected, or the item is a
		// folder or an unreadable file.
		if (!isTabSelected || item == null || (data = item.getValue()) == null || (part = data.getPart(main.ctx)) == null) {
			return;
		}
		LDICAll all = new LDICAll(main.ctx, part, colliding.isSelected());
		StringBuffer sb = new StringBuffer(all.getShortResult());
		sb.append("\n").append(all.getLongResult()).append("\n");
		// The per-line messages of all checks follow the long results, sorted by line number; a
		// line with two messages gives two output lines.
		all.getPartErrors().entrySet().stream()
				.sorted(Comparator.comparingInt((Map.Entry<LDrawLine,ArrayList<LDICheckMessage>> e) -> e.getKey().lineNr))
				.forEach(e -> e.getValue().forEach(m -> sb.append("line " + e.getKey().lineNr + ": " + m.text + "\n")));
		resultText.setText(sb.toString());
		// Null for a folder; then every button stays disabled.
		TreeItem<LDIData> changeableItem = main.getChangeableFile(item);
		if (all.getSolver() == null) {
			return;
		}
		for (LDICheckSolve s : all.getSolver()) {
			Button button = new Button(s.name);
			button.setTooltip(new Tooltip(s.description));
			// Hints are shown disabled and carry their advice in the tooltip; fixes are enabled
			// only when the part has a file to write.
			button.setDisable(!s.isFix() || changeableItem == null);
			if (s.isFix()) {
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					// The count of changed lines that fix returns is not used here.
					s.fix();
					// writes the file and checks again
					main.reexportChangedFile(changeableItem);
				});
			}
			solverPane.getChildren().add(button);
		}
	}

}
