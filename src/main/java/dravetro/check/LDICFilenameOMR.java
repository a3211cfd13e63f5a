/*
 * Validates that the file is named "set-optqual - name" and that each file inside carries that
 * same prefix. The name checked is the leaf of the loaded path, or the given name when the part
 * was not loaded from a file. A name ending other than .mpd first gives a hint. The regex then
 * splits off the set id and an optional qualifier, which are checked for digits. Unless the file
 * is a plain .ldr, the main part and each sub-part go through doCheckFilenameOMR, which collects
 * RenameInfo entries for a Rename fix that applies LDrawEdit.renamePart.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

public class LDICFilenameOMR extends LDICheck {

	/**
	 * Group 1 is the set id, group 2 is the optional qualifier including its dash, and group 3 is
	 * the rest; "10246-2 - Office.mpd" gives "10246", "-2" and "Office.mpd".
	 */
	private static final Pattern VALID_FILENAME_PATTERN =
			Pattern.compile("^([a-z0-9]+)(-[a-z0-9]+)? - (.*)", Pattern.CASE_INSENSITIVE);

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICFilenameOMR(LDIContext ctx, final LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		boolean plainLdr = false;
		// The list exists from the start so the non-matching branch can add its hint; when the
		// name matches and nothing needs renaming, it stays empty rather than null.
		solver = new ArrayList<LDICheckSolve>();

		// remove paths from filename
		String chkFilename;
		if(part.loadedFromFilename == null) {
			// With no loaded path the given name is used as is, without stripping any path; a
			// missing name becomes "", which fails the pattern.
			chkFilename = (part.givenFilename == null) ? "" : part.givenFilename;
		} else {
			chkFilename = getLeafFilename(part.loadedFromFilename);
			// if filename is not .mpd, normally no subfiles can be expected
			if(!chkFilename.toLowerCase().endsWith(".mpd")) {
				// Any loaded name not ending in .mpd is at least a HINT, even without sub-parts.
				resState = LDICheckState.HINT;
				if(part.givenFilename != null ||
						(part.subParts != null && part.subParts.size() > 0)) {
					// keep this as hint
					lrsb.append("file has sub-parts but filename does not "
							+ "end with .mpd\n");
				} else if(chkFilename.toLowerCase().endsWith(".ldr")) {
					// plain .ldr file, skip sub-file checks
					lrsb.append("filename ends with .ldr, skipping sub-filename "
							+ "checks\n");
					plainLdr = true;
				}
			}
		}

		Matcher matcher = VALID_FILENAME_PATTERN.matcher(chkFilename);
		if(!matcher.matches()) {
			// first test failed -> no further checks possible
			resShort = "error: filename does not comply with OMR naming\n";
			lrsb.append("filename \"" + chkFilename + "\" is not in OMR-format"
					+ " (set-optqual - name.mpd), skip further name tests\n");
			resState = LDICheckState.ERROR;
			solver.add(new LDICheckSolveHint("OMR name", "Filenames must be "
					+ "in format \"set-optqual - name.mpd\" like "
					+ "\"10246 - Detectives Office.mpd\""));
		} else {
			// match succeeded, have more detailed checks
			String setId = matcher.group(1);
			// group 2 contains optional "-qual"
			try {
				// Only the parse result matters; an all-digit id too large for an int, like
				// "99999999999", also gets this hint.
				Integer.parseInt(setId);
			} catch(NumberFormatException e) {
				lrsb.append("hint: set id \"" + setId + "\" contains "
						+ "non-numeric chars, which is very unlikely\n");
				resState = resState.combine(LDICheckState.HINT);
			}
			String optQualStr = matcher.group(2);
			// The pattern requires at least one character after the dash, so a non-null group is
			// always longer than 1.
			if(optQualStr != null && optQualStr.length() > 1) {
				// starts with "-", so always longer than 1
				optQualStr = optQualStr.substring(1);
				try {
					int optQual = Integer.parseInt(optQualStr);
					// A qualifier of 0 is an ERROR and 1 is only a HINT; a non-numeric qualifier
					// such as "-a" is an ERROR below.
					if(optQual == 0) {
						lrsb.append("optional qualifier is 0 (use only if it "
								+ "is greater than 1)\n");
						resState = LDICheckState.ERROR;
					} else if(optQual == 1) {
						lrsb.append("hint: optional qualifier is 1 (use only if "
								+ "it is greater than 1)\n");
						resState = resState.combine(LDICheckState.HINT);
					}
				} catch(NumberFormatException e) {
					lrsb.append("optional qualifier \"" + optQualStr +
							"\" contains non-numeric chars\n");
					resState = LDICheckState.ERROR;
				}
				// The qualifier is kept in the prefix, so "10246-2 - Office.mpd" makes sub-files
				// need "10246-2 - ".
				setId += "-" + optQualStr;
			}
			ArrayList<RenameInfo> rename = new ArrayList<RenameInfo>();
			// plainLdr is only set for a loaded .ldr file with no given name and no sub-parts, and
			// then no per-file checks or renames happen.
			if(!plainLdr) {
				String prefix = setId + " - ";
				// The main part is checked by its givenFilename, so a main model without a FILE
				// line is reported as "missing filename".
				doCheckFilenameOMR(part, prefix, lrsb, rename);
				// check also sub-files
				if(part.subParts != null) {
					for(LDrawPart sb : part.subParts) {
						doCheckFilenameOMR(sb, prefix, lrsb, rename);
					}
				}
			}
			if(resState == LDICheckState.OK) {
				resShort = "  ok : all filenames comply with OMR naming\n";
			} else {
				if(resState == LDICheckState.HINT) {
					resShort = " hint: maybe at least one filename could be optimized\n";
				} else {
					resShort = "error: at least one (sub)filename does not comply with OMR naming\n";
				}
			}
			if(rename.size() > 0) {
				solver = new ArrayList<LDICheckSolve>();
				solver.add(new LDICheckSolveFix("Rename",
						"Rename " + rename.size() + " filenames", true) {

					@Override
					public int fix() {
						int cnt = 0;
						for(RenameInfo ri : rename) {
							cnt += LDrawEdit.renamePart(ri.part, ri.to, true);
						}
						return cnt;
					}
				});
			}
		}
		resLong = lrsb.toString();
	}

	@Override
	public LDICheckState getState() {
		return resState;
	}

	@Override
	public String getShortResult() {
		return resShort;
	}

	@Override
	public String getLongResult() {
		return resLong;
	}

	@Override
	public List<LDICheckSolve> getSolver() {
		return solver;
	}

	private void doCheckFilenameOMR(LDrawPart sb, String prefix,
			StringBuffer lrsb, ArrayList<RenameInfo> rename) {
		String filename = sb.givenFilename;
		if(filename == null) {
			lrsb.append("missing filename\n");
			resState = LDICheckState.ERROR;
			return;
		}
		String lcf = filename.toLowerCase();
		if(!lcf.endsWith(".ldr") && !lcf.endsWith(".dat")) {
			lrsb.append("filename " + filename +
					" does not end with .dat or .ldr\n");
			resState = LDICheckState.ERROR;
		}
		// Unlike the pattern, this prefix test is case-sensitive. The new name puts the prefix in
		// front of the full old name, so "door.ldr" becomes "10246 - door.ldr". A file with a bad
		// extension is still queued for renaming.
		if(!filename.startsWith(prefix)) {
			lrsb.append("filename " + filename + " does not start with parent OMR prefix \""+prefix+"\"\n");
			resState = LDICheckState.ERROR;
			rename.add(new RenameInfo(sb, prefix + filename));
		}
	}

	private String getLeafFilename(String filename) {
		// Backslashes are treated like slashes, so both "C:\x\a.mpd" and "/x/a.mpd" give "a.mpd".
		int lastSlash = filename.replace('\\', '/').lastIndexOf('/');
		if(lastSlash < 0) {
			return filename;
		}
		return filename.substring(lastSlash+1);
	}

	/**
	 * Pairs a sub-file with the filename the Rename fix gives it.
	 */
	private static class RenameInfo {
		private LDrawPart part;
		private String to;
		private RenameInfo(LDrawPart ipart, String ito) {
			part = ipart;
			to = ito;
		}
	}

}
