/*
 * Checks that each file's header has exactly one license line equal, ignoring case, to the CCAL
 * 2.0 line. doCheckLicenseInHeader runs on the main part and then on each sub-part, and every call
 * updates the shared resState. Any state other than OK gives one fix that rewrites the licenses
 * through LDrawEdit.setLicense.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDICLicenses extends LDICheck {

	private static final String VALID_LICENSE_LINE = "0 !LICENSE Redistributable " +
			"under CCAL version 2.0 : see CAreadme.txt";

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private List<LDICheckSolve> solver;

	public LDICLicenses(LDIContext ctx, final LDrawPart part) {

		StringBuffer lrsb = new StringBuffer();
		doCheckLicenseInHeader(part.headers, part.givenFilename, lrsb);
		if(part.subParts != null) {
			for(LDrawPart sb : part.subParts) {
				doCheckLicenseInHeader(sb.headers, sb.givenFilename, lrsb);
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : all files contain a valid license\n";
		} else {
			if(resState == LDICheckState.HINT) {
				resShort = " hint: at least one license could be optimized\n";
			} else {
				resShort = "error: at least one license missing or wrong\n";
			}
			// The solver list is only built here, so getSolver returns null when every license
			// passed.
			this.solver = new ArrayList<LDICheckSolve>();
			this.solver.add(new LDICheckSolveFix("License",
					"Set all licenses to be OMR compliant", false) {
				@Override
				public int fix() {
					return LDrawEdit.setLicense(part,
							"Redistributable under CCAL version 2.0 : see CAreadme.txt",
							true, true, true);
				}
			});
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

	private void doCheckLicenseInHeader(List<LDrawLine> lines, String name,
			StringBuffer lrsb) {
		int count = 0;
		boolean valid = false;
		boolean invalid = false;
		for(LDrawLine l : lines) {
			String lcl = l.source.toLowerCase();
			// The prefix has no trailing space, so any line starting with "0 !license" counts, and
			// a single non-matching one is invalid.
			if(lcl.startsWith("0 !license")) {
				count++;
				if(l.source.equalsIgnoreCase(VALID_LICENSE_LINE)) {
					// accept only CCAL 2.0
					valid = true;
				} else {
					invalid = true;
				}
			}
		}
		// This is the only case that leaves the state unchanged.
		if(count == 1 && valid) {
			return;
		}
		if(count == 0) {
			// A part with an empty header is the main part, which starts in line 1.
			lrsb.append("part " + name + " starting in line " +
					(lines.isEmpty() ? 1 : lines.get(0).lineNr) +
					" has no license\n");
		}
		// Several copies that all match the valid line are only a HINT; lines.get(0) is reachable
		// because count above 1 means the header is not empty.
		if(count > 1 && !invalid) {
			lrsb.append("part " + name + " starting in line " +
					lines.get(0).lineNr +
					" has multiple valid licenses\n");
			resState = resState.combine(LDICheckState.HINT);
			return;
		}
		// Here count is 1, so that single line is the invalid one; a count of 0 also reaches the
		// ERROR below with only the no-license message.
		if(count == 1) {
			lrsb.append("part " + name + " starting in line " +
					lines.get(0).lineNr +
					" has invalid license\n");
		} else if(invalid) {
			// multiple, at least one wrong
			lrsb.append("part " + name + " starting in line " +
					lines.get(0).lineNr +
					" has multiple licenses" +
					", at least one of them is invalid\n");
		}
		resState = LDICheckState.ERROR;
	}

}
