package dravetro.ldraw;

/**
 * One line of an LDraw file: its text and its 1-based number in the file.
 */
public class LDrawLine {

	public String source;
	public int lineNr;

	public LDrawLine(String isource, int ilineNr) {
		source = isource;
		lineNr = ilineNr;
	}

}
