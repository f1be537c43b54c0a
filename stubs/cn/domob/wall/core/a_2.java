// Stand-in for the Domob app wall SDK (not served by any registry): holds the wall's error kind.
package cn.domob.wall.core;

public class a_2 {
	/** Why the wall's data failed. */
	public static class b_2 {
	}
}
