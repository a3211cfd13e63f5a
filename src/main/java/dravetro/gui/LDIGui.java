/*
 * Runs the JavaFX application. start reads the settings from ".ldi.properties" in the user's home
 * folder, builds the edit and check views and a tree of the workspace, and wires tree and tab
 * selection to each view. The tree holds folders, model files ending in ldr, mpd or dat, and each
 * file's sub-parts, and every model file is read while the tree is built. Views write changed
 * parts back through getChangeableFile and reexportChangedFile, which reload the file item and
 * call invalidateItem on each view.
 */
package dravetro.gui;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import dravetro.context.LDIContext;
import dravetro.data.LDIData;
import dravetro.gui.view.LDIVCheck;
import dravetro.gui.view.LDIVEdit;
import dravetro.gui.view.LDIView;
import dravetro.ldraw.LDrawPart;

/**
 * The main window: the workspace tree on the left, the views in tabs on the right.
 */
public class LDIGui extends Application {

	/**
	 * Shared with the views, which pass it to the checks and to part loading.
	 */
	public LDIContext ctx;
	private final TreeView<LDIData> tree = new TreeView<LDIData>();
	private final TabPane tabs = new TabPane();
	/**
	 * Index i here matches tab i, which both listeners rely on to tell each view whether it is the
	 * one shown.
	 */
	private List<LDIView> views;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		GuiHelper.primaryStage = stage;
		File settings = new File(System.getProperty("user.home"), ".ldi.properties");
		ctx = new LDIContext(settings);
		LDIVEdit edit = new LDIVEdit(this);
		LDIVCheck check = new LDIVCheck(this);
		views = List.of(edit, check);
		tabs.getTabs().addAll(new Tab("Edit", edit), new Tab("Check", check));
		tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
		// n is the new tab index. Each view learns whether it is now shown, so the check view runs
		// its checks only while visible.
		tabs.getSelectionModel().selectedIndexProperty().addListener((obs, o, n) -> {
			for(int i = 0; i < views.size(); i++) {
				views.get(i).onTabSelection(i == n.intValue());
			}
		});
		// Each view gets the new selection, hidden ones too, with a flag telling whether its tab
		// is the current one.
		tree.getSelectionModel().selectedItemProperty().addListener((obs, o, n) -> {
			for(int i = 0; i < views.size(); i++) {
				views.get(i).selUpdated(obs, o, n, i == tabs.getSelectionModel().getSelectedIndex());
			}
		});
		Button workspace = new Button("Workspace...");
		workspace.setOnAction(e -> configContext());
		VBox left = new VBox(10.0, workspace, tree);
		left.setPadding(new Insets(10, 10, 10, 10));
		VBox.setVgrow(tree, Priority.ALWAYS);
		BorderPane root = new BorderPane(tabs, null, null, null, left);
		stage.setScene(new Scene(root, 1200, 800));
		stage.setTitle("LDraw model checker");
		stage.show();
		// Built after the scene is shown; every model file in the workspace is read here.
		buildTree();
		// The first tab is selected before the listener exists, so the edit view is told directly.
		edit.onTabSelection(true);
		// On a first run without a settings file, the dialog opens at once to ask for the folders.
		if(!settings.exists()) {
			configContext();
		}
	}

	public void configContext() {
		Dialog<ButtonType> dialog = new Dialog<ButtonType>();
		dialog.setTitle("Workspace");
		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
		TextField workspace = new TextField(ctx.getWorkspace());
		TextField library = new TextField(ctx.getLibrary());
		TextField author = new TextField((ctx.getDefaultAuthor() != null) ? ctx.getDefaultAuthor() : "");
		GridPane grid = new GridPane();
		grid.setHgap(10.0);
		grid.setVgap(10.0);
		grid.addRow(0, new Label("Workspace folder"), workspace);
		grid.addRow(1, new Label("LDraw library folder"), library);
		grid.addRow(2, new Label("Default author"), author);
		dialog.getDialogPane().setContent(grid);
		// Closing the dialog counts as cancel; then nothing changes, and only the focus returns to
		// the main window.
		if(dialog.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK) {
			ctx.setWorkspace(workspace.getText());
			// setLibrary empties the part cache only when the folder changed.
			ctx.setLibrary(library.getText());
			ctx.setDefaultAuthor(author.getText());
			try {
				ctx.save();
			} catch(IOException e) {
				// A failed save is only printed; the new settings still apply for this session,
				// the tree is rebuilt and the views are told.
				System.err.println("cannot save settings: " + e);
			}
			buildTree();
			for(LDIView v : views) {
				v.contextChanged();
			}
		}
		GuiHelper.fixPrimaryStage();
	}

	private void buildTree() {
		// The root is the workspace folder; with the default "." that is the working folder of the
		// process.
		TreeItem<LDIData> root = new TreeItem<LDIData>(new LDIData(new File(ctx.getWorkspace())));
		fill(root);
		root.setExpanded(true);
		tree.setRoot(root);
	}

	/**
	 * Gives a folder item its sub-folders and model files, a file item its sub-parts.
	 */
	private void fill(TreeItem<LDIData> item) {
		// Cleared first so that refilling an item after a reload does not duplicate its children.
		item.getChildren().clear();
		File file = item.getValue().file;
		// listFiles gives null for a model file or an unreadable folder, so only folders gain file
		// children.
		File[] files = file.listFiles();
		if(files != null) {
			// Sorted by path, so the order does not depend on the order the file system lists.
			Arrays.sort(files);
			for(File f : files) {
				// Extensions match in any case: "Car.LDR" passes and "readme.txt" does not. Every
				// folder is shown, even one with no model files.
				if(f.isDirectory() || f.getName().toLowerCase().matches(".*\\.(ldr|mpd|dat)")) {
					TreeItem<LDIData> child = new TreeItem<LDIData>(new LDIData(f));
					fill(child);
					item.getChildren().add(child);
				}
			}
		}
		// For a folder getPart returns null, since it is no regular file. For a model file, the
		// sub-part items hold the very objects of its subParts list, so changes to them reach the
		// part that reexportChangedFile writes.
		LDrawPart part = item.getValue().getPart(ctx);
		if(part != null && part.subParts != null) {
			for(LDrawPart sp : part.subParts) {
				item.getChildren().add(new TreeItem<LDIData>(new LDIData(sp)));
			}
		}
	}

	public void refreshItem(TreeItem<LDIData> item) {
		// A sub-part has no file of its own, so its file item is reloaded instead.
		if(item.getValue().sub != null) {
			refreshItem(item.getParent());
			return;
		}
		// The row is kept and reselected because refilling replaces the children. If the rows
		// above changed, that row may now show another item.
		int row = tree.getSelectionModel().getSelectedIndex();
		// A fresh LDIData has no cached part, so fill reads the file from disk again.
		item.setValue(new LDIData(item.getValue().file));
		fill(item);
		tree.getSelectionModel().clearAndSelect(row);
		for(LDIView v : views) {
			v.invalidateItem(item);
		}
	}

	/**
	 * @return the file item that holds the item's part, null for a folder
	 */
	public TreeItem<LDIData> getChangeableFile(TreeItem<LDIData> item) {
		if(item == null) {
			return null;
		}
		if(item.getValue().sub != null) {
			return item.getParent();
		}
		// A folder gives null, which the check view uses to disable its fix buttons.
		return item.getValue().file.isFile() ? item : null;
	}

	public void reexportChangedFile(TreeItem<LDIData> fileItem) {
		try {
			// Writes the in-memory part, as a fix has changed it, over the model file.
			fileItem.getValue().getPart(ctx).write(fileItem.getValue().file);
		} catch(IOException e) {
			System.err.println("cannot write " + fileItem.getValue().file + ": " + e);
		}
		// Runs after a failed write too, reloading whatever is on disk.
		refreshItem(fileItem);
	}

}
