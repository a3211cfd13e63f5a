/*
 * Builds a small library and a model, then checks the order getPart searches: the model's own
 * sub-files, then the official parts folder, then unofficial.
 */
package dravetro.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class LDIContextTest {

	@TempDir
	File dir;

	@Test
	void getPartSearchesOwnFileThenOfficialThenUnofficial() throws Exception {
		File lib = new File(dir, "lib");
		for(String name : List.of("parts/s/a.dat", "unofficial/parts/s/a.dat", "unofficial/parts/b.dat")) {
			new File(lib, name).getParentFile().mkdirs();
			Files.write(new File(lib, name).toPath(), List.of("0 " + name));
		}
		// Sub-file B.dat, described own, shares its name with the unofficial b.dat apart from
		// case.
		Files.write(new File(dir, "m.mpd").toPath(), List.of("0 FILE m.ldr", "0 FILE B.dat", "0 own"));
		LDrawPart model = LDrawPart.load(new File(dir, "m.mpd"), LDrawPartOrigin.SELF);
		LDIContext ctx = new LDIContext(new File(dir, "settings"));
		ctx.setLibrary(lib.getPath());
		StringBuffer log = new StringBuffer();
		assertEquals("own", ctx.getPart(model, "b.dat", log).description);
		assertEquals(LDrawPartOrigin.UNOFFICIAL, ctx.getPart(null, "b.dat", log).origin);
		// S\A.dat finds parts/s/a.dat despite backslash and case, and the official copy wins over
		// the unofficial one.
		assertEquals(LDrawPartOrigin.OFFICIAL, ctx.getPart(model.subParts.get(0), "S\\A.dat", log).origin);
		// A miss returns null and logs one line.
		assertNull(ctx.getPart(model, "c.dat", log));
		assertEquals("cannot resolve c.dat\n", log.toString());
	}

}
