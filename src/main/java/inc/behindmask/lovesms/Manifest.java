/*
 * Holds the app's one custom permission name as a string constant.
 */
package inc.behindmask.lovesms;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "inc.behindmask.lovesms.permission.C2D_MESSAGE";
    }
}
