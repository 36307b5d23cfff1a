// Replacement for PermissionsDispatcher's PermissionRequest (permissions.dispatcher), which no
// registry here serves: what a rationale dialog calls to go on with the request or give it up.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
