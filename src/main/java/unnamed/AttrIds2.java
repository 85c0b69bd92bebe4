/*
 * Holds four int constants that serve as consecutive attribute resource ids.
 */
package unnamed;

/**
 * Attribute resource ids.
 */
public final class AttrIds2 {

	public static final int attrIdA = 0x7F010021;
	
	public static final int attrIdB = 0x7F010022;
	
	public static final int attrIdC = 0x7F010023;
	
	public static final int attrIdD = 0x7F010024;
}
