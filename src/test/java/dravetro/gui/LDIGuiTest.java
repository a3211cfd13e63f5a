/*
 * Starts one JavaFX main window for the whole class and drives it as a user would: it writes a
 * model into the workspace, selects it in the tree, types into fields and fires buttons found by
 * their labels, then reads the saved file back. Every step runs on the FX thread through fx, which
 * waits for it to finish. Window, workspace and clipboard are shared by all tests, so each test
 * uses its own file name and clears the clipboard before relying on it.
 */
package dravetro.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.data.LDIData;
import dravetro.ldraw.LDrawPart;

/**
 * Drives a real main window on a temporary workspace, with stubs/ldraw as the library.
 */
class LDIGuiTest {

	private static final String LICENSE = "Redistributable under CCAL version 2.0 : see CAreadme.txt";

	@TempDir
	static File home;
	static File ws;
	static Stage stage;
	static LDIGui gui;

	@BeforeAll
	static void start() throws Exception {
		ws = new File(home, "ws");
		ws.mkdir();
		// The properties file sets workspace, library and the default author Tester, and user.home
		// points at it before the window starts.
		Files.write(new File(home, ".ldi.properties").toPath(), List.of("workspace=" + ws.getPath(),
				"library=" + new File("stubs/ldraw").getAbsolutePath(), "author=Tester"));
		System.setProperty("user.home", home.getPath());
		Platform.startup(() -> {});
		fx(() -> {
			stage = new Stage();
			gui = new LDIGui();
			gui.start(stage);
		});
	}

	static void fx(Runnable r) throws Exception {
		// FutureTask.get blocks until the step has run and rethrows any failure wrapped in an
		// ExecutionException, so errors on the FX thread fail the test.
		FutureTask<Void> task = new FutureTask<Void>(r, null);
		Platform.runLater(task);
		task.get();
	}

	/**
	 * Depth-first over the scene graph, returning the first node of type that passes p, or null
	 * when none does.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Node> T find(Node in, Class<T> type, Predicate<T> p) {
		if(type.isInstance(in) && p.test((T) in)) {
			return (T) in;
		}
		if(in instanceof Parent) {
			for(Node n : ((Parent) in).getChildrenUnmodifiable()) {
				T res = find(n, type, p);
				if(res != null) {
					return res;
				}
			}
		}
		return null;
	}

	/** the row of the shown tab whose text label is label */
	static HBox row(String label) {
		// Only the content of the selected tab is searched, so a label shared by several tabs maps
		// to the shown one.
		Node tab = find(stage.getScene().getRoot(), TabPane.class, t -> true).getSelectionModel().getSelectedItem().getContent();
		return find(tab, HBox.class, h -> h.getChildren().stream().anyMatch(c -> c instanceof Text && ((Text) c).getText().equals(label)));
	}

	static void press(String label, String text) throws Exception {
		// With no label the whole scene is searched, and the first button with that text is fired.
		fx(() -> find(label == null ? stage.getScene().getRoot() : row(label), ButtonBase.class, b -> b.getText().equals(text)).fire());
	}

	static TextField field(String label, int index) {
		return (TextField) row(label).getChildren().filtered(c -> c instanceof TextField).get(index);
	}

	static void type(String label, int index, String text) throws Exception {
		fx(() -> field(label, index).setText(text));
	}

	static ListView<LDrawPart> clipboard() {
		return find(stage.getScene().getRoot(), ListView.class, l -> true);
	}

	static List<String> clipboardNames() {
		return clipboard().getItems().stream().map(LDrawPart::getBestFilename).toList();
	}

	/**
	 * Writes a model file into the workspace, scans it again and selects the file or its
	 * sub-part.
	 */
	static File open(String filename, String sub, String... lines) throws Exception {
		File f = new File(ws, filename);
		// The default model has main.ldr referencing sub.ldr, a moved part, an unofficial part and
		// a missing one, and sub.ldr with a Name line that does not match its FILE line.
		Files.write(f.toPath(), List.of(lines.length > 0 ? lines : new String[] {"0 FILE main.ldr", "0 Main",
				"0 Name: main.ldr", "0 Author: Me", ref("sub.ldr"), ref("3001m.dat"), ref("u9001.dat"), ref("missing.dat"),
				"0 FILE sub.ldr", "0 Sub", "0 Name: wrong.ldr", ref("3003.dat")}));
		fx(() -> {
			TreeView<LDIData> tree = find(stage.getScene().getRoot(), TreeView.class, t -> true);
			// Scanning the root again makes the newly written file show up in the tree.
			gui.refreshItem(tree.getRoot());
			TreeItem<LDIData> item = tree.getRoot().getChildren().filtered(i -> i.getValue().toString().equals(filename)).get(0);
			item.setExpanded(true);
			tree.getSelectionModel().select(sub == null ? item : item.getChildren().filtered(i -> i.getValue().toString().equals(sub)).get(0));
		});
		return f;
	}

	static String ref(String name) {
		return "1 16 0 0 0 1 0 0 0 1 0 0 0 1 " + name;
	}

	static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	void refreshReadsTheFileAgain() throws Exception {
		File f = open("refresh.mpd", null);
		// Rewrites the file behind the window's back, so the new description shows only if Refresh
		// reads it again.
		Files.write(f.toPath(), List.of("0 FILE main.ldr", "0 Changed"));
		press(null, "Refresh item");
		assertEquals("Changed", field("Description", 0).getText());
	}

