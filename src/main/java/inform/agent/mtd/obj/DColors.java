package inform.agent.mtd.obj;

/**
 * Named colours (0x00BBGGRR); 0x1FFFFFFF is no colour.
 */
public class DColors {
	/**
	 * VALUES and NAMES are parallel. Because the low byte holds red, 0x0000FF is "red" and
	 * 0xFF0000 is "blue".
	 */
	public static final int[] VALUES = { 0x1FFFFFFF, 0x000000, 0xFFFFFF, 0x0000FF, 0x008000, 0xFF0000, 0x00FFFF, 0x808080 };
	public static final String[] NAMES = { "none", "black", "white", "red", "green", "blue", "yellow", "gray" };
}
