/*
 * Reports as an error each type-1 line whose resolved part has a description starting with "~Moved
 * to", and offers one fix that rewrites such references. Lines are resolved with their own part as
 * owner, so a sub-file of the same name hides the library part; unresolvable lines are skipped
 * here. The fix is built only when a moved part was found.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

/**
 * Finds references to library parts that are marked "~Moved to" another part.
 */
public class LDICMovedParts extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;
	private HashMap<LDrawLine,ArrayList<LDICheckMessage>> partErrors = new HashMap<LDrawLine,ArrayList<LDICheckMessage>>();

	public LDICMovedParts(LDIContext ctx, final LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		for(LDrawPart p : part.withSubParts()) {
			for(LDrawLine l : p.body) {
				if(l instanceof LDrawLinePartRef) {
					LDrawPart res = ctx.getPart(p, ((LDrawLinePartRef) l).name, null);
					// The prefix test is case-sensitive and needs the tilde. A description "~Moved
					// to 3001" flags the line, and that description is copied into the long
					// result.
					if(res != null && res.description.startsWith("~Moved to")) {
						lrsb.append("line " + l.lineNr + ": part " + ((LDrawLinePartRef) l).name + " is " + res.description + "\n");
						partErrors.computeIfAbsent(l, k -> new ArrayList<LDICheckMessage>())
								.add(new LDICheckMessage(LDICheckState.ERROR, "moved part"));
						resState = LDICheckState.ERROR;
					}
				}
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : no moved parts\n";
		} else {
			resShort = "error: at least one part is moved\n";
			solver = new ArrayList<LDICheckSolve>();
			// the new part may have moved again
			solver.add(new LDICheckSolveFix("Moved",
					"Reference the new parts instead of moved ones", true) {
				@Override
				public int fix() {
					// Runs only when the button is pressed, on the part captured when the check
					// ran. Its return value is the number of lines changed.
					return LDrawEdit.resolveMoved(part, ctx, true);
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

	@Override
	public HashMap<LDrawLine,ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}

}
