/*
 * JavaFX helpers shared by the views: a yes/no dialog, and a call that returns the focus to the
 * main window, whose stage LDIGui stores in primaryStage at start.
 */
package dravetro.gui;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

public class GuiHelper {

	static Stage primaryStage;

	public static boolean yesNo(Alert.AlertType type, String title, String header, String content, boolean defaultYes, boolean fixStage) {
		Alert alert = new Alert(type, content, ButtonType.YES, ButtonType.NO);
		alert.setTitle(title);
		alert.setHeaderText(header);
		((Button) alert.getDialogPane().lookupButton(ButtonType.YES)).setDefaultButton(defaultYes);
		Optional<ButtonType> res = alert.showAndWait();
		if(fixStage) {
			fixPrimaryStage();
		}
		// Any result other than YES, including none at all, counts as no.
		return res.isPresent() && res.get() == ButtonType.YES;
	}

	/**
	 * Brings the main window to the front after a dialog.
	 */
	public static void fixPrimaryStage() {
		// Does nothing before start has stored the stage.
		if(primaryStage != null) {
			primaryStage.toFront();
			primaryStage.requestFocus();
		}
	}

}
