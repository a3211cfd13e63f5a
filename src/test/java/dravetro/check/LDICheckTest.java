/*
 * Runs each model check on small models written to a temporary folder and asserts its rating,
 * messages and flagged lines, then, for many checks, applies a fix solver and checks again. Every
 * test loads its lines through the load helper, so line numbers and the split into parts and
 * sub-parts follow LDrawPart.load. Outcomes for library names such as 3001m.dat or u9001.dat
 * depend on the files of the stub library set in setUp.
 */
package dravetro.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class LDICheckTest {

	/**
	 * A full license line that the license check accepts once per part; a repeat is only a hint,
	 * and other text such as free is an error.
	 */
	private static final String LICENSE = "0 !LICENSE Redistributable under CCAL version 2.0 : see CAreadme.txt";

	@TempDir
	File dir;
	LDIContext ctx;

	@BeforeEach
	void setUp() {
		// Tester is the author the author fix writes into parts that lack one.
		ctx = new LDIContext(new File(dir, "settings"));
		ctx.setLibrary("stubs/ldraw");
		ctx.setDefaultAuthor("Tester");
	}

	/**
	 * Files.write ends each line with the platform separator, which load handles because it splits
	 * on an optional carriage return and drops the empty last piece.
	 */
	private LDrawPart load(String filename, String... lines) throws Exception {
		File f = new File(dir, filename);
		Files.write(f.toPath(), List.of(lines));
		return LDrawPart.load(f, LDrawPartOrigin.SELF);
	}

	/**
	 * A type-1 line at the origin with the identity matrix 1 0 0 0 1 0 0 0 1, so only colour and
	 * name vary.
	 */
	private static String ref(int col, String name) {
		return "1 " + col + " 0 0 0 1 0 0 0 1 0 0 0 1 " + name;
	}

	private static LDICheckSolve solver(LDICheck c, String name) {
		return c.getSolver().stream().filter(s -> s.name.equals(name) && s.isFix()).findFirst().get();
	}

	@Test
	void checkAllAndFixAll() throws Exception {
		LDrawPart part = load("10246 - house.mpd", "0 FILE 10246 - house.ldr", "0 House", "0 Name: 10246 - house.ldr",
				"0 Author: Me", LICENSE, "0 BFC CERTIFY CCW", ref(16, "10246 - door.ldr"),
				"1 4 0 0 0 -1 0 0 0 1 0 0 0 1 3001m.dat",
				"0 FILE 10246 - door.ldr", "0 Door", "0 Name: 10246 - door.ldr", "0 BFC CERTIFY CCW", ref(16, "3003.dat"));
		LDICAll all = new LDICAll(ctx, part);
		assertEquals(LDICheckState.ERROR, all.getState());
		assertTrue(all.getShortResult().contains(" warn: at least one part is mirrored\nerror: at least one part is moved\n"));
		assertTrue(all.getShortResult().endsWith("=> done 12 checks, overall rating: ERROR\n"));
		// Body index 1 is the 3001m.dat line, because the six leading 0-lines are headers and the
		// door reference is index 0; its matrix starts with -1, so it is both mirrored and moved.
		ArrayList<LDICheckMessage> msgs = all.getPartErrors().get(part.body.get(1));
		assertEquals(List.of("mirrored part", "moved part"), msgs.stream().map(m -> m.text).toList());
		assertEquals(1, all.getPartErrors().size());
		assertEquals(List.of("Repeated-All", "All"), all.getSolver().subList(0, 2).stream().map(s -> s.name).toList());

		assertEquals(3, solver(all, "All").fix());
		File file = new File(part.loadedFromFilename);
		part.write(file);
		// Reloading the written file checks what was saved; one flagged line remains, so the
		// rating drops to WARN, not OK.
		LDICAll again = new LDICAll(ctx, LDrawPart.load(file, LDrawPartOrigin.SELF));
		assertEquals(LDICheckState.WARN, again.getState());
		assertEquals(1, again.getPartErrors().size());
	}

	@Test
	void isMpd() throws Exception {
		assertEquals(LDICheckState.ERROR, new LDICIsMpd(ctx, load("a.ldr", "0 FILE a.ldr")).getState());
		assertEquals(LDICheckState.HINT, new LDICIsMpd(ctx, load("a.ldr", "0 A")).getState());
		assertEquals(LDICheckState.HINT, new LDICIsMpd(ctx, new LDrawPart()).getState());
		LDrawPart part = load("b.mpd", "0 B", "0 Name: house.ldr");
		LDICIsMpd c = new LDICIsMpd(ctx, part);
		assertEquals(" warn: main model has no FILE line\n", c.getShortResult());
		// The fix names the FILE line after the Name line, house.ldr, not after the file b.mpd.
		c.getSolver().get(0).fix();
		assertEquals("house.ldr", part.givenFilename);
	}

	@Test
	void mirroredParts() throws Exception {
		// The second matrix has rows 1 0 0, 0 0 1, 0 1 0, which swap y and z, so its determinant
		// is -1 and only that line is mirrored.
		LDrawPart part = load("a.ldr", ref(16, "3001.dat"), "1 16 0 0 0 1 0 0 0 0 1 0 1 0 3001.dat");
		LDICMirroredParts c = new LDICMirroredParts(ctx, part);
		assertEquals(LDICheckState.WARN, c.getState());
		assertEquals(List.of(part.body.get(1)), new ArrayList<>(c.getPartErrors().keySet()));
	}

	@Test
	void movedParts() throws Exception {
		LDrawPart part = load("a.ldr", ref(4, "3001M.dat"));
		LDICMovedParts c = new LDICMovedParts(ctx, part);
		assertEquals(LDICheckState.ERROR, c.getState());
		// Only the name is rewritten: colour 4 and the matrix stay, and the upper-case 3001M.dat
		// is still found as moved.
		assertEquals(1, solver(c, "Moved").fix());
		assertEquals(ref(4, "3001.dat"), part.body.get(0).source);
	}

	@Test
	void references() throws Exception {
		// b.ldr resolves to the sub-file of the same model, so only u9001.dat in a.ldr and
		// nothere.dat in b.ldr are reported.
		LDrawPart part = load("a.mpd", "0 FILE a.ldr", ref(16, "u9001.dat"), ref(16, "b.ldr"), "0 FILE b.ldr", ref(16, "nothere.dat"));
		LDICReferences c = new LDICReferences(ctx, part);
		assertEquals(LDICheckState.ERROR, c.getState());
		assertEquals(List.of("unofficial part u9001.dat", "unresolvable part nothere.dat"),
				c.getPartErrors().values().stream().map(l -> l.get(0).text).sorted().toList());
		solver(c, "Inline unofficial").fix();
		assertEquals(LDICheckState.OK, new LDICReferences(ctx, part.subParts.get(1)).getState());
	}

	@Test
	void author() throws Exception {
		assertEquals(LDICheckState.HINT, new LDICAuthor(ctx, load("a.ldr", "0 A", "0 Author: X", "0 author: x")).getState());
		assertEquals(LDICheckState.ERROR, new LDICAuthor(ctx, load("a.ldr", "0 A", "0 Author: X", "0 Author: Y")).getState());
		LDrawPart part = load("a.mpd", "0 FILE a.ldr", "0 Author: X", "0 FILE b.ldr");
		// The fix fills in b.ldr, which had no Author line, with the default author.
		solver(new LDICAuthor(ctx, part), "Author").fix();
		assertEquals(LDICheckState.OK, new LDICAuthor(ctx, part).getState());
		assertEquals("Tester", part.subParts.get(0).author);
	}

	@Test
	void licenses() throws Exception {
		LDICLicenses c = new LDICLicenses(ctx, load("a.ldr", ref(16, "3001.dat")));
		assertEquals(LDICheckState.ERROR, c.getState());
		// With no header, givenFilename is null and the part's first line is number 1, which gives
		// this text.
		assertEquals("part null starting in line 1 has no license\n", c.getLongResult());
		assertEquals(LDICheckState.ERROR, new LDICLicenses(ctx, load("a.ldr", "0 A", "0 !LICENSE free")).getState());
		assertEquals(LDICheckState.HINT, new LDICLicenses(ctx, load("a.ldr", "0 A", LICENSE, LICENSE)).getState());
	}

	@Test
	void subfilesUnique() throws Exception {
		LDrawPart part = load("a.mpd", "0 FILE a.ldr", "0 FILE b.ldr", "0 FILE B.LDR");
		assertEquals(LDICheckState.ERROR, new LDICSubfilesUnique(ctx, part).getState());
	}

	@Test
	void subfilesUsed() throws Exception {
		LDrawPart part = load("a.mpd", "0 FILE a.ldr", ref(16, "b.ldr"), "0 FILE b.ldr", ref(16, "c.ldr"), "0 FILE c.ldr", "0 FILE d.ldr");
		LDICSubfilesUsed c = new LDICSubfilesUsed(ctx, part);
		assertEquals(LDICheckState.WARN, c.getState());
		assertEquals("sub-file d.ldr is not used\n", c.getLongResult());
	}

	@Test
	void filenameOMR() throws Exception {
		// The name needs a set number: 1-0 is rejected while 1-1 is only a hint, and a part with
		// no name at all is an error.
		assertEquals(LDICheckState.ERROR, new LDICFilenameOMR(ctx, load("house.mpd", "0 FILE house.ldr")).getState());
		assertEquals(LDICheckState.ERROR, new LDICFilenameOMR(ctx, load("1-0 - a.mpd", "0 FILE 1-0 - a.ldr")).getState());
		assertEquals(LDICheckState.HINT, new LDICFilenameOMR(ctx, load("1-1 - a.mpd", "0 FILE 1-1 - a.ldr")).getState());
		assertEquals(LDICheckState.ERROR, new LDICFilenameOMR(ctx, new LDrawPart()).getState());
		LDrawPart part = load("1 - a.mpd", "0 FILE 1 - a.ldr", ref(16, "b.ldr"), "0 FILE b.ldr");
		// Renaming gives b.ldr the prefix 1 - and updates the reference, whose name now holds
		// spaces.
		solver(new LDICFilenameOMR(ctx, part), "Rename").fix();
		assertEquals(ref(16, "1 - b.ldr"), part.body.get(0).source);
	}

	@Test
	void filenameGivenname() throws Exception {
		assertEquals(LDICheckState.OK, new LDICFilenameGivenname(ctx, load("a.ldr", "0 A", "0 Name: a.ldr")).getState());
		LDrawPart part = load("a.mpd", "0 FILE a.ldr", "0 Name: b.ldr");
		LDICFilenameGivenname c = new LDICFilenameGivenname(ctx, part);
		assertEquals(LDICheckState.ERROR, c.getState());
		solver(c, "Names").fix();
		assertEquals("a.ldr", part.givenName);
	}

	@Test
	void rubberColor() throws Exception {
		LDrawPart part = load("a.mpd", "0 FILE a.ldr", ref(256, "3641.dat"), ref(256, "b.ldr"), "0 FILE b.ldr", ref(16, "3003.dat"));
		LDICRubberColor c = new LDICRubberColor(ctx, part);
		// The flagged line is 3003.dat in b.ldr: its colour 16 inherits 256 through the reference
		// from a.ldr, while the direct 256 on 3641.dat is not flagged.
		assertEquals(LDICheckState.WARN, c.getState());
		assertEquals(List.of(part.subParts.get(0).body.get(0)), new ArrayList<>(c.getPartErrors().keySet()));
	}

	@Test
	void bfcs() throws Exception {
		assertEquals(LDICheckState.HINT, new LDICBfcs(ctx, load("a.mpd", "0 FILE a.ldr", "0 BFC CERTIFY CCW", "0 FILE b.ldr")).getState());
	}

	@Test
	void collidingPartsOnlyWhenAsked() throws Exception {
		LDrawPart part = load("a.mpd", "0 FILE a.ldr", "0 FILE 3001.dat");
		// The sub-file 3001.dat shares a library name; only the extra true argument makes that
		// collision reported.
		assertTrue(new LDICAll(ctx, part, true).getShortResult().contains(" warn: at least one filename collides with a library part\n"));
		assertFalse(new LDICAll(ctx, part).getShortResult().contains("collides"));
	}

}
