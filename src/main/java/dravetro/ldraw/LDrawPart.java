package dravetro.ldraw;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * One part of an LDraw file: the main model or a sub-file of an MPD. Its header is its leading
 * lines that start with "0", the FILE line included; the rest is its body.
 */
public class LDrawPart {

	public List<LDrawLine> headers = new ArrayList<LDrawLine>();
	public List<LDrawLine> body = new ArrayList<LDrawLine>();
	public List<LDrawPart> subParts;
	public LDrawPart parent;
	public String givenFilename;
	public String givenName;
	public String loadedFromFilename;
	public String author = "";
	public String description = "";
	public String license = "";
	public LDrawPartOrigin origin;
	private String lineEnd = "\n";

	public static LDrawPart load(File file, LDrawPartOrigin origin) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r?\n", -1)));
		if(lines.get(lines.size() - 1).isEmpty()) {
			lines.remove(lines.size() - 1);
		}
		LDrawPart part = parse(lines, 1, origin);
		part.loadedFromFilename = file.getPath();
		if(text.contains("\r\n")) {
			part.lineEnd = "\r\n";
		}
		return part;
	}

	/**
	 * Every "0 FILE" line but the first line starts a sub-part of the returned main part.
	 */
	private static LDrawPart parse(List<String> lines, int firstLineNr, LDrawPartOrigin origin) {
		LDrawPart main = new LDrawPart();
		main.origin = origin;
		LDrawPart cur = main;
		for(int i = 0; i < lines.size(); i++) {
			String s = lines.get(i);
			if(i > 0 && s.toLowerCase().startsWith("0 file ")) {
				cur.updateHeaderFields();
				cur = new LDrawPart();
				cur.origin = origin;
				cur.parent = main;
				if(main.subParts == null) {
					main.subParts = new ArrayList<LDrawPart>();
				}
				main.subParts.add(cur);
			}
			LDrawLine l = new LDrawLine(s, firstLineNr + i);
			Matcher m = LDrawLinePartRef.PART_REF.matcher(s);
			try {
				if(m.matches()) {
					l = new LDrawLinePartRef(m, firstLineNr + i, cur);
				}
			} catch(NumberFormatException e) {
				// not a valid type-1 line, kept as plain line
			}
			if(cur.body.isEmpty() && s.startsWith("0")) {
				cur.headers.add(l);
			} else {
				cur.body.add(l);
			}
		}
		cur.updateHeaderFields();
		return main;
	}

	public void write(File file) throws IOException {
		StringBuffer sb = new StringBuffer();
		for(LDrawPart p : withSubParts()) {
			for(LDrawLine l : p.getLines()) {
				sb.append(l.source).append(lineEnd);
			}
		}
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * This part, then each of its sub-parts.
	 */
	public List<LDrawPart> withSubParts() {
		ArrayList<LDrawPart> res = new ArrayList<LDrawPart>(List.of(this));
		if(subParts != null) {
			res.addAll(subParts);
		}
		return res;
	}

	/**
	 * The part's own lines, header first, without its sub-parts.
	 */
	public List<LDrawLine> getLines() {
		ArrayList<LDrawLine> res = new ArrayList<LDrawLine>(headers);
		res.addAll(body);
		return res;
	}

	/**
	 * Derives givenFilename, givenName, author, license and description again from the header.
	 */
	public void updateHeaderFields() {
		givenFilename = null;
		givenName = null;
		author = "";
		license = "";
		description = "";
		for(LDrawLine l : headers) {
			String lcl = l.source.toLowerCase();
			if(lcl.startsWith("0 file ") && givenFilename == null) {
				givenFilename = l.source.substring(7).trim();
			} else if(lcl.startsWith("0 name: ") && givenName == null) {
				givenName = l.source.substring(8).trim();
			} else if(lcl.startsWith("0 author: ") && author.isEmpty()) {
				author = l.source.substring(10).trim();
			} else if(lcl.startsWith("0 !license ") && license.isEmpty()) {
				license = l.source.substring(11).trim();
			}
		}
		int d = descriptionIndex();
		if(d >= 0) {
			description = headers.get(d).source.substring(2).trim();
		}
	}

	/**
	 * Index in headers of the first line after the FILE line, when it is a description line,
	 * else -1.
	 */
	int descriptionIndex() {
		int i = (!headers.isEmpty() && headers.get(0).source.toLowerCase().startsWith("0 file ")) ? 1 : 0;
		if(i >= headers.size()) {
			return -1;
		}
		String lcl = headers.get(i).source.toLowerCase();
		if(!lcl.startsWith("0 ") || lcl.startsWith("0 name:") || lcl.startsWith("0 author:") ||
				lcl.startsWith("0 !") || lcl.startsWith("0 bfc")) {
			return -1;
		}
		return i;
	}

	public String getBestFilename() {
		if(givenFilename != null) {
			return givenFilename;
		}
		if(givenName != null) {
			return givenName;
		}
		return getLeafFilename(loadedFromFilename);
	}

	public static String getLeafFilename(String filename) {
		if(filename == null) {
			return null;
		}
		return filename.substring(filename.replace('\\', '/').lastIndexOf('/') + 1);
	}

	/**
	 * A copy of the part's own lines, whose FILE line names igivenFilename, with origin SELF.
	 */
	public LDrawPart copyWithoutSubs(LDrawPart iparent, String igivenFilename, int firstLineNr) {
		ArrayList<String> lines = new ArrayList<String>();
		lines.add("0 FILE " + igivenFilename);
		for(LDrawLine l : getLines()) {
			if(givenFilename == null || l != headers.get(0)) {
				lines.add(l.source);
			}
		}
		LDrawPart copy = parse(lines, firstLineNr, LDrawPartOrigin.SELF);
		copy.parent = iparent;
		return copy;
	}

}
