// Stand-in for the publisher SDK's LoginCallback (the SDK is not served anywhere).
package callbacks;

public interface LoginCallback {
    void onSuccess(String uid, String cookie);
    void onFailed(String message);
}
