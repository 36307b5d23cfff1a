// Stand-in for np.DevToolsHelper, a class of unknown origin that the activities call first in
// onCreate: show() does nothing.
package np;

public final class DevToolsHelper {

    private DevToolsHelper() {
    }

    public static void show() {
    }
}
