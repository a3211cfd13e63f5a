package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.ldraw.LDrawLine;

/**
 * A check of a part. The constructor of each check does the work.
 */
public abstract class LDICheck {

	public abstract LDICheckState getState();

	public abstract String getShortResult();

	public abstract String getLongResult();

	/**
	 * @return the solvers offered, may be null
	 */
	public abstract List<LDICheckSolve> getSolver();

	/**
	 * @return the messages per faulty line, null when the check names no lines
	 */
	public HashMap<LDrawLine,ArrayList<LDICheckMessage>> getPartErrors() {
		return null;
	}

}
