/*
 * Tests LDrawEdit operations on small MPD files in a JUnit temp directory, checking each call's
 * returned count and the exact text the edited part writes back.
 */
package dravetro.ldraw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDIContext;

class LDrawEditTest {

	@TempDir
	File dir;

	private LDrawPart load(String... lines) throws Exception {
		File f = new File(dir, "m.mpd");
		Files.write(f.toPath(), List.of(lines));
		return LDrawPart.load(f, LDrawPartOrigin.SELF);
	}

	/**
	 * Writing to out.mpd and reading it back makes assertions compare exactly what write produces.
	 */
	private String text(LDrawPart part) throws Exception {
		part.write(new File(dir, "out.mpd"));
		return Files.readString(new File(dir, "out.mpd").toPath());
	}

	@Test
	void uniqueRemovesFurtherAuthorAndLicenseLines() throws Exception {
		LDrawPart part = load("0 Main", "0 Author: A", "0 Author: B", "0 !LICENSE x", "0 !LICENSE y");
		// Only the duplicate author B is removed and A stays, giving 1; both license lines change,
		// the first rewritten to z and the second dropped, giving 2.
		assertEquals(1, LDrawEdit.setAuthor(part, "C", true, false, true));
		assertEquals(2, LDrawEdit.setLicense(part, "z", true, true, true));
		assertEquals("0 Main\n0 Author: A\n0 !LICENSE z\n", text(part));
	}

	@Test
	void renamePartFixesReferencesInSiblingSubFiles() throws Exception {
		LDrawPart part = load("0 FILE m.ldr", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 a.ldr",
				"0 FILE a.ldr", "0 FILE b.ldr", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 A.LDR");
		// The three edits are the reference in m.ldr, the a.ldr FILE header and the upper-case
		// A.LDR reference in b.ldr, so matching ignores case.
		assertEquals(3, LDrawEdit.renamePart(part.subParts.get(0), "c.ldr", true));
		assertEquals("0 FILE m.ldr\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 c.ldr\n0 FILE c.ldr\n"
				+ "0 FILE b.ldr\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 c.ldr\n", text(part));
	}

	@Test
	void embedSkipsANameTheFileHolds() throws Exception {
		LDrawPart part = load("0 FILE m.ldr", "0 FILE 3001.dat");
		LDIContext ctx = new LDIContext(new File(dir, "settings"));
		ctx.setLibrary("stubs/ldraw");
		LDrawPart u = ctx.getPart(null, "u9001.dat", null);
		// 3001.dat is already a sub-file and u is listed twice, yet only one u9001.dat is added.
		assertEquals(8, LDrawEdit.embed(part, List.of(ctx.getPart(null, "3001.dat", null), u, u), ctx));
		assertEquals(List.of("3001.dat", "u9001.dat"), part.subParts.stream().map(p -> p.givenFilename).toList());
		assertEquals(3, part.subParts.get(1).headers.get(0).lineNr);
	}

}
