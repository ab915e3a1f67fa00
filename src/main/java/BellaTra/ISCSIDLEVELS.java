/*
 * Defines integer access levels from SID_LEVEL_NONE at 0 up to SID_LEVEL_SERVER_ADMIN at 7, rising
 * by one per level.
 */
package BellaTra;

public interface ISCSIDLEVELS
{
	public static final int SID_LEVEL_NONE = 0;
	public static final int SID_LEVEL_1 = 1;
	public static final int SID_LEVEL_2 = 2;
	public static final int SID_LEVEL_3 = 3;
	public static final int SID_LEVEL_4 = 4;
	public static final int SID_LEVEL_SUPER_USER = 5;
	public static final int SID_LEVEL_DOMAIN_ADMIN = 6;
	public static final int SID_LEVEL_SERVER_ADMIN = 7;
}
