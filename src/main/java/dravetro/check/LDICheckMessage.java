package dravetro.check;

/**
 * One message about one line.
 */
public class LDICheckMessage {

	public final LDICheckState state;
	public final String text;

	public LDICheckMessage(LDICheckState istate, String itext) {
		state = istate;
		text = itext;
	}

}
