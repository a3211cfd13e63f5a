package dravetro.ldraw;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dravetro.context.LDIContext;

/**
 * Edits of parts in memory. Each returns the number of lines changed, added or removed; writing
 * the file is left to the caller.
 */
public class LDrawEdit {

	public static int setAuthor(LDrawPart part, String author, boolean recursive, boolean overwrite, boolean unique) {
		return setHeader(part, "0 author: ", "0 Author: " + author, recursive, overwrite, unique);
	}

	public static int setLicense(LDrawPart part, String license, boolean recursive, boolean overwrite, boolean unique) {
		return setHeader(part, "0 !license", "0 !LICENSE " + license, recursive, overwrite, unique);
	}

	public static int setGivenName(LDrawPart part, String name) {
		return setHeader(part, "0 name: ", "0 Name: " + name, false, true, false);
	}

	/**
	 * Sets each part's Name line to its given filename, or the leaf of the file it was read from.
	 */
	public static int syncName(LDrawPart part, boolean recursive) {
		int cnt = 0;
		for(LDrawPart p : parts(part, recursive)) {
			String name = (p.givenFilename != null) ? p.givenFilename : LDrawPart.getLeafFilename(p.loadedFromFilename);
			if(name != null) {
				cnt += setHeader(p, "0 name: ", "0 Name: " + name, false, true, true);
			}
		}
		return cnt;
	}

	public static int setDescription(LDrawPart part, String text) {
		int d = part.descriptionIndex();
		String line = "0 " + text;
		if(d < 0) {
			part.headers.add((part.givenFilename != null) ? 1 : 0, new LDrawLine(line, 0));
		} else if(part.headers.get(d).source.equals(line)) {
			return 0;
		} else {
			part.headers.get(d).source = line;
		}
		part.updateHeaderFields();
		return 1;
	}

	public static int addGivenFilename(LDrawPart part, String name) {
		part.headers.add(0, new LDrawLine("0 FILE " + name, 0));
		part.updateHeaderFields();
		return 1;
	}

	/**
	 * Names the part newName in its FILE line; with fixRefs, every reference to its old name in
	 * the whole file follows.
	 */
	public static int renamePart(LDrawPart part, String newName, boolean fixRefs) {
		String oldName = part.givenFilename;
		if(oldName == null) {
			addGivenFilename(part, newName);
		} else {
			part.headers.get(0).source = "0 FILE " + newName;
			part.updateHeaderFields();
		}
		int cnt = 1;
		if(fixRefs && oldName != null) {
			cnt += exchangeRef((part.parent != null) ? part.parent : part, oldName, newName, true);
		}
		return cnt;
	}

	public static int exchangeRef(LDrawPart part, String oldRef, String newRef, boolean recursive) {
		int cnt = 0;
		for(LDrawPart p : parts(part, recursive)) {
			for(LDrawLine l : p.body) {
				if(l instanceof LDrawLinePartRef && sameName(((LDrawLinePartRef) l).name, oldRef)) {
					((LDrawLinePartRef) l).setName(newRef);
					cnt++;
				}
			}
		}
		return cnt;
	}

	public static int removeUnresolvableRefs(LDrawPart part, LDIContext ctx, boolean recursive) {
		int cnt = 0;
		for(LDrawPart p : parts(part, recursive)) {
			for(Iterator<LDrawLine> it = p.body.iterator(); it.hasNext();) {
				LDrawLine l = it.next();
				if(l instanceof LDrawLinePartRef && ctx.getPart(p, ((LDrawLinePartRef) l).name, null) == null) {
					it.remove();
					cnt++;
				}
			}
		}
		return cnt;
	}

	/**
	 * A "~Moved to" part holds one type-1 line at the origin, unrotated, in colour 16, so a
	 * reference to it only needs the name of the part that line references.
	 */
	public static int resolveMoved(LDrawPart part, LDIContext ctx, boolean recursive) {
		int cnt = 0;
		for(LDrawPart p : parts(part, recursive)) {
			for(LDrawLine l : p.body) {
				if(l instanceof LDrawLinePartRef) {
					LDrawPart res = ctx.getPart(p, ((LDrawLinePartRef) l).name, null);
					if(res != null && res.description.startsWith("~Moved to")) {
						for(LDrawLine ml : res.body) {
							if(ml instanceof LDrawLinePartRef) {
								((LDrawLinePartRef) l).setName(((LDrawLinePartRef) ml).name);
								cnt++;
								break;
							}
						}
					}
				}
			}
		}
		return cnt;
	}

	/**
	 * Appends each given part the file does not hold yet as a sub-part of the file's main part.
	 */
	public static int embed(LDrawPart part, List<LDrawPart> parts, LDIContext ctx) {
		LDrawPart main = (part.parent != null) ? part.parent : part;
		int cnt = 0;
		for(LDrawPart p : parts) {
			String name = p.getBestFilename();
			LDrawPart have = ctx.getPart(part, name, null);
			if(have != null && have.origin == LDrawPartOrigin.SELF) {
				continue;
			}
			int lineNr = 1;
			for(LDrawPart sp : main.withSubParts()) {
				lineNr += sp.getLines().size();
			}
			LDrawPart copy = p.copyWithoutSubs(main, name, lineNr);
			if(main.subParts == null) {
				main.subParts = new ArrayList<LDrawPart>();
			}
			main.subParts.add(copy);
			cnt += copy.getLines().size();
		}
		return cnt;
	}

	private static List<LDrawPart> parts(LDrawPart part, boolean recursive) {
		return recursive ? part.withSubParts() : List.of(part);
	}

	private static boolean sameName(String a, String b) {
		return a.replace('\\', '/').equalsIgnoreCase(b.replace('\\', '/'));
	}

	/**
	 * Per part: adds the line when no header line starts with match; otherwise overwrite sets the
	 * first such line and unique removes the others.
	 */
	private static int setHeader(LDrawPart part, String match, String line, boolean recursive, boolean overwrite, boolean unique) {
		int cnt = 0;
		for(LDrawPart p : parts(part, recursive)) {
			boolean found = false;
			for(Iterator<LDrawLine> it = p.headers.iterator(); it.hasNext();) {
				LDrawLine l = it.next();
				if(!l.source.toLowerCase().startsWith(match)) {
					continue;
				}
				if(found) {
					if(unique) {
						it.remove();
						cnt++;
					}
				} else {
					found = true;
					if(overwrite && !l.source.equals(line)) {
						l.source = line;
						cnt++;
					}
				}
			}
			if(!found) {
				p.headers.add(new LDrawLine(line, 0));
				cnt++;
			}
			p.updateHeaderFields();
		}
		return cnt;
	}

}
