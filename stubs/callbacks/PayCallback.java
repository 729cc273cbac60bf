// Stand-in for the publisher SDK's PayCallback (the SDK is not served anywhere).
package callbacks;

public interface PayCallback {
    void onSuccess(String message);
    void onFailed(int code, String message);
}
