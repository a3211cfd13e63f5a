package dravetro.base;

import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

/**
 * Walks the type-1 lines of a part. A part that handlePartRef returns is walked the same way;
 * the worker does not guard against repeats, its handler does.
 */
public abstract class LDIWorker {

	/**
	 * @param pcol the colour that colour 16 stands for at this depth
	 * @return the part to walk into, or null
	 */
	public abstract LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol);

	public void work(LDrawPart part, boolean withSubParts) {
		walk(part, 16);
		if(withSubParts && part.subParts != null) {
			for(LDrawPart sp : part.subParts) {
				walk(sp, 16);
			}
		}
	}

	private void walk(LDrawPart part, int pcol) {
		for(LDrawLine l : part.body) {
			if(l instanceof LDrawLinePartRef) {
				LDrawLinePartRef ref = (LDrawLinePartRef) l;
				LDrawPart res = handlePartRef(ref, ref.name, ref.colId, pcol);
				if(res != null) {
					walk(res, (ref.colId == 16) ? pcol : ref.colId);
				}
			}
		}
	}

}
