/*
 * Checks that the main part and each of its sub-parts has exactly one author header line, writing
 * one report line per faulty file. doCheckAuthorInHeader runs on the main part first and then on
 * each sub-part, and every call updates the shared resState. Once every file is checked, the short
 * result is picked from resState. When the state is not OK, a hint is offered, plus a fix that
 * calls LDrawEdit.setAuthor if the context supplies a default author.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDICAuthor extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICAuthor(LDIContext ctx, final LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		doCheckAuthorInHeader(part, lrsb);
		if(part.subParts != null) {
			for(LDrawPart sb : part.subParts) {
				doCheckAuthorInHeader(sb, lrsb);
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : all files contain an author field\n";
		} else {
			if(resState == LDICheckState.HINT) {
				resShort = " hint: at least one (sub)file author field could be optimized\n";
			} else {
				resShort = "error: at least one (sub)file has no or multiple author fields\n";
			}
			// The solver list is only built here, so getSolver returns null when every file
			// passed.
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Author",
					"Each part should have exactly one author line"));
			// Without a default author there is nothing to write, so only the hint is offered.
			if(ctx.getDefaultAuthor() != null) {
				solver.add(new LDICheckSolveFix("Author",
						"Ensure exactly one author line", false) {
					@Override
					public int fix() {
						return LDrawEdit.setAuthor(part, ctx.getDefaultAuthor(),
								true, false, true);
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

	private void doCheckAuthorInHeader(LDrawPart part, StringBuffer lrsb) {
		List<LDrawLine> lines = part.headers;
		String name = part.givenFilename;
		String firstAuthor = null;
		int count = 0;
		boolean different = false;
		for(LDrawLine l : lines) {
			// The whole line is lowercased, so "0 Author: Bob" and "0 author: bob" count as the
			// same author below; the prefix needs the space after the colon.
			String lcl = l.source.toLowerCase();
			if(lcl.startsWith("0 author: ")) {
				if(firstAuthor == null) {
					firstAuthor = lcl;
				} else if(!firstAuthor.equals(lcl)) {
					different = true;
				}
				count++;
			}
		}
		if(count == 1) {
			return;
		}
		// Repeated copies of one author line only combine HINT into the state.
		if(count > 1 && !different) {
			lrsb.append("part " + name +	" has multiple identical author fields\n");
			resState = resState.combine(LDICheckState.HINT);
			return;
		}
		if(count == 0) {
			lrsb.append("part " + name + " has no author field\n");
		} else {
			lrsb.append("part " + name + " has multiple author fields\n");
		}
		// ERROR is assigned directly here, while the HINT case above goes through combine.
		resState = LDICheckState.ERROR;
	}

}
