/*
 * Shows the part behind the selected tree item and offers buttons that edit that part in place.
 * Selection, tab and context events all lead to refresh(). refresh() resolves the part, fills the
 * text fields from its header values and enables editing only when main returns a changeable file
 * for the item. Each edit action runs one LDrawEdit operation on the cached part, asks main to
 * re-export the changeable item and shows the returned count of changed lines. A clipboard list
 * holds copies of parts, and the inline actions can embed those copies into the current part.
 */
package dravetro.gui.view;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import dravetro.base.LDIWorker;
import dravetro.data.LDIData;
import dravetro.gui.GuiHelper;
import dravetro.gui.LDIGui;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public class LDIVEdit extends VBox implements LDIView {

	private final LDIGui main;
	private final Button refreshButton;
	private final Button addClipboardSingle;
	private final Button addClipboardTrans;
	private final BorderPane noDetailPane;
	private final VBox partPane;
	private final Text resultText;
	private final TextField givenFilename;
	private final TextField givenName;
	private final TextField author;
	private final TextField description;
	private final TextField license;
	/**
	 * Backs clipboardView and is shared by both add buttons, Clear and the clipboard inline
	 * actions; entries are not deduplicated, so adding the same part twice lists it twice.
	 */
	private final ObservableList<LDrawPart> clipboard;
	private final ListView<LDrawPart> clipboardView;

	/**
	 * While false, refresh() resets part and changeableItem to null and returns before touching
	 * any control.
	 */
	private boolean isTabSelected;
	/**
	 * Latest selection received through selUpdated; may be null, and is read again at click time
	 * by the refresh button.
	 */
	private TreeItem<LDIData> item;
	/**
	 * Result of main.getChangeableFile for item; null disables partPane, and the guarded edit
	 * methods then return without doing anything.
	 */
	private TreeItem<LDIData> changeableItem;
	/**
	 * Resolved from item through data.getPart(main.ctx) in refresh(); it is the target of every
	 * edit and clipboard action.
	 */
	private LDrawPart part;

	/**
	 * Builds the whole layout once: a head row with action buttons and the clipboard list, then a
	 * StackPane whose two overlaid panes refresh() switches by visibility.
	 */
	public LDIVEdit(LDIGui imain) {
		this.main = imain;
		this.clipboard = FXCollections.observableArrayList();
		super.setPadding(new Insets(10, 10, 10, 10));
		super.setSpacing(10.0);
		{/* head */
			HBox head = new HBox();
			head.setSpacing(10.0);
			super.getChildren().add(head);
			VBox left = new VBox();
			left.setSpacing(10.0);
			head.getChildren().add(left);
			HBox line;
			{/* refresh */
				line = new HBox();
				line.setSpacing(10.0);
				line.setAlignment(Pos.CENTER_LEFT);
				left.getChildren().add(line);
				refreshButton = new Button("Refresh item");
				refreshButton.setOnAction((ActionEvent e) -> {
					// Reads the item field when clicked, so it always refreshes the current
					// selection, not the one present at construction.
					main.refreshItem(item);
				});
				refreshButton.setMaxHeight(Double.MAX_VALUE);
				line.getChildren().add(refreshButton);
				line.getChildren().add(new Text("Refresh item (reload file, rescan directory...)"));
			}
			{/* clipboard add buttons */
				line = new HBox();
				line.setSpacing(10.0);
				line.setAlignment(Pos.CENTER_LEFT);
				left.getChildren().add(line);
				line.getChildren().add(new Text("Clipboard"));
				addClipboardSingle = new Button("Add this element");
				addClipboardSingle.setOnAction((ActionEvent e) -> {
					// part is read at click time; addToClipboard returns early if it is null.
					addToClipboard(part, false);
				});
				line.getChildren().add(addClipboardSingle);
				addClipboardTrans = new Button("Add this element with all self-refs");
				addClipboardTrans.setOnAction((ActionEvent e) -> {
					addToClipboard(part, true);
				});
				line.getChildren().add(addClipboardTrans);
				Button button = new Button("Clear");
				button.setOnAction((ActionEvent e) -> {
					clipboard.clear();
				});
				line.getChildren().add(button);
			}
			{/* clipboard view */
				clipboardView = new ListView<>(clipboard);
				// Cells show each part's best filename; empty or null cells get their text
				// cleared, because ListView reuses cells and would otherwise keep stale text.
				clipboardView.setCellFactory((ListView<LDrawPart> view) -> {
					return new ListCell<>() {
						@Override
						public void updateItem(LDrawPart listitem, boolean empty) {
							super.updateItem(listitem, empty);
							if(!empty && listitem != null) {
								setText(listitem.getBestFilename());
							} else {
								setText(null);
							}
						}
					};
				});
				clipboardView.setEditable(false);
				// Multiple selection lets the "Selected clipboard" action embed several entries in
				// one call.
				clipboardView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
				clipboardView.setPrefSize(100, 50);
				clipboardView.setMaxWidth(Double.MAX_VALUE);
				clipboardView.setMaxHeight(Double.MAX_VALUE);
				HBox.setHgrow(clipboardView, Priority.ALWAYS);
				head.getChildren().add(clipboardView);
			}
		}
		// Holds noDetailPane and partPane on top of each other; refresh() makes exactly one of
		// them visible.
		StackPane detailPane = new StackPane();
		VBox.setVgrow(detailPane, Priority.ALWAYS);
		super.getChildren().add(detailPane);
		{/* empty bottom line */
			HBox line = new HBox();
			line.setSpacing(10.0);
			line.setAlignment(Pos.CENTER_LEFT);
			super.getChildren().add(line);
		}
		{/* no detail */
			noDetailPane = new BorderPane();
			detailPane.getChildren().add(noDetailPane);
			noDetailPane.setCenter(new Text("No item selected or no details available for selected item."));
		}
		{/* part details */
			partPane = new VBox();
			detailPane.getChildren().add(partPane);
			HBox line;
			{/* Attention */
				line = new HBox();
				line.setPadding(new Insets(0, 0, 0, 0));
				line.setAlignment(Pos.CENTER);
				// The red background matches the -fx-base colour given to every button that
				// changes the file.
				line.setStyle("-fx-background-color: #F73F3F;");
				partPane.getChildren().add(line);
				Text attention = new Text("Attention! Activating red buttons will modify your file without further confirmation!");
				line.getChildren().add(attention);
			}
			{/* result line */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(10, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Result of last edit operation:"));
				resultText = new Text();
				line.getChildren().add(resultText);
			}
			{/* given file name */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Given filename"));
				givenFilename = new TextField();
				givenFilename.setPrefWidth(200);
				HBox.setHgrow(givenFilename, Priority.ALWAYS);
				line.getChildren().add(givenFilename);
				// Its state is passed as the fixRefs argument of LDrawEdit.renamePart when Set is
				// clicked.
				final CheckBox renameFixRefs = new CheckBox("Fix refs.");
				renameFixRefs.setSelected(true);
				line.getChildren().add(renameFixRefs);
				Button button = new Button("Set");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					setGivenFilename(givenFilename.getText(), renameFixRefs.isSelected());
				});
				line.getChildren().add(button);
			}
			{/* given name */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Given name"));
				givenName = new TextField();
				givenName.setPrefWidth(200);
				HBox.setHgrow(givenName, Priority.ALWAYS);
				line.getChildren().add(givenName);
				Button button = new Button("Set");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					setGivenName(givenName.getText());
				});
				line.getChildren().add(button);
			}
			{/* author */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Author"));

				author = new TextField();
				author.setPrefWidth(200);
				HBox.setHgrow(author, Priority.ALWAYS);
				line.getChildren().add(author);
				Button button = new Button("<<def");
				button.setOnAction((ActionEvent e) -> {
					// A null default author means the workspace has none configured. The user may
					// then open the configuration; otherwise fixPrimaryStage is called. In both
					// cases the return leaves the field unchanged.
					String defAuthor = main.ctx.getDefaultAuthor();
					if (defAuthor == null) {
						if (GuiHelper.yesNo(Alert.AlertType.CONFIRMATION, "Author not configured", "Default author is not configured yes", "Do you want to configure your workspace now?", false, false)) {
							main.configContext();
						} else {
							GuiHelper.fixPrimaryStage();
						}
						return;
					}
					author.setText(defAuthor);
				});
				line.getChildren().add(button);

				// Recursive and Ovr. existing are passed as the recursive and overwrite arguments
				// of LDrawEdit.setAuthor; the last argument is always false here.
				final CheckBox authorRecursive = new CheckBox("Recursive");
				authorRecursive.setSelected(true);
				line.getChildren().add(authorRecursive);
				final CheckBox authorOverwrite = new CheckBox("Ovr. existing");
				authorOverwrite.setSelected(true);
				line.getChildren().add(authorOverwrite);

				button = new Button("Set");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					setAuthor(authorRecursive.isSelected(), authorOverwrite.isSelected());
				});
				line.getChildren().add(button);
			}
			{/* description */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Description"));
				description = new TextField();
				description.setPrefWidth(200);
				HBox.setHgrow(description, Priority.ALWAYS);
				line.getChildren().add(description);
				Button button = new Button("Set");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					setDescription();
				});
				line.getChildren().add(button);
			}
			{/* license */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("License"));

				license = new TextField();
				// Starting text, reapplied by the <<OMR button; refresh() replaces it with the
				// part's own license when a part is shown.
				license.setText("Redistributable under CCAL version 2.0 : see CAreadme.txt");
				license.setPrefWidth(200);
				HBox.setHgrow(license, Priority.ALWAYS);
				line.getChildren().add(license);
				Button button = new Button("<<OMR");
				button.setOnAction((ActionEvent e) -> {
					license.setText("Redistributable under CCAL version 2.0 : see CAreadme.txt");
				});
				line.getChildren().add(button);
				final CheckBox licenseRecursive = new CheckBox("Recursive");
				licenseRecursive.setSelected(true);
				line.getChildren().add(licenseRecursive);
				final CheckBox licenseOverwrite = new CheckBox("Ovr. existing");
				licenseOverwrite.setSelected(true);
				line.getChildren().add(licenseOverwrite);

				button = new Button("Set");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					setLicense(licenseRecursive.isSelected(), licenseOverwrite.isSelected());
				});
				line.getChildren().add(button);
			}
			{/* several */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Several"));
				// One Recursive checkbox drives all three buttons on this row.
				final CheckBox severalRecursive = new CheckBox("Recursive");
				severalRecursive.setSelected(true);
				line.getChildren().add(severalRecursive);
				Button button;
				button = new Button("Sync given name to filename");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					syncNames(severalRecursive.isSelected());
				});
				line.getChildren().add(button);
				button = new Button("Resolve ~moved part refs.");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					resolveMoved(severalRecursive.isSelected());
				});
				line.getChildren().add(button);
				button = new Button("Remove unresolvable part refs.");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					removeUnresolvable(severalRecursive.isSelected());
				});
				line.getChildren().add(button);
			}
			{/* inline */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Inline Parts"));
				Button button;
				// false embeds only referenced parts of UNOFFICIAL origin; true embeds every
				// referenced part that resolves.
				button = new Button("Unofficial used");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					inlineParts(false);
				});
				line.getChildren().add(button);
				button = new Button("All used");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					inlineParts(true);
				});
				line.getChildren().add(button);
				button = new Button("Selected clipboard");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					inlineClipboard(false);
				});
				line.getChildren().add(button);
				button = new Button("All clipboard");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					inlineClipboard(true);
				});
				line.getChildren().add(button);
			}
			{/* exchange part ref */
				line = new HBox();
				line.setSpacing(10.0);
				line.setPadding(new Insets(0, 0, 10, 0));
				line.setAlignment(Pos.CENTER_LEFT);
				partPane.getChildren().add(line);
				line.getChildren().add(new Text("Exchange part ref."));
				Button button;
				TextField renameRefOld = new TextField();
				HBox.setHgrow(renameRefOld, Priority.ALWAYS);
				renameRefOld.setPrefWidth(100);
				// The text is passed to exchangeRef unchanged, so the file ending must be typed as
				// part of the name.
				renameRefOld.setTooltip(new Tooltip("include file ending"));
				line.getChildren().add(renameRefOld);
				line.getChildren().add(new Text("=>"));
				TextField renameRefNew = new TextField();
				HBox.setHgrow(renameRefNew, Priority.ALWAYS);
				renameRefNew.setPrefWidth(100);
				renameRefNew.setTooltip(new Tooltip("include file ending"));
				line.getChildren().add(renameRefNew);
				final CheckBox renameRecursive = new CheckBox("Recursive");
				renameRecursive.setSelected(true);
				line.getChildren().add(renameRecursive);
				button = new Button("Exchange");
				button.setStyle("-fx-base: #F73F3F;");
				button.setOnAction((ActionEvent e) -> {
					exchangeRef(renameRefOld.getText(), renameRefNew.getText(), renameRecursive.isSelected());
				});
				line.getChildren().add(button);
			}
		}
	}

	/**
	 * Copies the default author into an empty author field. The following refresh() then
	 * overwrites the field with the part's author whenever a part is shown.
	 */
	@Override
	public void contextChanged() {
		if (author.getText().length() == 0) {
			String defAuthor = main.ctx.getDefaultAuthor();
			if (defAuthor != null) {
				author.setText(defAuthor);
			}
		}
		refresh();
	}

	/**
	 * The argument is ignored; the whole view is rebuilt from the current selection.
	 */
	@Override
	public void invalidateItem(TreeItem<LDIData> invalid) {
		refresh();
	}

	/**
	 * Showing the tab triggers a full refresh, so the panel reflects the current selection.
	 */
	@Override
	public void onTabSelection(boolean state) {
		this.isTabSelected = state;
		refresh();
	}

	/**
	 * Only newSel is used; obs, oldSel and active are ignored.
	 */
	@Override
	public void selUpdated(ObservableValue<? extends TreeItem<LDIData>> obs, TreeItem<LDIData> oldSel, TreeItem<LDIData> newSel, boolean active) {
		this.item = newSel;
		refresh();
	}

	private void refresh() {
		// Reset first, so a failed lookup or a hidden tab never leaves an earlier part or file for
		// the edit buttons to act on.
		changeableItem = null;
		part = null;
		resultText.setText("");
		if (!isTabSelected) {
			return;
		}
		LDIData data;
		// Short-circuiting calls getPart only when item and its value exist; the assignment leaves
		// part null whenever any step fails.
		if (item == null || (data = item.getValue()) == null || (part = data.getPart(main.ctx)) == null) {
			refreshButton.setDisable(true);
			addClipboardSingle.setDisable(true);
			addClipboardTrans.setDisable(true);
			noDetailPane.setVisible(true);
			partPane.setVisible(false);
			return;
		} else {
			refreshButton.setDisable(false);
			addClipboardSingle.setDisable(false);
			addClipboardTrans.setDisable(false);
			// Null given names are shown as empty strings; author, description and license are set
			// directly.
			givenFilename.setText((part.givenFilename != null) ? part.givenFilename : "");
			givenName.setText((part.givenName != null) ? part.givenName : "");
			author.setText(part.author);
			description.setText(part.description);
			license.setText(part.license);
			noDetailPane.setVisible(false);
			partPane.setVisible(true);
		}
		// Looked up only after a part is found. A null result keeps the fields visible but
		// disables the whole edit pane.
		changeableItem = main.getChangeableFile(item);
		partPane.setDisable(changeableItem == null);
	}

	/**
	 * Adds one copy of toAdd, made by copyWithoutSubs with its best filename. When transitive,
	 * walks its part references and adds one copy of each distinct referenced part of SELF origin.
	 */
	private void addToClipboard(LDrawPart toAdd, boolean transitive) {
		if (toAdd == null) {
			return;
		}
		// The copy, not the live part, goes into the list, so the clipboard entry is a separate
		// object from the part being edited.
		LDrawPart copy = toAdd.copyWithoutSubs(null, toAdd.getBestFilename(), 1);
		clipboard.add(copy);
		if (transitive) {
			LDIWorker w = new LDIWorker() {
				// Per-call set of names already looked up; a name is marked even when it does not
				// resolve, so each name is resolved at most once per walk.
				private HashSet<String> checked = new HashSet<>();

				@Override
				public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
					// Example: if A references B at three places and B is SELF, the first hit adds
					// B, and the other two return null here.
					if (checked.contains(partName)) {
						return null;
					}
					LDrawPart res = main.ctx.getPart(ref.owner, partName, null);
					checked.add(partName);
					// Only SELF-origin parts are added, each without its own transitive walk, and
					// returned to the worker; other or unresolved names yield null.
					if (res != null && res.origin == LDrawPartOrigin.SELF) {
						addToClipboard(res, false);
						return res;
					}
					return null;
				}
			};
			w.work(toAdd, false);
		}
	}

	/**
	 * Each of the following edit methods returns silently when no changeable file or part is
	 * present. Otherwise it runs one LDrawEdit call, re-exports the changed file and shows the
	 * count, e.g. cnt 3 gives "Lines changed to set given filename: 3".
	 */
	private void setGivenFilename(String newName, boolean fixRefs) {
		if (changeableItem == null || part == null) {
			return;
		}
		int cnt = LDrawEdit.renamePart(part, newName, fixRefs);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to set given filename: " + cnt);
	}

	private void setGivenName(String newName) {
		if (changeableItem == null || part == null) {
			return;
		}
		// Applies the typed name to the cached part through LDrawEdit, then re-exports the file.
		int cnt = LDrawEdit.setGivenName(part, newName);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to set given name: " + cnt);
	}

	private void setAuthor(boolean recursive, boolean overwrite) {
		if (changeableItem == null || part == null) {
			return;
		}
		// The text is read from the field at click time, so an unsaved edit in the field is what
		// gets written.
		int cnt = LDrawEdit.setAuthor(part, author.getText(), recursive, overwrite, false);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to set author: " + cnt);
	}

	private void setDescription() {
		if (changeableItem == null || part == null) {
			return;
		}
		// Only the description text is passed; this edit has no recursive or overwrite options.
		int cnt = LDrawEdit.setDescription(part, description.getText());
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to set description: " + cnt);
	}

	private void setLicense(boolean recursive, boolean overwrite) {
		if (changeableItem == null || part == null) {
			return;
		}
		// Same pattern as setAuthor, with the license field and the same fixed false last
		// argument.
		int cnt = LDrawEdit.setLicense(part, license.getText(), recursive, overwrite, false);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to set license: " + cnt);
	}

	private void syncNames(boolean recursive) {
		if (changeableItem == null || part == null) {
			return;
		}
		// recursive comes from the shared Several checkbox.
		int cnt = LDrawEdit.syncName(part, recursive);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to sync names: " + cnt);
	}

	private void resolveMoved(boolean recursive) {
		if (changeableItem == null || part == null) {
			return;
		}
		// Needs main.ctx to resolve the moved references, unlike the pure header edits above.
		int cnt = LDrawEdit.resolveMoved(part, main.ctx, recursive);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to resolve moved part refs: " + cnt);
	}

	private void removeUnresolvable(boolean recursive) {
		if (changeableItem == null || part == null) {
			return;
		}
		// Also uses main.ctx to decide which references cannot be resolved.
		int cnt = LDrawEdit.removeUnresolvableRefs(part, main.ctx, recursive);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to remove unresolvable part refs: " + cnt);
	}

	/**
	 * First collects the parts to embed by walking the current part's references, then embeds them
	 * all in one LDrawEdit.embed call.
	 */
	private void inlineParts(boolean all) {
		ArrayList<LDrawPart> toEmbed = new ArrayList<>();
		LDIWorker w = new LDIWorker() {
			// Each referenced name is looked up once per call; a repeated name is skipped, so it
			// enters toEmbed at most once.
			private HashSet<String> checked = new HashSet<>();

			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				if (checked.contains(partName)) {
					return null;
				}
				LDrawPart res = main.ctx.getPart(ref.owner, partName, null);
				checked.add(partName);
				if (res == null) {
					return null;
				}
				// With all false, only UNOFFICIAL parts are queued; every resolved part is still
				// returned to the worker, whether queued or not.
				if (all || (res.origin == LDrawPartOrigin.UNOFFICIAL)) {
					toEmbed.add(res);
				}
				return res;
			}
		};
		w.work(part, false);
		// cnt is the number of lines LDrawEdit.embed reports as changed after embedding the
		// collected list.
		int cnt = LDrawEdit.embed(part, toEmbed, main.ctx);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to inline parts: " + cnt);
	}

	/**
	 * all passes the whole clipboard list; otherwise only the entries currently selected in
	 * clipboardView are passed, which may be none.
	 */
	private void inlineClipboard(boolean all) {
		int cnt = LDrawEdit.embed(part, all ? clipboard : clipboardView.getSelectionModel().getSelectedItems(), main.ctx);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to inline clipboard parts: " + cnt);
	}

	/**
	 * Empty or null old or new names return before any change.
	 */
	private void exchangeRef(String oldRef, String newRef, boolean recursive) {
		if (changeableItem == null || part == null || oldRef == null || oldRef.length() == 0 || newRef == null || newRef.length() == 0) {
			return;
		}
		// Both names are passed as typed, including the file ending.
		int cnt = LDrawEdit.exchangeRef(part, oldRef, newRef, recursive);
		main.reexportChangedFile(changeableItem);
		resultText.setText("Lines changed to exchange reference: " + cnt);
	}

}
