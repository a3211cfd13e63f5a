/*
 * Reports as errors the type-1 lines whose part cannot be found and those that resolve to an
 * unofficial library part; lines resolving to official parts or to the file's own sub-files pass.
 * Each failing line gets a message in partErrors and in the long result. A hint is offered when a
 * reference is unresolved, and a fix that embeds the gathered unofficial parts when one is
 * unofficial.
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
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Finds references that cannot be resolved, and references to unofficial parts, which an OMR
 * file may only hold as its own sub-files.
 */
public class LDICReferences extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;
	private HashMap<LDrawLine,ArrayList<LDICheckMessage>> partErrors = new HashMap<LDrawLine,ArrayList<LDICheckMessage>>();

	public LDICReferences(LDIContext ctx, final LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		boolean unresolved = false;
		// Holds each unofficial part once, in order of first reference; it is final so the fix can
		// capture it.
		final ArrayList<LDrawPart> unofficial = new ArrayList<LDrawPart>();
		for(LDrawPart p : part.withSubParts()) {
			for(LDrawLine l : p.body) {
				if(l instanceof LDrawLinePartRef) {
					String name = ((LDrawLinePartRef) l).name;
					// Resolved with the line's own part as owner, so a sub-file of the same name
					// takes precedence over any library part.
					LDrawPart res = ctx.getPart(p, name, null);
					String msg;
					if(res == null) {
						msg = "unresolvable part " + name;
						unresolved = true;
					} else if(res.origin == LDrawPartOrigin.UNOFFICIAL) {
						msg = "unofficial part " + name;
						// LDIContext caches each loaded library part, so two lines naming the same
						// unofficial part get the same object and add it only once.
						if(!unofficial.contains(res)) {
							unofficial.add(res);
						}
					} else {
						// Official parts and sub-files need no message.
						continue;
					}
					lrsb.append("line " + l.lineNr + ": " + msg + "\n");
					partErrors.computeIfAbsent(l, k -> new ArrayList<LDICheckMessage>())
							.add(new LDICheckMessage(LDICheckState.ERROR, msg));
					resState = LDICheckState.ERROR;
				}
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : all part references resolve to official parts or sub-files\n";
		} else {
			resShort = "error: at least one part reference is unresolvable or unofficial\n";
			solver = new ArrayList<LDICheckSolve>();
			if(unresolved) {
				solver.add(new LDICheckSolveHint("Unresolvable",
						"Add the missing parts as sub-files or remove their references"));
			}
			if(unofficial.size() > 0) {
				// an embedded part may use further unofficial parts, which the next run finds
				solver.add(new LDICheckSolveFix("Inline unofficial",
						"Inline " + unofficial.size() + " unofficial parts as sub-files", true) {
					@Override
					public int fix() {
						return LDrawEdit.embed(part, unofficial, ctx);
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

	@Override
	public HashMap<LDrawLine,ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}

}