	@Test
	void clipboardAddAndClear() throws Exception {
		open("clip.mpd", null);
		press("Clipboard", "Clear");
		press("Clipboard", "Add this element");
		press("Clipboard", "Add this element with all self-refs");
		// Add this element puts main.ldr once; adding with self-refs puts main.ldr again plus
		// sub.ldr, the part it references.
		assertEquals(List.of("main.ldr", "main.ldr", "sub.ldr"), clipboardNames());
		press("Clipboard", "Clear");
		assertEquals(List.of(), clipboardNames());
	}

	@Test
	void setGivenFilenameFixesRefs() throws Exception {
		File f = open("filename.mpd", "sub.ldr");
		type("Given filename", 0, "door.ldr");
		press("Given filename", "Set");
		assertTrue(read(f).contains(ref("door.ldr") + "\n") && read(f).contains("0 FILE door.ldr\n"));
	}

	@Test
	void setGivenName() throws Exception {
		File f = open("name.mpd", null);
		type("Given name", 0, "house.ldr");
		press("Given name", "Set");
		assertTrue(read(f).contains("0 Name: house.ldr\n"));
	}

	@Test
	void setDefaultAuthor() throws Exception {
		File f = open("author.mpd", null);
		press("Author", "<<def");
		press("Author", "Set");
		// Pieces of split minus one gives the number of matches, 2 here: main.ldr's author Me is
		// replaced and sub.ldr gains one; this holds only because no match ends the file, as split
		// drops trailing empty strings.
		assertEquals(2, read(f).split("0 Author: Tester\n").length - 1);
	}

	@Test
	void setDescription() throws Exception {
		File f = open("description.mpd", null);
		type("Description", 0, "Big house");
		press("Description", "Set");
		assertTrue(read(f).startsWith("0 FILE main.ldr\n0 Big house\n"));
	}

	@Test
	void setOMRLicense() throws Exception {
		File f = open("license.mpd", null);
		type("License", 0, "");
		press("License", "<<OMR");
		press("License", "Set");
		assertEquals(2, read(f).split("0 !LICENSE " + LICENSE + "\n").length - 1);
	}

	@Test
	void syncNames() throws Exception {
		File f = open("sync.mpd", null);
		press("Several", "Sync given name to filename");
		assertTrue(read(f).contains("0 Name: sub.ldr\n"));
	}

	@Test
	void resolveMoved() throws Exception {
		File f = open("moved.mpd", null);
		press("Several", "Resolve ~moved part refs.");
		assertTrue(read(f).contains(ref("3001.dat")) && !read(f).contains("3001m.dat"));
	}

	@Test
	void removeUnresolvable() throws Exception {
		File f = open("unresolvable.mpd", null);
		press("Several", "Remove unresolvable part refs.");
		assertFalse(read(f).contains("missing.dat"));
	}

	@Test
	void inlineUnofficialThenAllUsed() throws Exception {
		File f = open("inline.mpd", null);
		press("Inline Parts", "Unofficial used");
		// At first only the unofficial u9001.dat is inlined; All used then adds 3003.dat and
		// stud.dat, which no line of the model names, so it comes from an inlined part.
		assertTrue(read(f).contains("0 FILE u9001.dat\n") && !read(f).contains("0 FILE 3003.dat"));
		press("Inline Parts", "All used");
		assertTrue(read(f).contains("0 FILE 3003.dat\n") && read(f).contains("0 FILE stud.dat\n"));
	}

	@Test
	void inlineSelectedThenAllClipboard() throws Exception {
		open("source.mpd", null);
		press("Clipboard", "Clear");
		press("Clipboard", "Add this element with all self-refs");
		File f = open("target.ldr", null, "0 Target", ref("3001.dat"));
		// Index 1 is sub.ldr, since the clipboard holds main.ldr and sub.ldr after the clear and
		// add.
		fx(() -> clipboard().getSelectionModel().clearAndSelect(1));
		press("Inline Parts", "Selected clipboard");
		assertTrue(read(f).contains("0 FILE sub.ldr\n") && !read(f).contains("0 FILE main.ldr"));
		press("Inline Parts", "All clipboard");
		assertTrue(read(f).contains("0 FILE main.ldr\n"));
		// Inlining the whole clipboard adds main.ldr but keeps the sub.ldr already in the file as
		// the only copy.
		assertEquals(1, read(f).split("0 FILE sub.ldr\n").length - 1);
	}

	@Test
	void exchangeRef() throws Exception {
		File f = open("exchange.mpd", "sub.ldr");
		// The search name 3003.DAT matches 3003.dat in sub.ldr regardless of case.
		type("Exchange part ref.", 0, "3003.DAT");
		type("Exchange part ref.", 1, "3641.dat");
		press("Exchange part ref.", "Exchange");
		assertTrue(read(f).endsWith(ref("3641.dat") + "\n"));
	}

	@Test
	void checkTabFix() throws Exception {
		File f = open("check.mpd", null);
		// The Moved button is pressed on tab index 1, and the file is read after switching back to
		// tab 0.
		fx(() -> find(stage.getScene().getRoot(), TabPane.class, t -> true).getSelectionModel().select(1));
		press(null, "Moved");
		fx(() -> find(stage.getScene().getRoot(), TabPane.class, t -> true).getSelectionModel().select(0));
		assertTrue(read(f).contains(ref("3001.dat")) && !read(f).contains("3001m.dat"));
	}

}
