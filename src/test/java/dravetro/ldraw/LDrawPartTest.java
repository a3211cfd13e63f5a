/*
 * Checks that loading an MPD file and writing it back gives byte-identical output, and that the
 * loaded model exposes the sub-file reference, description and parent link.
 */
package dravetro.ldraw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LDrawPartTest {

	@TempDir
	File dir;

	@Test
	void writeGivesTheSameBytesBack() throws Exception {
		// CRLF endings, a blank line and a filename with spaces and a dash are details a lossless
		// round trip must keep.
		byte[] text = ("0 FILE main.ldr\r\n0 Main\r\n0 Author: Me\r\n\r\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 10246 - door.ldr\r\n"
				+ "0 FILE 10246 - door.ldr\r\n0 Door\r\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat\r\n").getBytes("UTF-8");
		File in = new File(dir, "in.mpd");
		Files.write(in.toPath(), text);
		LDrawPart part = LDrawPart.load(in, LDrawPartOrigin.SELF);
		assertEquals("10246 - door.ldr", ((LDrawLinePartRef) part.body.get(1)).name);
		assertEquals("Door", part.subParts.get(0).description);
		assertEquals(part, part.subParts.get(0).parent);
		File out = new File(dir, "out.mpd");
		part.write(out);
		assertArrayEquals(text, Files.readAllBytes(out.toPath()));
	}

}
