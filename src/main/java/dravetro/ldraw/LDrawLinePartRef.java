package dravetro.ldraw;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A type-1 line: "1 colour x y z a b c d e f g h i name", where the name is the rest of the line
 * and may hold spaces.
 */
public class LDrawLinePartRef extends LDrawLine {

	static final Pattern PART_REF = Pattern.compile("\\s*1((?:\\s+\\S+){13})\\s+(\\S.*?)\\s*");

	public final LDrawPart owner;
	public final int colId;
	/** x y z a b c d e f g h i */
	public final double[] numbers = new double[12];
	public String name;
	private final int nameStart;

	LDrawLinePartRef(Matcher m, int ilineNr, LDrawPart iowner) {
		super(m.group(0), ilineNr);
		owner = iowner;
		String[] f = m.group(1).trim().split("\\s+");
		colId = Integer.decode(f[0]);
		for(int i = 0; i < 12; i++) {
			numbers[i] = Double.parseDouble(f[i+1]);
		}
		name = m.group(2);
		nameStart = m.start(2);
	}

	/**
	 * Names another part, keeping the text up to the name as it was.
	 */
	public void setName(String newName) {
		source = source.substring(0, nameStart) + newName;
		name = newName;
	}

}
